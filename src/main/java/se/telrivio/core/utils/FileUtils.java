/*
 * Copies an OkHttp response body into a file in 4 KB chunks, overwriting any existing content;
 * try-with-resources closes both streams even when a read or write throws.
 */
package se.telrivio.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public final class FileUtils {

    public static void writeToFile(ResponseBody body, File file) throws IOException {
        try (InputStream is = body.byteStream()) {
            byte[] buff = new byte[1024 * 4];
            try (OutputStream os = new FileOutputStream(file)) {
                while (true) {
                    // Only -1 ends the loop, at the end of the stream.
                    int readed = is.read(buff);
                    if (readed == -1) {
                        break;
                    }
                    os.write(buff, 0, readed);
                }
                os.flush();
            }
        }
    }
}
