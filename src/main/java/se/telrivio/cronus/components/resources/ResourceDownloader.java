/*
 * Connects the core IDownloader interface to the app's FileDownloader and its event bus.
 * storeResourceWithServerETag builds a one-off FileDownloader for the target file and the server
 * ETag. It starts the download and passes each outcome straight to the caller's callback.
 * notifySystemForResource does no I/O: it wraps the tag and path in a ServerResourceEvent and
 * posts it, so subscribers elsewhere in the app can react to a stored resource.
 */
package se.telrivio.cronus.components.resources;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.resources.IDownloader;
import se.telrivio.core.resources.IDownloaderCallback;
import se.telrivio.cronus.FileDownloader;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.bus.ServerResourceEvent;

public class ResourceDownloader implements IDownloader {
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    private final PanelApplication application;

    public ResourceDownloader(final PanelApplication application) {
        this.application = application;
    }

    @Override
    public void storeResourceWithServerETag(final File path, final String resourceUrl, final String eTag, final IDownloaderCallback callback) {
        // The anonymous subclass adds no logic. Each of the three outcomes (failure, not changed,
        // success) goes to the callback unchanged, with the same path and ETag it was given.
        FileDownloader downloader = new FileDownloader(application, path.getAbsolutePath(), eTag) {

            @Override
            public void onFinishFailure(final se.telrivio.core.Error error) {
                callback.onFinishFailure(error);
            }

            @Override
            public void onResourceNotChanged(final String path, final String eTag) {
                callback.onResourceNotChanged(path, eTag);
            }

            @Override
            public void onFinishSuccess(final String path, final String eTag) {
                callback.onFinishSuccess(path, eTag);
            }
        };
        // The result is reported only through one of the three overrides above, not through a
        // return value.
        downloader.download(resourceUrl);
    }

    @Override
    public void notifySystemForResource(final String resourceTag, final String resourcePathName) {
        LOG.debug("Notify the system: " + resourcePathName + " / " + resourceTag);
        ServerResourceEvent resourceEvent = new ServerResourceEvent(resourceTag, resourcePathName);
        // The event goes to the default bus, so it reaches every subscriber registered there for
        // ServerResourceEvent.
        EventBus.getDefault().post(resourceEvent);
    }
}
