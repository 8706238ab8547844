// Stand-in for the UI library's FileUtils: file copying and file-name parts.
package miuix.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Writes the rest of the stream to the file, replacing its content. The stream is left open.
     * Returns false if reading or writing fails.
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        try (FileOutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
            out.getFD().sync();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The last path segment: "/a/b/c.db" gives "c.db". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** The file name without its extension: "/a/b/c.db" gives "c". */
    public static String getName(String path) {
        String fileName = getFileName(path);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** The text after the file name's last dot, or "" without one: "/a/b/c.db" gives "db". */
    public static String getExtension(String path) {
        String fileName = getFileName(path);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
