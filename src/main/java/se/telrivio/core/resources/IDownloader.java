/*
 * Stores a server resource into a file, given the last known server tag, and announces a stored
 * file's path.
 */
package se.telrivio.core.resources;

import java.io.File;
import java.io.IOException;

public interface IDownloader {
    void storeResourceWithServerETag(File file, String serverResourcePath, String serverTag, IDownloaderCallback callback) throws IOException;
    void notifySystemForResource(String resourceTag, String resourcePathOnDisk);
}
