/*
 * Splash screen that decides where the panel goes next. On resume it reads an optional launch
 * code. A revoked session shows a dialog whose OK resets the device and starts the setup wizard. A
 * restart code asks the application to restart. Any other case runs the launch after three
 * seconds. The launch opens PanelActivity if the panel is assigned and the wizard otherwise; the
 * wizard's result then either opens PanelActivity or ends with a toast. onPause cancels a pending
 * launch and stops a running recovery service.
 */
package se.telrivio.cronus.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.WizardManager;
import se.telrivio.cronus.base.activity.ThemedBaseActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.service.sync.RecoverService;

public class PanelSplashActivity extends ThemedBaseActivity
    implements RecoverService.Callback {

  public static final int LAUNCH_CODE_SESSION_REVOKED = 1;
  public static final int LAUNCH_CODE_APP_NEEDS_RESTART = 2;
  private static final String EXTRAS_CODE_KEY = "code";

  /**
   * Held in a field so that the same instance can be posted and later removed in onPause.
   */
  private final Runnable mLaunchRunnable = this::launchActivity;

  private RecoverService recoveryService = null;

  public PanelSplashActivity() {
    super(false);
  }

  public static void launchActivity(final Context context, final int code) {
    final Intent intent = new Intent(context, PanelSplashActivity.class);
    // Clearing the task leaves this as the only activity, whichever screen started it; CLEAR_TASK
    // works only with NEW_TASK, which a receiver's context needs as well.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra(EXTRAS_CODE_KEY, code);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_panel_splash);
  }

  @Override
  protected void onResume() {
    super.onResume();

    final Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey(EXTRAS_CODE_KEY)) {
      final int code = extras.getInt(EXTRAS_CODE_KEY);
      // Codes other than the two known ones fall through to the normal delayed launch.
      switch (code) {
        case LAUNCH_CODE_SESSION_REVOKED:
          new AlertDialog.Builder(PanelSplashActivity.this)
              .setTitle(getString(R.string.dialog_panel_revoked_title))
              .setMessage(R.string.dialog_panel_revoked_message)
              .setPositiveButton(getString(R.string.default_button_ok), (dialog, which) -> {
                dialog.cancel();
                processReset();
              })
              .show();
          // Returning skips the delayed launch; the next step waits for the dialog's OK button.
          return;
        case LAUNCH_CODE_APP_NEEDS_RESTART:
          requestPanelRestart();
          return;
      }
    }
    // This runs on every resume and onPause removes it, so leaving the screen and coming back
    // restarts the three-second wait.
    mHandler.postDelayed(mLaunchRunnable, 3000);
  }

  @Override
  public void onPositiveClick(final DialogConfig dialogConfig) {
    // The stored secret is cleared before the launch is scheduled one second later.
    getPersistenceComponent().panelPreferences().setSecret(null);
    mHandler.postDelayed(mLaunchRunnable, 1000);
  }

  @Override
  protected void onPause() {
    if (recoveryService != null) {
      recoveryService.stop();
      recoveryService = null;
    }

    mHandler.removeCallbacks(mLaunchRunnable);
    super.onPause();
  }

  private void launchActivity() {
    if (getPersistenceComponent().panelPreferences().isAssigned()) {
      PanelActivity.launchActivity(this);
      // Finishing takes the splash off the back stack, so pressing back from the panel does not
      // return here.
      finish();
    } else {
      // The splash stays open so it can receive the wizard result under WIZARD_REQUEST_CODE.
      WizardManager.launchWizard(this, WizardManager.WIZARD_REQUEST_CODE);
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == WizardManager.WIZARD_REQUEST_CODE) {
      if (resultCode == RESULT_OK) {
        PanelActivity.launchActivity(this);
        finish();
      } else {
        // Any result other than RESULT_OK, including a cancelled wizard, closes the splash.
        Toast.makeText(this, "Panel setup failed", Toast.LENGTH_LONG).show();
        finish();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void startRecoveryMode() {
    final PanelApplication application = (PanelApplication) getApplication();
    // The service is kept in a field so that onPause can stop it. This activity is passed as its
    // callback, and onSessionRestored then opens the panel.
    recoveryService = new RecoverService(
        this,
        application.getArgusComponent().panelService(),
        application.getVersionInformation()
    );
    recoveryService.start();
  }

  private void requestPanelRestart() {
    final PanelApplication application = (PanelApplication) getApplication();
    application.restartAfterUpgrade();
  }

  @Override
  public void onSessionRestored() {
    PanelActivity.launchActivity(this);
    finish();
  }

  private void processReset() {
    getPersistenceComponent().panelPreferences().resetDevice();
    WizardManager.launchWizard(this, WizardManager.WIZARD_REQUEST_CODE);
  }
}
