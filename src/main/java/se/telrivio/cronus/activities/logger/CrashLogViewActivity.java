/*
 * Shows the crash log on a screen with a toolbar title, a subtitle and an up button. onCreate sets
 * up the toolbar, finds the long text view and starts a background thread that reads the log file.
 * The thread then posts the file text back to the UI thread, or an error message when reading
 * throws IOException.
 */
package se.telrivio.cronus.activities.logger;

import android.os.Bundle;
import android.view.MenuItem;

import java.io.IOException;

import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.base.activity.ThemedBaseActivity;
import se.telrivio.cronus.components.logging.CrashLog;
import se.telrivio.cronus.util.FileLoader;
import se.telrivio.cronus.util.LongTextView;

public class CrashLogViewActivity extends ThemedBaseActivity {

    public CrashLogViewActivity() {
        super(true);
    }

    LongTextView longTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crashlogview);
        ToolbarUtils.installToolbar(this, R.id.toolbar);
        ToolbarUtils.setHomeAsUpVisible(this, true);
        ToolbarUtils.setToolbarTitle(this, R.string.screen_title_crash_view);
        ToolbarUtils.setToolbarSubtitle(this, R.string.screen_subtitle_crash_view);

        longTextView = findViewById(R.id.crashlogsview);
        loadAndShowCrashLog();
    }

    private void loadAndShowCrashLog() {
        // The file is read off the main thread, and only the view update goes through
        // runOnUiThread, because views must be changed on the UI thread.
        new Thread(() -> {
            String msg;
            try {
                msg = FileLoader.loadFileAsString(CrashLog.getLogFileFullPath());
            } catch (IOException e) {
                msg = "Error loading the file: " + e.getMessage();
            }
            final String text = msg;
            runOnUiThread(() -> {
                longTextView.setText(text);
            });
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // Up closes this activity and then still passes the item to the base class.
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
