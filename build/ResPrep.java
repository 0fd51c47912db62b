import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): lays out the sources that are in the build,
 * unpacks the AARs onto the class paths and runs Debian's aapt to make R, the resources APK and the
 * properties Robolectric reads.
 * Args: basedir appPackage
 */
public class ResPrep {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String pkg = args[1];
        target = base.resolve("target");
        layOutSources();
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        unpack(target.resolve("aar-files"), target.resolve("classes"), resDirs, packages);
        unpack(target.resolve("aar-test-files"), target.resolve("test-classes"), null, null);
        packages.remove(pkg);
        writeIds(resDirs);
        runAapt(resDirs, packages);
        writeTestConfig(pkg);
    }

    /** Copies src/main/java to target/src, leaving out the files that build/excluded.txt names. */
    static void layOutSources() throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("src");
        Set<String> excluded = new HashSet<>();
        Path list = base.resolve("build/excluded.txt");
        if (Files.exists(list))
            for (String l : Files.readAllLines(list)) if (!l.isBlank() && !l.startsWith("#")) excluded.add(l.trim());
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(f).toString();
                if (excluded.contains(rel)) continue;
                Path to = out.resolve(rel);
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    static void unpack(Path aarDir, Path classesOut, List<Path> resDirs, Set<String> packages) throws IOException {
        if (!Files.isDirectory(aarDir)) return;
        Files.createDirectories(classesOut);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unzip(aar, dir, null);
                fixValues(dir.resolve("res"));
                jetify(dir);
                Files.createFile(dir.resolve(".done"));
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            for (Path jar : jars) unzip(jar, classesOut, ResPrep::skipClassEntry);
            if (resDirs != null && Files.isDirectory(dir.resolve("res"))) {
                try (Stream<Path> s = Files.list(dir.resolve("res"))) {
                    if (s.findAny().isPresent()) resDirs.add(dir.resolve("res"));
                }
            }
            if (packages != null && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
    }

    static boolean skipClassEntry(String n) {
        String u = n.toUpperCase(Locale.ROOT);
        return u.equals("META-INF/MANIFEST.MF") || u.endsWith(".SF") || u.endsWith(".RSA") || u.endsWith(".DSA")
                || n.endsWith("module-info.class");
    }

    interface Skip { boolean test(String name); }

    static void unzip(Path zip, Path out, Skip skip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (skip != null && skip.test(e.getName()))) continue;
                Path to = out.resolve(e.getName()).normalize();
                if (!to.startsWith(out)) continue;
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt 10 rejects in newer AAR values: bare id tags and formats on android: attrs. */
    static void fixValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml"))::iterator) {
                String x = Files.readString(f), y = x.replaceAll("<id name=", "<item type=\"id\" name=")
                        .replaceAll("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("(<attr)\\s+format=\"[^\"]*\"([^>]*name=\"android:)", "$1$2");
                if (!x.equals(y)) Files.writeString(f, y);
            }
        }
    }

    /**
     * AARs built on the old support library (album 2.1.3) name its classes, which the app's androidx
     * libraries replaced: as Android's build does for such a library (its jetifier), their classes'
     * constant pools and their layouts are pointed at the androidx classes of the same name.
     */
    static final String[][] SUPPORT_TO_ANDROIDX = {
        {"android/arch/lifecycle/GenericLifecycleObserver", "androidx/lifecycle/LifecycleEventObserver"},
        {"android/arch/lifecycle/", "androidx/lifecycle/"},
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/R", "com/google/android/material/R"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/BottomSheetDialog", "com/google/android/material/bottomsheet/BottomSheetDialog"},
        {"android/support/design/widget/Snackbar", "com/google/android/material/snackbar/Snackbar"},
        {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/view/", "androidx/appcompat/view/"},
        {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/StaggeredGridLayoutManager", "androidx/recyclerview/widget/StaggeredGridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    };
    static final Pattern SUPPORT_NAME = Pattern.compile("android[/.](support|arch)[/.][A-Za-z0-9_/.$]+");

    static String toAndroidx(String text) {
        Matcher m = SUPPORT_NAME.matcher(text);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String name = m.group(), slashed = name.replace('.', '/'), to = name;
            for (String[] e : SUPPORT_TO_ANDROIDX)
                if (slashed.startsWith(e[0])) {
                    to = e[1] + slashed.substring(e[0].length());
                    if (name.indexOf('/') < 0) to = to.replace('/', '.');
                    break;
                }
            m.appendReplacement(b, Matcher.quoteReplacement(to));
        }
        return m.appendTail(b).toString();
    }

    static void jetify(Path dir) throws IOException {
        Path jar = dir.resolve("classes.jar");
        if (!Files.exists(jar)) return;
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
        }
        if (entries.values().stream().noneMatch(b -> latin1(b).contains("android/support/v7/"))) return;
        System.out.println("ResPrep: " + dir.getFileName() + " pointed at androidx");
        try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zo.putNextEntry(new ZipEntry(e.getKey()));
                zo.write(e.getKey().endsWith(".class") ? jetifyClass(e.getValue()) : e.getValue());
            }
        }
        try (Stream<Path> s = Files.walk(dir.resolve("res"))) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String x = Files.readString(f), y = toAndroidx(x);
                if (!x.equals(y)) Files.writeString(f, y);
            }
        }
    }

    static String latin1(byte[] b) {
        return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The class with its constant pool's support-library names rewritten. */
    static byte[] jetifyClass(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1: out.writeUTF(toAndroidx(in.readUTF())); continue;
                case 5: case 6: i++; size = 8; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                default: size = 2;
            }
            byte[] b = new byte[size];
            in.readFully(b);
            out.write(b);
        }
        out.write(in.readAllBytes());
        return buf.toByteArray();
    }

    /** Declares every id that any layout names, so forward @id references link. */
    static void writeIds(List<Path> resDirs) throws IOException {
        Set<String> ids = new TreeSet<>();
        Pattern p = Pattern.compile("@\\+?id/([A-Za-z0-9_]+)");
        List<Path> all = new ArrayList<>(resDirs);
        all.add(base.resolve("src/main/res"));
        for (Path r : all) {
            if (!Files.isDirectory(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                    Matcher m = p.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Path out = target.resolve("generated-res/values/ids.xml");
        Files.createDirectories(out.getParent());
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) b.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(out, b.append("</resources>\n").toString());
    }

    static void runAapt(List<Path> resDirs, Set<String> packages) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString(), "-S", target.resolve("generated-res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
        }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void writeTestConfig(String pkg) throws IOException {
        Path assets = base.resolve("src/main/assets");
        if (!Files.isDirectory(assets)) {
            assets = target.resolve("merged-assets");
            Files.createDirectories(assets);
        }
        Path out = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(out.getParent());
        Files.writeString(out, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + pkg + "\n");
    }
}
