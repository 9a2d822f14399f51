/*
 * Hosts the admin login form and acts on a successful login. The view model is built here with the
 * panel preferences, which its only constructor requires. In admin mode, set by launchAdminPages
 * through an intent extra, a successful login opens the admin preferences and finishes with
 * RESULT_OK. Otherwise it reports wizard success through onFinishSuccess. The options menu offers
 * an about dialog and the certifications screen.
 */
package se.telrivio.cronus.activities.admin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.certifications.CertificationsActivity;
import se.telrivio.cronus.activities.admin.preferences.AdminPreferenceActivity;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;

public final class AdminLoginActivity extends AbstractWizardActivity
    implements AdminLoginFragment.Callback {

  private static final String FRAGMENT_PASSWORD = "FRAGMENT_PASSWORD";
  private AdminLoginViewModel mModel;

  public static void launchAdminPages(final Context context) {
    final Intent intent = new Intent(context, AdminLoginActivity.class);
    intent.putExtra("ADMIN_MODE", true);
    context.startActivity(intent);
  }

  public AdminLoginActivity() {
    super(true);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created in onCreate before the password fragment is pushed, so the model exists when the
    // fragment's onCreate requests the same model class for this activity.
    mModel =
        ViewModelUtils.installModel(
            this,
            AdminLoginViewModel.class,
            new ViewModelProvider.Factory() {
              @Override
              public AdminLoginViewModel create(final Class modelClass) {
                return new AdminLoginViewModel(getPersistenceComponent().panelPreferences());
              }
            });

    showPasswordFragment();
  }

  private boolean isAdminMode() {
    // An absent extra reads as false, so an intent not built by launchAdminPages runs in wizard
    // mode.
    return getIntent().getBooleanExtra("ADMIN_MODE", false);
  }

  @Override
  protected void homeAsUpButtonClicked() {
    final int backstackCount = FragmentStackUtils.getBackstackCount(this);

    // With more than one fragment on the back stack, up goes back one step; with one or none, it
    // closes the activity.
    if (backstackCount > 1) {
      FragmentStackUtils.popBackStack(this);
    } else {
      finish();
    }
  }

  private void showPasswordFragment() {
    // The tag check keeps a recreated activity from stacking a second password fragment on top of
    // the restored one.
    if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_PASSWORD)) {
      FragmentStackUtils.pushFragment(
          this,
          getFragmentContainer(),
          AdminLoginFragment.newInstance(),
          FRAGMENT_PASSWORD,
          false);
    }
  }

  @Override
  protected int provideTitle() {
    return R.string.screen_title_admin_login;
  }

  @Override
  protected int provideSubTitle() {
    return R.string.screen_subtitle_admin_login;
  }

  @Override
  public void onLoginSuccess() {
    if (isAdminMode()) {
      AdminPreferenceActivity.launchActivity(this);
      setResult(RESULT_OK);
      finish();
    } else {
      onFinishSuccess();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_login, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_login_about:
        showAboutDialog();
        break;
      case R.id.menu_login_certifications:
        showCertificationsScreen();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Handled items are still passed to the superclass instead of returning true.
    return super.onOptionsItemSelected(item);
  }

  private void showCertificationsScreen() {
    startActivity(new Intent(this, CertificationsActivity.class));
  }
}
