/*
 * Lets an operator mix a colour for the panel LED with three seek bars, and sends each new mix to
 * the device daemon as it changes. onCreate switches the LED off and attaches one listener per
 * bar. Each listener reads all three bars, so every change sends a full red, green and blue triple
 * through setColors and shows it in hex. onResume asks for external storage write permission at
 * most once per screen instance.
 */
package se.telrivio.cronus.activities.admin.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.R;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.daemon.protocol.led.Led;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class LedActivity extends AppCompatActivity {
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1001;
    private TextView mResultColor;
    private SeekBar redChannel;
    private SeekBar greenChannel;
    private SeekBar blueChannel;

    private DaemonExecutor daemonExecutor;
    private boolean mPermissionRequested;

    /**
     * Static entry point that starts this screen from any Context.
     */
    public static void launchActivity(final Context context) {
        final Intent intent = new Intent(context, LedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led);
        ToolbarUtils.installToolbar(this, R.id.toolbar);
        ToolbarUtils.setHomeAsUpVisible(this, true);
        ToolbarUtils.setToolbarTitle(this, R.string.screen_title_led_test);
        ToolbarUtils.setToolbarSubtitle(this, R.string.screen_subtitle_led_test);

        mResultColor = findViewById(R.id.resultColor);

        // Must be fetched before the first setColors call below, which sends through this
        // executor.
        daemonExecutor = ((PanelApplication) getApplication()).getDaemonExecutor();

        // Sends black, which switches the LED off when the screen opens.
        setColors(0, 0, 0);

        redChannel = findViewById(R.id.redChannel);
        final TextView redChannelValue = findViewById(R.id.redChannelValue);

        greenChannel = findViewById(R.id.greenChannel);
        final TextView greenChannelValue = findViewById(R.id.greenChannelValue);

        blueChannel = findViewById(R.id.blueChannel);
        final TextView blueChannelValue = findViewById(R.id.blueChannelValue);

        // All three bars are looked up before any listener is attached, because every listener
        // reads all three fields and would fail on one that is still unset.
        redChannel.setOnSeekBarChangeListener(new SeekBarChangeListener(redChannelValue));
        greenChannel.setOnSeekBarChangeListener(new SeekBarChangeListener(greenChannelValue));
        blueChannel.setOnSeekBarChangeListener(new SeekBarChangeListener(blueChannelValue));

        redChannel.setProgress(0);
        greenChannel.setProgress(0);
        blueChannel.setProgress(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked once per screen: closing the prompt resumes the screen, and asking again there
        // would bring the prompt back at once.
        if (!mPermissionRequested && ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissionRequested = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }


    /**
     * Wraps the three channel values in a Led message and hands it to the daemon executor; the
     * values are passed as given, with no clamping here.
     */
    private void setColors(final int red, final int green, final int blue) {
        final Led msg = new Led(red, green, blue);
        daemonExecutor.sendMessageLed(msg);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One instance per bar; an instance only knows its own value label and reads the colour from
     * the outer activity's three bar fields.
     */
    private final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private final TextView mTextView;


        SeekBarChangeListener(final TextView textView) {
            mTextView = textView;
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Runs on every change, whether from a user drag or a programmatic setProgress, since
            // fromUser is not checked.
            mTextView.setText(String.valueOf(progress));
            final int r = redChannel.getProgress();
            final int g = greenChannel.getProgress();
            final int b = blueChannel.getProgress();

            setColors(r, g, b);
            // Shows each channel as three zero-padded hex digits, e.g. r=255, g=16, b=0 gives "R:
            // 0ff   G: 010   B: 000".
            mResultColor.setText("Result= " + String.format("R: %03x   G: %03x   B: %03x", r, g, b));

        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // do nothing
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // do nothing
        }
    }
}
