/*
 * Base for wizard and admin setup screens: it builds a full-screen, screen-on layout with a
 * toolbar whose title and subtitle come from the subclass, and it talks to the wizard chain
 * through result codes. It sets RESULT_REOPEN on creation, so a step that closes without choosing
 * a result is shown again by RootWizardActivity. onFinishSuccess returns RESULT_NEXT in wizard
 * mode to move the chain forward, or RESULT_OK to an ordinary caller. Mode flags come from intent
 * extras written by WizardManager, and the menu offers About and admin settings unless the
 * admin-mode extra is set.
 */
package se.telrivio.cronus.activities.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import se.telrivio.core.utils.WindowUtils;
import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.BuildConfig;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.login.AdminLoginActivity;
import se.telrivio.cronus.base.activity.BaseActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.dialog.DialogType;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

/**
 * The abstract wizard activity
 */
public abstract class AbstractWizardActivity extends BaseActivity implements View.OnSystemUiVisibilityChangeListener {

    public static final String INTENT_EXTRA_ADMIN_MODE = "ADMIN_MODE";
    /**
     * RootWizardActivity maps these codes to moves in WizardManager: 200 reopens the current step,
     * 201 goes back and 203 goes forward, while any other code, 202 included, closes the wizard
     * with that code.
     */
    protected static final int RESULT_REOPEN = 200;
    protected static final int RESULT_BACK = 201;
    protected static final int RESULT_NEXT = 203;
    protected static final int RESULT_CANCEL = 202;

    /**
     * The inner constructor
     * 
     * @param isAutoClose
     *            The auto-close flag passed to the base activity
     */
    protected AbstractWizardActivity(final boolean isAutoClose) {
        super(isAutoClose);
    }

    /**
     * The constructor
     */
    protected AbstractWizardActivity() {
        this(false);

    }

    /**
     * Get the screen title
     * 
     * @return The title string resource
     */
    protected abstract int provideTitle();

    /**
     * Get the screen subtitle
     * 
     * @return The subtitle string resource
     */
    protected abstract int provideSubTitle();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is set; the listener registered below applies full-screen
        // again after later system bar changes.
        onSystemUiVisibilityChange(View.VISIBLE);
        setContentView(getLayout());
        ToolbarUtils.installToolbar(this, R.id.toolbar);
        ToolbarUtils.setToolbarTitle(this, provideTitle());
        ToolbarUtils.setToolbarSubtitle(this, provideSubTitle());
        ToolbarUtils.setHomeAsUpVisible(this, homeAsUpVisible());
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reopen this screen by default unless another result is set
        setResult(RESULT_REOPEN);
    }

    private boolean homeAsUpVisible() {
        // The up arrow is hidden only on the first real step of a wizard run: with the wizard
        // extra true and currentActivity equal to 1, both sides are false. Outside wizard mode, or
        // on any later step, it shows.
        return !WizardManager.isWizardModeIntent(getIntent()) || !WizardManager.isFirstWizardEntry();
    }

    protected boolean isBackAction() {
        // True when WizardManager opened this screen by a back move or a reopen, because both pass
        // the back flag as true.
        return WizardManager.isActivityFromBack(getIntent());
    }

    @Override
    public void onSystemUiVisibilityChange(final int visibility) {
        WindowUtils.makeFullscreen(getWindow());
    }

    /**
     * @return The layout resource. By default {@link R.layout#activity_admin_default}
     */
    protected int getLayout() {
        return R.layout.activity_admin_default;
    }

    /**
     * @return an object to save preferences.
     */
    public PanelPreferences getPanelPreferences() {
        return getPersistenceComponent().panelPreferences();
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handles results from a step this screen launched. RESULT_NEXT is passed on by finishing
        // with the same code so the chain moves forward. ACTIVITY_RESULT_AUTO_CLOSE (4243) calls
        // close(). Any other code leaves this screen open.
        if (requestCode == WizardManager.WIZARD_REQUEST_CODE) {
            if (resultCode == RESULT_NEXT) {
                setResult(RESULT_NEXT);
                finish();
            } else if (resultCode == ACTIVITY_RESULT_AUTO_CLOSE) {
                close();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onFinishSuccess() {
        // In wizard mode RESULT_NEXT reaches RootWizardActivity, which opens the next step;
        // otherwise RESULT_OK goes to whoever launched this screen.
        if (WizardManager.isWizardModeIntent(getIntent())) {
            setResult(RESULT_NEXT);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean isAdminMode = getIntent().getBooleanExtra(INTENT_EXTRA_ADMIN_MODE, false);
        // Admin-mode screens get no wizard menu, so About and the admin settings entry are offered
        // only in the normal flow.
        if (!isAdminMode) {
            getMenuInflater().inflate(R.menu.menu_wizard, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                homeAsUpButtonClicked();
                break;
            case R.id.menu_wizard_about:
                showAboutDialog();
                break;
            case R.id.menu_wizard_settings:
                AdminLoginActivity.launchAdminPages(this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items also go on to the superclass, so its return value is what the framework
        // receives.
        return super.onOptionsItemSelected(item);
    }

    protected void showAboutDialog() {
        // Shows the build's version name followed by its version code in parentheses, in a dialog
        // with a single OK button.
        onShowDialog(DialogConfig.CUSTOM_DIALOG(R.string.menu_wizard_about, "Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")", DialogType.OK));
    }

    protected abstract void homeAsUpButtonClicked();

    protected int getFragmentContainer() {
        // Default container id for subclasses that host fragments; a subclass with a different
        // layout can override it.
        return R.id.fragment_container;
    }
}
