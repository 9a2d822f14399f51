/*
 * Reports a finished download with its resource id and file path.
 */
package se.telrivio.cronus.activities.admin.preferences;

interface DownloadCallback {
    void onSuccess(final int resourceId, final String path);
}
