/*
 * Checks with Robolectric that the log screen lists the log files it finds in the flowlogs folder
 * under the public Documents directory, with the later-dated name first, and that clicking an
 * entry shows that file's text.
 */
package se.telrivio.daemon_t230.activities.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.telrivio.daemon_t230.R;

@RunWith(RobolectricTestRunner.class)
public class LogManagerActivityTest {
    @Test
    public void listsTheLogsNewestFirstAndShowsThePickedOne() throws Exception {
        // The files are written before the activity is built, so they already exist when setup()
        // first fills its list.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "flowlogs");
        FileUtils.write(new File(dir, "daemon-2024-01-01.log"), "first day", "UTF-8");
        FileUtils.write(new File(dir, "daemon-2024-01-02.log"), "second day", "UTF-8");

        LogManagerActivity activity = Robolectric.buildActivity(LogManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.log_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The later-dated file comes first, so position 1 below is the earlier file, whose text is
        // "first day".
        assertEquals("daemon-2024-01-02.log", ((File) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(1);
        // Idling the main looper lets anything the click queued on the main thread run before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first day", ((TextView) activity.findViewById(R.id.log_content)).getText().toString());
    }
}
