/*
 * Reports a download's outcome: stored with a new server tag, unchanged on the server, or failed
 * with an Error.
 */
package se.telrivio.core.resources;

import se.telrivio.core.Error;

public interface IDownloaderCallback {
    void onFinishSuccess(String pathOnDisk, String serverTag);
    void onResourceNotChanged(String pathOnDisk, String serverTag);

    void onFinishFailure(Error error);
}
