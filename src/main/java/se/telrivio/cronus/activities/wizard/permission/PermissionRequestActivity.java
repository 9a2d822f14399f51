/*
 * Asks for the external storage read and write permissions and closes with RESULT_OK once both are
 * held. onResume checks both each time the screen returns to the front: it finishes at once if
 * both are granted, and otherwise sends one combined request. onRequestPermissionsResult finishes
 * on a full grant. If both are denied and Android offers no rationale for either, it opens this
 * app's system settings page instead.
 */
package se.telrivio.cronus.activities.wizard.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.R;

public final class PermissionRequestActivity extends AppCompatActivity {
    /**
     * Uses plain startActivity, so a caller starting the screen this way gets no RESULT_OK back
     * from finishSuccess.
     */
    public static void launchActivity(final Context context) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        context.startActivity(intent);
    }

    /**
     * Marks this screen's request in onRequestPermissionsResult; results with other codes go to
     * the superclass.
     */
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 1001;
    private final String PERMISSION_NAME_READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final String PERMISSION_NAME_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Not written to a Bundle, so a recreated activity starts with false and may ask again.
     */
    private boolean mPermissionsRequested;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_request);

        ToolbarUtils.installToolbar(this, R.id.toolbar);
        ToolbarUtils.setToolbarTitle(this, R.string.wizard_permission_screen_title);
        ToolbarUtils.setToolbarSubtitle(this, R.string.wizard_permission_screen_subtitle);
        ToolbarUtils.setHomeAsUpVisible(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean permissionReadGranted = ContextCompat.checkSelfPermission(this, PERMISSION_NAME_READ)
                == PackageManager.PERMISSION_GRANTED;
        boolean permissionWriteGranted = ContextCompat.checkSelfPermission(this, PERMISSION_NAME_WRITE)
                == PackageManager.PERMISSION_GRANTED;

        if (permissionReadGranted && permissionWriteGranted) {
            finishSuccess();
        } else if (!mPermissionsRequested) {
            // Asked once per screen: closing the system dialog resumes this screen, which must not
            // ask again. Both permissions go in one request. The result handler reads index 0 as
            // read and index 1 as write, matching this array order.
            mPermissionsRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_NAME_READ, PERMISSION_NAME_WRITE}, EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Finishes without setting a result, so the caller sees the default canceled result;
            // control then reaches the super call.
            case android.R.id.home:{
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQUEST_CODE: {
                boolean permissionReadGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean permissionWriteGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (permissionReadGranted && permissionWriteGranted) {
                    finishSuccess();
                } else {
                    // Check if shouldShowRequestPermissionRationale
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean permissionReadRationale = shouldShowRequestPermissionRationale(PERMISSION_NAME_READ);
                        boolean permissionWriteRationale = shouldShowRequestPermissionRationale(PERMISSION_NAME_WRITE);

                        // Example: if both are denied with the box ticked, both values are false
                        // and settings open. If either was denied without the box, nothing happens
                        // and the screen stays, because onResume will not ask again.
                        if (!permissionReadRationale && !permissionWriteRationale) {
                            // If the user ticks the "Never Ask Again" box, redirect to settings page.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" scheme URI with this app's package name points the
                            // details screen at this app.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);

                            intent.setData(uri);
                            startActivity(intent);
                            Toast.makeText(this, R.string.wizard_permission_required, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * onResume and the result handler both end here, so every path that finds both permissions
     * granted shows the same toast, result and finish.
     */
    private void finishSuccess() {
        Toast.makeText(this, R.string.wizard_permission_screen_success_toast, Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }
}
