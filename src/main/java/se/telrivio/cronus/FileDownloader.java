/*
 * Fetches a file through PanelService and writes the body to a fixed local path, reporting the
 * outcome through three abstract callbacks that a subclass supplies. The path and an optional
 * server tag are fixed at construction. download picks the plain or header-carrying endpoint from
 * the tag and enqueues the call. A 200 response is written to disk on a new thread, a 304 reports
 * the file as unchanged, and anything else, including transport failures, is reported as an Error.
 */
package se.telrivio.cronus;

import android.app.DownloadManager;
import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.telrivio.core.Error;
import se.telrivio.core.utils.FileUtils;
import se.telrivio.cronus.components.argus.PanelService;
import se.telrivio.utility.TextUtils;

/**
 * Downloads a file from the panel server and writes it to disk.
 */
public abstract class FileDownloader {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final PanelService panelService;
    private final File file;
    private final String serverTag;

    protected FileDownloader(final PanelApplication application, final String filePath) {
        file = new File(filePath);
        panelService = application.getArgusComponent().panelService();
        serverTag = null;
    }

    protected FileDownloader(final PanelApplication application, final String filePath, final String serverTag) {
        file = new File(filePath);
        panelService = application.getArgusComponent().panelService();
        this.serverTag = serverTag;
    }

    public final void download(final String uri) {

        Call<ResponseBody> call;

        // A null or empty tag selects the endpoint without the extra header.
        if (TextUtils.isEmpty(serverTag)) {
            call = panelService.downloadSecureFile(uri);
        } else {
            call = panelService.downloadSecureFileWithHeader(serverTag, uri);
        }

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull final Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                final int code = response.code();

                // The ETag is read before branching so that both the success and the not-modified
                // callbacks receive it; it is null when the response has no such header.
                final String etag = response.headers().get("ETag");

                if (code == HttpURLConnection.HTTP_OK) {
                    LOG.debug("Successful download of file: {}", uri);

                    // The write runs off the callback thread, so onFinishSuccess and the
                    // FILE_OPERATION failure run on this new thread. The 304 and error callbacks
                    // below run on Retrofit's callback thread instead, and implementations must
                    // cope with both.
                    new Thread(() -> {
                        // Write to disk
                        try {
                            FileUtils.writeToFile(response.body(), file);

                            LOG.debug("File was successfully written to disk");

                            onFinishSuccess(file.getPath(), etag);

                        } catch (IOException e) {
                            LOG.warn("DOWNLOAD: " + e.getLocalizedMessage());
                            onFinishFailure(Error.FILE_OPERATION);
                        }
                    }).start();

                } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {

                    LOG.debug("DOWNLOAD STATE: resource not changed");
                    onResourceNotChanged(file.getPath(), etag);

                } else {

                    ResponseBody body = response.errorBody();

                    LOG.warn("Could not download file; code: {} message: {}", code, (body != null) ? response.errorBody() : "No error message");

                    onFinishFailure(Error.fromHttpCode(code));
                }
            }

            @Override
            public void onFailure(@NonNull final Call<ResponseBody> call, @NonNull final Throwable t) {
                LOG.warn("Download of file: {} was not successful", uri, t);
                onFinishFailure(Error.fromRequestError(t));
            }
        });
    }

    public abstract void onFinishSuccess(final String filePath, final String tag);

    public abstract void onFinishFailure(final Error error);

    public abstract void onResourceNotChanged(final String filePath, final String tag);

    /**
     * Registers an existing file with the system DownloadManager under the APK MIME type, using
     * the file name as both title and description and showing no notification. File.length()
     * yields 0 if nothing exists at the path.
     */
    public static void makeFileAndroidVisible(Context context, final String path) {
        File file = new File(path);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.addCompletedDownload(file.getName(), file.getName(), true, "application/vnd.android.package-archive", file.getAbsolutePath(), file.length(), false);
    }
}
