/*
 * Anchors the wizard chain: each step is started for a result from here, and every result code is
 * turned into a move in WizardManager. Reopen relaunches the current step, next advances or ends
 * the wizard after the last step, back steps back, and any other code closes the wizard with that
 * code.
 */
package se.telrivio.cronus.activities.wizard;

import android.content.Intent;
import android.os.Bundle;

import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.PanelActivity;

public class RootWizardActivity extends AbstractWizardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout the base onCreate set.
        setContentView(R.layout.activity_root_wizard);
        // Starts the first step only when WizardManager.launchWizard has set the index to 0; at
        // any other index this launches nothing.
        if (WizardManager.isRootWizardEntry()) {
            WizardManager.launchNextWizardEntry(this, WizardManager.WIZARD_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_REOPEN) {
            WizardManager.relaunchCurrentWizardEntry(this, resultCode);
        } else if (resultCode == RESULT_NEXT) {
            if (WizardManager.isLastWizardEntry()) {
                // At the end, a wizard that was started without expecting a result opens the main
                // panel; otherwise the caller receives RESULT_OK.
                if (getCallingActivity() == null) {
                    PanelActivity.launchActivity(this);
                    finish();
                } else {
                    closeWithResult(RESULT_OK);
                }
            } else {
                WizardManager.launchNextWizardEntry(this, resultCode);
            }
        } else if (resultCode == RESULT_BACK) {
            WizardManager.launchPreviousWizardEntry(this, resultCode);
        } else {
            closeWithResult(resultCode);
        }
    }

    protected void closeWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void homeAsUpButtonClicked() {
        // Do nothing
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected int provideSubTitle() {
        return 0;
    }
}
