/*
 * Lets a user switch WiFi on or off and shows the stored WiFi setting. Each button first saves the
 * chosen flag through WiFiUtilsT230, then issues the switch command with a new HecSrv instance,
 * then reboots the device after a short delay. The status text in onCreate comes from the saved
 * flag, not from a live query of the interface.
 */
package se.telrivio.cronus.activities.wificontrol;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.util.hardware.WiFiUtilsT230;
import se.zenvoto.h1162.HecSrv;

public class WifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        ToolbarUtils.installToolbar(this, R.id.toolbar);
        ToolbarUtils.setToolbarTitle(this, R.string.screen_title_wifi);
        ToolbarUtils.setToolbarSubtitle(this, R.string.screen_subtitle_wifi);

        // Set up the buttons
        {
            Button btn = findViewById(R.id.buttonWiFiON);
            btn.setOnClickListener(v -> WifiActivity.this.turnWiFiON());

            btn = findViewById(R.id.buttonWiFiOFF);
            btn.setOnClickListener(v -> WifiActivity.this.turnWiFiOFF());

        }

        // Display the current status
        int wifiFlag = WiFiUtilsT230.getWiFiFlag(this);
        TextView wifiState = findViewById(R.id.text_wifi_status);
        // Three cases: NOT_SET and SET_ON each get their own text, and any other flag value,
        // SET_OFF included, reads as disabled.
        if ( wifiFlag == WiFiUtilsT230.WIFI_STATUS_NOT_SET)
            wifiState.setText("Not configured");
        else if (wifiFlag == WiFiUtilsT230.WIFI_STATUS_SET_ON)
            wifiState.setText("WiFi is enabled");
        else
            wifiState.setText("WiFi is disabled");
    }

    private void turnWiFiON(){
        // The flag is stored before the command and the reboot, so the choice is already on record
        // when this screen reads it after the restart.
        WiFiUtilsT230.storeWiFiFlag(this, WiFiUtilsT230.WIFI_STATUS_SET_ON);
        HecSrv hecSrv = new HecSrv();
        WiFiUtilsT230.turnWiFiON(hecSrv);
        restartDevice();
    }

    private void turnWiFiOFF(){
        WiFiUtilsT230.storeWiFiFlag(this, WiFiUtilsT230.WIFI_STATUS_SET_OFF);
        HecSrv hecSrv = new HecSrv();
        WiFiUtilsT230.turnWiFiOFF(hecSrv);
        restartDevice();
    }

    private void restartDevice(){
        Toast.makeText(WifiActivity.this, R.string.device_restart, Toast.LENGTH_LONG).show();
        // The reboot runs on a background thread after 3000 ms, so the UI thread is not blocked
        // and the toast can appear first; any exception is only printed.
        new Thread( () -> {
            try {
                Thread.sleep(3000);
                HecSrv hecSrv = new HecSrv();
                hecSrv.shellCmd("reboot");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

}
