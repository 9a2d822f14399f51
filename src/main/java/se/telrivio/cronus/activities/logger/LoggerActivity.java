/*
 * Hosts the logging screen inside the wizard activity frame, supplying its layout, title and
 * subtitle resources and closing on the up button. On create it pushes a LoggerFragment into the
 * container under a fixed tag. It skips the push when a fragment with that tag is already present.
 */
package se.telrivio.cronus.activities.logger;

import android.os.Bundle;

import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;

public class LoggerActivity extends AbstractWizardActivity {
    private static final String FRAGMENT_LOGGING_VIEW = "FRAGMENT_LOGGING_VIEW";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoggerFragment();
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_logging;
    }

    @Override
    protected void homeAsUpButtonClicked() {
        finish();
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_logging;
    }

    private void showLoggerFragment() {
        // Checking the tag first avoids pushing a second logger fragment when one is already
        // there.
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_LOGGING_VIEW)) {
            FragmentStackUtils.pushFragment(this, getFragmentContainer(), LoggerFragment.newInstance(), FRAGMENT_LOGGING_VIEW, false);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_logger;
    }

}
