/*
 * String helpers used to build ffmpeg filter text. join turns a collection or array into one
 * string with a delimiter. fillTemplate replaces every "{key}" in a template with its mapped
 * value. The $default variant supplies "{" and "}" for whichever of prefix and suffix the mask
 * marks as left out.
 */
package app.ffmpeg;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

import java.util.Collection;
import java.util.Map;

public final class TemplateUtils {
    public static final TemplateUtils INSTANCE = new TemplateUtils();

    private TemplateUtils() {
    }

    public static final String join(Collection<String> $this$join, String delimiter) {
        if ($this$join == null) {
            return null;
        }
        // A null delimiter is treated as empty, and the limit of -1 means nothing is cut off;
        // ["[0]","[1]"] with "" gives "[0][1]".
        return CollectionsKt.joinToString($this$join, delimiter == null ? "" : delimiter, "", "", -1, "...", null);
    }

    public static final String join(String[] $this$join, String delimiter) {
        if ($this$join == null) {
            return null;
        }
        // A null array gives null, like a null collection.
        return join(ArraysKt.toList($this$join), delimiter);
    }

    public static final String fillTemplate(String template, Map<String, String> valueMap, String prefix, String suffix) {
        Intrinsics.checkNotNullParameter(template, "template");
        Intrinsics.checkNotNullParameter(valueMap, "valueMap");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        String result = template;
        for (java.util.Map.Entry<String, String> entry : valueMap.entrySet()) {
            java.util.Map.Entry it = entry;
            // Each entry replaces every case-sensitive occurrence of its wrapped key; placeholders
            // with no entry stay in the text, for example "{x}" is left as is when x is missing.
            result = StringsKt.replace(result, prefix + ((String) it.getKey()) + suffix, (String) it.getValue(), false);
        }
        return result;
    }

    public static String fillTemplate$default(String template, Map map, String prefix, String suffix, int mask, Object marker) {
        // Bit 4 marks the prefix as left out and bit 8 the suffix, so a mask of 12 uses the
        // default for both.
        if ((mask & 4) != 0) {
            prefix = "{";
        }
        if ((mask & 8) != 0) {
            suffix = "}";
        }
        return fillTemplate(template, (Map<String, String>) map, prefix, suffix);
    }

    public static final String fillTemplate(String template, Map<String, String> valueMap) {
        Intrinsics.checkNotNullParameter(template, "template");
        Intrinsics.checkNotNullParameter(valueMap, "valueMap");
        // 12 sets both bits, so this overload always uses "{" and "}".
        return fillTemplate$default(template, valueMap, null, null, 12, null);
    }
}
