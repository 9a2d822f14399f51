package se.telrivio.cronus.activities.wizard;

import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.cronus.activities.wizard.localization.WizardLocalizationActivity;
import se.telrivio.cronus.activities.wizard.login.WizardLoginActivity;
import se.telrivio.cronus.activities.wizard.network.WizardNetworkActivity;
import se.telrivio.cronus.activities.wizard.orientation.WizardOrientationActivity;
import se.telrivio.cronus.activities.wizard.owner.WizardOwnerSetupActivity;
import se.telrivio.cronus.activities.wizard.permission.WizardPermissionRequestActivity;
import se.telrivio.cronus.activities.wizard.selection.WizardSelectionActivity;
import se.telrivio.cronus.activities.wizard.settings.WizardServerSettingsActivity;
import se.telrivio.cronus.util.hardware.DevicesUtil;

/**
 * The panel wizard manager. It handles the sequence of panel wizard screens
 * and passes flags telling whether a screen was launched in wizard mode and
 * whether it was reached by going back.
 */
public class WizardManager {

    private static final Logger LOG = LoggerFactory.getLogger(WizardManager.class);

    private static final String INTENT_EXTRA_MODE_WIZARD = "WIZARD";
    private static final String INTENT_EXTRA_BACK_WIZARD = "BACK";

    public static final int WIZARD_REQUEST_CODE = 42;

    /**
     * The order is fixed at class load and its length depends on the device. With both optional
     * steps there are 9 entries and the last index is 8. Without them there are 7 and the last
     * index is 6. So compare against size(), never fixed numbers.
     */
    private static final List<Class<? extends AbstractWizardActivity>> wizardOrder;
    /**
     * Static index into wizardOrder, shared by all screens. It is -1 until launchWizard sets 0, so
     * no entry counts as root, first or last before that.
     */
    private static int currentActivity; // This value will be set on the wizard
    // launcher
    static {
        currentActivity = -1;
        wizardOrder = new ArrayList<>();
        wizardOrder.add(RootWizardActivity.class);
        wizardOrder.add(WizardLocalizationActivity.class);
        wizardOrder.add(WizardOrientationActivity.class);
        wizardOrder.add(WizardOwnerSetupActivity.class);
        // The permission step only exists on API 23 and up, where runtime permissions apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wizardOrder.add(WizardPermissionRequestActivity.class);
        }
        // The network step is added when a WiFi interface exists, or on devices matched by the
        // DevicesUtil check. Otherwise it is skipped and only a warning is logged.
        if (NetworkUtility.hasWiFiNetworkInterface()) {
            wizardOrder.add(WizardNetworkActivity.class);
        } else if (DevicesUtil.isDevicePhilips()){
            wizardOrder.add(WizardNetworkActivity.class);
        } else {
            LOG.warn("WiFi interface not present: not showing the network wizard");
        }
        wizardOrder.add(WizardServerSettingsActivity.class);
        wizardOrder.add(WizardLoginActivity.class);
        wizardOrder.add(WizardSelectionActivity.class);
    }

    /**
     * The private constructor
     */
    private WizardManager() {
        // Do nothing
    }

    /**
     * Get the flag that declares the activity was launched in wizard mode
     * 
     * @param data
     *            The intent object
     * @return The value of the wizard mode intent extra
     */
    static boolean isWizardModeIntent(final Intent data) {
        // A missing extra gives false, so screens opened outside the wizard are not in wizard
        // mode.
        return data.getBooleanExtra(INTENT_EXTRA_MODE_WIZARD, false);
    }

    /**
     * Get the flag that was came from the back (previous) activity
     * 
     * @param data
     *            The intent object
     * @return The value of the back intent extra
     */
    static boolean isActivityFromBack(final Intent data) {
        return data.getBooleanExtra(INTENT_EXTRA_BACK_WIZARD, false);
    }

    /**
     * Check that the current wizard entry is a first. That is exactly the root
     * wizard activity.
     * 
     * @return true, if it is a first wizard entry
     */
    static boolean isRootWizardEntry() {
        return currentActivity == 0;
    }

    /**
     * Check that the current wizard entry is a the first after root wizard
     * entry.
     *
     * @return true, if it is a first wizard entry
     */
    static boolean isFirstWizardEntry() {
        // Index 1 is the first visible step, because index 0 is the root hub.
        return currentActivity == 1;
    }

    /**
     * Check that the current wizard entry is a last one.
     * 
     * @return true, if it is a last wizard entry
     */
    static boolean isLastWizardEntry() {
        return currentActivity == wizardOrder.size() - 1;
    }

    /**
     * Launch the wizard. The wizard opens the root wizard screen.
     * 
     * @param activity
     *            The current wizard screen activity
     * @param requestCode
     *            The request code for the next activity call
     */
    public static void launchWizard(final AppCompatActivity activity, final int requestCode) {
        // Resetting to 0 makes every run start at the root, whatever an earlier run left behind.
        currentActivity = 0;
        openCurrentActivity(activity, requestCode, false);
    }

    /**
     * Open the wizard screen at the current index.
     * 
     * @param activity
     *            The current wizard screen activity
     * @param requestCode
     *            The request code for the next activity call
     * @param backAction
     *            Is an action started on Back press
     */
    private static void openCurrentActivity(final AppCompatActivity activity, final int requestCode, final boolean backAction) {
        LOG.debug("Current activity index: " + currentActivity);
        // currentActivity must be within 0..size()-1, otherwise get() throws
        // IndexOutOfBoundsException.
        final Intent newIntent = new Intent(activity, wizardOrder.get(currentActivity));
        newIntent.putExtra(INTENT_EXTRA_MODE_WIZARD, true);
        // The back flag is false when moving forward and true for previous and relaunch, which
        // isBackAction reads on the step.
        newIntent.putExtra(INTENT_EXTRA_BACK_WIZARD, backAction);
        activity.startActivityForResult(newIntent, requestCode);
    }

    /***
     * Launch the next wizard entry activity
     * 
     * @param activity
     *            The current wizard screen activity
     * @param requestCode
     *            The request code for the next activity call
     */
    static void launchNextWizardEntry(final AbstractWizardActivity activity, final int requestCode) {
        // The index is advanced before the screen at the new index is opened.
        if (currentActivity < wizardOrder.size()) {
            ++currentActivity;
            openCurrentActivity(activity, requestCode, false);
        }
    }

    /***
     * Launch the previous wizard entry activity
     * 
     * @param activity
     *            The current wizard screen activity
     * @param requestCode
     *            The request code for the next activity call
     */
    static void launchPreviousWizardEntry(final AbstractWizardActivity activity, final int requestCode) {
        // The index never goes below 0. Going back from the root opens nothing.
        if (currentActivity > 0) {
            --currentActivity;
            openCurrentActivity(activity, requestCode, true);
        }
    }

    /***
     * Relaunch the current wizard entry activity
     * 
     * @param activity
     *            The current wizard screen activity
     * @param requestCode
     *            The request code for the next activity call
     */
    static void relaunchCurrentWizardEntry(final AbstractWizardActivity activity, final int requestCode) {
        // A relaunched step also gets back set to true, so it sees isBackAction() as true.
        openCurrentActivity(activity, requestCode, true);
    }

}
