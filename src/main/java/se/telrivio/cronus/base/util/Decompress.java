/*
 * Extracts a zip archive into a target folder. The constructor makes sure the folder exists. unzip
 * then streams each entry into a subfolder or a file, and skips entries that resolve outside the
 * folder.
 */
package se.telrivio.cronus.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Decompress {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Entry names are appended directly to this path, so it must end with a separator. Otherwise
     * no resolved target starts with the folder path plus a separator, and every entry is skipped.
     */
    private String _location;
    private String _zipFile;

    Decompress(final String zipFile, final String location) {
        _zipFile = zipFile;
        _location = location;

        dirChecker("");
    }

    void unzip() throws IOException {
        try (FileInputStream fis = new FileInputStream(_zipFile); ZipInputStream zin = new ZipInputStream(fis)) {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // Skip entries whose path would escape the target folder
                File target = new File(_location + ze.getName());
                // Example: with location /data/out/, the entry ../x.txt resolves to /data/x.txt,
                // which lacks the /data/out/ prefix and is skipped.
                if (!target.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
                    LOG.warn("Skipping entry outside of target folder: " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    String path = _location + ze.getName();
                    try (FileOutputStream fout = new FileOutputStream(path)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                    }
                    zin.closeEntry();
                }
            }
        }

    }

    private void dirChecker(final String dir) {
        File f = new File(_location + dir);
        // A plain file in the way is deleted first so that mkdirs can create the folder. Both
        // failures are only logged, not thrown.
        if (f.isFile()) {
            if (!f.delete()) {
                LOG.warn("Can't delete file: " + f.getAbsolutePath());
            }
        }
        if (!f.exists()) {
            if (!f.mkdirs()) {
                LOG.warn("Can't create a folder: " + f.getAbsolutePath());
            }
        }
    }
}
