/*
 * Writes a set of files into a single zip archive, storing each one as a flat entry under its bare
 * file name, and reports success as a boolean instead of throwing.
 */
package app.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import logging.Logger2;

public class Zipper {
        /**
         Method to zip List of files into a given zipFile
         @param zipFile output file to write the zip into
         @param filelist list of files to zip
         @return true if file zip successful else false
         */
        public static boolean zipFiles(File zipFile, File[] filelist) {
            Logger2.debug("Zipper","* zip: zipFile: "+zipFile.getAbsolutePath());
            Logger2.debug("Zipper","* zip: filelist: "+Arrays.toString(filelist));
            FileOutputStream fos=null;
            ZipOutputStream out=null;
            try {
                fos = new FileOutputStream(zipFile);
                out = new ZipOutputStream(new BufferedOutputStream(fos));
                // Each file is copied in 2048-byte chunks, so memory use stays constant whatever
                // the file size.
                byte data[] = new byte[2048];
                int count;
                for (File file : filelist) {
                    Logger2.info("Zipper", "* zip: Adding: " + file.getName());
                    // Only the name is kept, with no directory, so two input files with the same
                    // name in different folders give a duplicate entry; ZipOutputStream throws on
                    // that, and the method returns false.
                    ZipEntry entry = new ZipEntry(file.getName());
                    FileInputStream fi = new FileInputStream(file);
                    out.putNextEntry(entry);
                    while ((count = fi.read(data)) > 0) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                    fi.close();
                }
            }catch(Exception e){Logger2.error("Zipper", "* zip:Exception: ", e);
                return false;
            } finally {
                try{
                    // The zip stream is closed first so that buffered data and the archive's
                    // central directory are flushed before the underlying file stream is closed.
                    if(out!=null) out.close();
                    if(fos!=null) fos.close();
                }catch(IOException e){
                    Logger2.error("Zipper", "* zip:Exception: ", e);
                    // Returning from finally overrides the result of the try block, so a failed
                    // close reports false even after every entry was written.
                    return false;
                }
            }
            return true;
        }
}
