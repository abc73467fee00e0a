/*
 * Extracts a zip archive into a directory in one pass over its entries. Directory entries become
 * folders, and file entries are streamed to disk after their parent folders are created. The files
 * written are collected in archive order.
 */
package utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ZipUtils {

    /**
     * Unpacks every entry of the zip under destDir, keeping its folders, and returns the files
     * written. A file that is not a zip archive throws.
     */
    public static List<File> unzip(File zip, File destDir) throws IOException {
        List<File> files = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are used as paths relative to destDir; for example, "img/a.png"
                // becomes destDir/img/a.png.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Needed even when directory entries exist, since an archive may list a file
                // before its folder or without it.
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                // Only regular files are returned, never directories.
                files.add(file);
            }
        }
        return files;
    }
}
