package se.telrivio.cronus.base.widget;

import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only need afterTextChanged: the two other callbacks do nothing.
 */
public abstract class TextChangeListener implements TextWatcher {

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
