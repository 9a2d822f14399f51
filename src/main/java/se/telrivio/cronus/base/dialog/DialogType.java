/*
 * Maps each kind of dialog to its positive and negative button labels as string resource ids, with
 * 0 meaning no button. DialogFactory adds a button only where the matching has-label check is
 * true.
 */
package se.telrivio.cronus.base.dialog;

import androidx.annotation.StringRes;

import se.telrivio.cronus.R;

/**
 * Dialog contract for matching dialog-buttons labels to decide if a
 * "yes/no" or "ok/cancel" alert is shown to user.
 *
 */

public enum DialogType {
// @formatter:off
    LOG_OUT     (
            R.string.dialog_log_out_button,
            R.string.dialog_generic_cancel),
    YES_NO      (
            R.string.dialog_generic_yes,
            R.string.dialog_generic_no),
    OK_CANCEL   (
            R.string.dialog_generic_ok,
            R.string.dialog_generic_cancel),
    /**
     * The single-argument form gives only a positive button.
     */
    UNDERSTOOD  (
            R.string.dialog_generic_understood),
    OK          (
            R.string.dialog_generic_ok),
    /**
     * Only a negative button, because the positive label is 0.
     */
    CANCEL      (
            0,
            R.string.dialog_generic_cancel),
    /**
     * No labels at all, so progress dialogs get no buttons.
     */
    FEEDBACK_SPINNER,
    CANCEL_RETRY(
            R.string.dialog_generic_retry,
            R.string.dialog_generic_cancel),
;
// @formatter:on

    private final int mPositiveRes;
    /**
     * Label ids; hasPositiveRes and hasNegativeRes treat values of 0 or less as no button.
     */
    private final int mNegativeRes;

    DialogType() {
        this(0, 0);
    }

    /**
     * Constructor for hiding negative dialog option.
     * @param positiveLabel positive.
     */
    DialogType(@StringRes int positiveLabel) {
        this(positiveLabel, 0);
    }

    DialogType(@StringRes int positiveRes, @StringRes int negativeRes) {
        mPositiveRes = positiveRes;
        mNegativeRes = negativeRes;
    }

    @StringRes
    public int getPositiveRes() {
        return mPositiveRes;
    }

    public boolean hasPositiveRes() {
        return mPositiveRes > 0;
    }

    @StringRes
    public int getNegativeRes() {
        return mNegativeRes;
    }

    public boolean hasNegativeRes() {
        return mNegativeRes > 0;
    }

}
