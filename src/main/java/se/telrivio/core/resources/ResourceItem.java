/*
 * Keeps one server resource cached as a file named by its tag in the cache directory. update
 * claims the inProgress flag and starts a thread that sleeps delayMs, then hands the file, URL,
 * last server tag and itself as callback to the downloader. The callbacks, or an IOException from
 * the downloader, clear the flag; until then further updates are skipped. On success the new
 * server tag is kept for the next request and the downloader is asked to announce the file.
 */
package se.telrivio.core.resources;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.Error;

// A single resource item
class ResourceItem implements IDownloaderCallback {

    public static String FILE_PATH_SEPARATOR = File.separator;

    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final File cacheDir;
    private final String resourceUrl;
    private final String resourceTag;
    private final IDownloader downloader;

    /**
     * Null until the first success, and passed as it is on every request.
     */
    private String serverTag;
    /**
     * Volatile since it is set under the lock in update but cleared without the lock by the worker
     * thread and the callbacks.
     */
    private volatile boolean inProgress;
    private final long delayMs;

    ResourceItem(File cacheDir, String resourceUrl, String resourceTag, IDownloader downloader, long updateDelayMs) {
        this.cacheDir = cacheDir;
        this.resourceUrl = resourceUrl;
        this.resourceTag = resourceTag;
        this.downloader = downloader;
        this.delayMs = updateDelayMs;

        this.inProgress = false;
        this.serverTag = null;
    }

    /**
     * Skips while an earlier update is pending, its delay included. Otherwise the delay and
     * download run on a new thread, so the caller (timer or UI) never waits.
     */
    public synchronized void update() {
        if (inProgress) {
            LOG.warn("ResourceItem in progress: " + resourceUrl);
            return;
        }
        inProgress = true;
        new Thread(this::updateInWorkerThread).start();
    }

    private void updateInWorkerThread() {
        if (delayMs > 0) {
            try {
                // An interrupted sleep is printed and the download still runs.
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            String pathOnDisk = cacheDir.getAbsolutePath() + ResourceItem.FILE_PATH_SEPARATOR + resourceTag;
            File resourceFile = new File(pathOnDisk);
            downloader.storeResourceWithServerETag(resourceFile, resourceUrl, serverTag, this);
        } catch (IOException e) {
            LOG.warn("notChangedFromServer error: ");
            // Without this the item would stay in progress and skip every later update.
            inProgress = false;
        }
    }

    @Override
    public void onFinishFailure(Error error) {
        inProgress = false;
    }

    @Override
    public void onFinishSuccess(String pathOnDisk, String eTagServer) {
        this.serverTag = eTagServer;
        downloader.notifySystemForResource(resourceTag, pathOnDisk);

        inProgress = false;
    }

    @Override
    public void onResourceNotChanged(String pathOnDisk, String eTagServer) {
        LOG.debug("LOGO on the server not changed");
        inProgress = false;
    }

    @Override
    public String toString() {
        return String.format("ResourceItem: %s / %s", resourceUrl, resourceTag);
    }
}
