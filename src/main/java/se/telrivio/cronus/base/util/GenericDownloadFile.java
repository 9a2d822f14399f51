package se.telrivio.cronus.base.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class GenericDownloadFile {

    protected final static Logger LOG = LoggerFactory.getLogger(GenericDownloadFile.class);

    /**
     * A successful response's body is written to filePath. An existing file is overwritten, and a
     * failure mid-copy leaves a partial file.
     */
    static void downloadFile(final String urlString, final File filePath) throws IOException {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
            .url(urlString)
            .build();
        Response response = client.newCall(request).execute();

        // An error status or a missing body is rejected here.
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Error response from the server");
        }

        try (InputStream inputStream = response.body().byteStream()) {
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
                try (OutputStream outputStream = new FileOutputStream(filePath)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
