/*
 * Hosts the log viewer screen. It sets the layout, installs a toolbar with title, subtitle and an
 * up arrow, and installs the shared selection model that the log fragments also request.
 */
package se.telrivio.daemon_t230.activities.log;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.daemon_t230.R;

public class LogManagerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_manager);
        ToolbarUtils.installToolbar(this, R.id.toolbar);
        ToolbarUtils.setToolbarTitle(this, R.string.screen_title_log_reader);
        ToolbarUtils.setToolbarSubtitle(this, R.string.screen_subtitle_log_reader);
        ToolbarUtils.setHomeAsUpVisible(this, true);
        ViewModelUtils.installModel(this, LogFileModel.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity. The super call still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
