/*
 * Polls a list of cached server resources on a java.util.Timer: start schedules a task that runs
 * at once and then hourly, calling update on every added item from the timer's thread. Items can
 * be added at any time, optionally updated at once, and stay listed across stop and start.
 * getPathToResource builds the same cache path each item downloads to.
 */
package se.telrivio.core.resources;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerResourcesManager {
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final int DEFAULT_UPDATE_TIME_MS = 1000 * 60 * 60; // 1 hour
    // Added to from the app's threads while the timer's thread iterates it
    private CopyOnWriteArrayList<ResourceItem> arrayResources = new CopyOnWriteArrayList<>();

    private final File cacheDir;
    private Timer timer;

    public ServerResourcesManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void start() {
        if (timer != null) {
            LOG.warn("ServerResourcesManager is already started!");
            return;
        }
        LOG.debug("ServerResourcesManager is starting");

        timer = new Timer();
        // Fixed-delay schedule, so each hour counts from the end of the previous run, which
        // returns quickly since items download on their own threads.
        timer.schedule(new DataPollTask(), 0, DEFAULT_UPDATE_TIME_MS);
    }

    public void stop() {
        if (timer == null) {
            LOG.warn("ServerResourcesManager is already stopped!");
            return;
        }
        LOG.debug("ServerResourcesManager is finishing");

        // A cancelled Timer cannot be rescheduled, so it is dropped and the next start creates a
        // new one.
        timer.cancel();
        timer = null;
    }

    public void addResource(String resourceUrl, String resourceTag, IDownloader downloader, boolean startsNow, long updateDelayMs) {
        ResourceItem item = new ResourceItem(cacheDir, resourceUrl, resourceTag, downloader, updateDelayMs);
        arrayResources.add(item);

        if (startsNow) {
            item.update();
        }
    }

    private void update() {
        for (ResourceItem item : arrayResources) {
            LOG.debug("Update item: " + item.toString());
            item.update();
        }
    }

    public String getPathToResource(String resourceTag){
        return cacheDir.getAbsolutePath()+  ResourceItem.FILE_PATH_SEPARATOR +resourceTag;
    }

    private final class DataPollTask extends TimerTask {
        @Override
        public void run() {
            update();
        }
    }
}
