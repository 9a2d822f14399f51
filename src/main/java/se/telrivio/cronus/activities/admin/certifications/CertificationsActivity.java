/*
 * Shows the certifications screen. The toolbar's title and subtitle and the layout come from
 * overridable provider methods. The screen is kept on while this activity is open, and pressing
 * the toolbar's up button closes it. A subclass can override the providers and
 * homeAsUpButtonClicked to reuse the same setup with other content.
 */
package se.telrivio.cronus.activities.admin.certifications;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.base.activity.BaseActivity;

public class CertificationsActivity extends BaseActivity {

  public CertificationsActivity() {
    super(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is set before the toolbar is installed, because R.id.toolbar must be found in the
    // inflated view.
    setContentView(getLayout());
    ToolbarUtils.installToolbar(this, R.id.toolbar);
    ToolbarUtils.setToolbarTitle(this, provideTitle());
    ToolbarUtils.setToolbarSubtitle(this, provideSubTitle());
    ToolbarUtils.setHomeAsUpVisible(this, true);

    final Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  protected void homeAsUpButtonClicked() {
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        homeAsUpButtonClicked();
        break;
    }
    // The home item is still passed to the superclass after it has been handled.
    return super.onOptionsItemSelected(item);
  }

  protected int getLayout() {
    return R.layout.activity_certifications;
  }

  protected int provideSubTitle() {
    return R.string.screen_subtitle_certifications;
  }

  protected int provideTitle() {
    return R.string.screen_title_certifications;
  }

}
