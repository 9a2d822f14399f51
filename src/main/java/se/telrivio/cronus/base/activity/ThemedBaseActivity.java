/*
 * Extends BaseActivity by applying the theme from getActivityTheme right after the base onCreate
 * has set locale and orientation.
 */
package se.telrivio.cronus.base.activity;

import android.os.Bundle;

import androidx.annotation.CallSuper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.ThemeUtils;

public abstract class ThemedBaseActivity extends BaseActivity {

    /**
     * Hides BaseActivity.LOG; both are made from getClass(), so they name the same runtime class.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    protected ThemedBaseActivity(boolean autoClose) {
        super(autoClose);
    }

    @CallSuper
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, getActivityTheme());
    }

}
