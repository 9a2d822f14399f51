/*
 * Builds the framework dialog for a DialogConfig. buildDialog makes a plain alert whose buttons
 * come from the config's DialogType. buildProgressDialog makes an indeterminate ProgressDialog
 * tinted with the app accent colour. Both take the title and message from the config's text when
 * it is non-empty, else from its resource id, and otherwise leave them unset.
 */
package se.telrivio.cronus.base.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import se.telrivio.cronus.R;

/**
 * Helper class for {@link AlertDialog} in order to dry up some code when setting up the dialogs.
 *
 */

final class DialogFactory {

    /**
     * A private constructor, so the class serves only as a holder of static helpers.
     */
    private DialogFactory() {
        // NO-OP
    }

    static AlertDialog buildDialog(Context context,
                                   DialogConfig dialogConfig,
                                   boolean cancelable,
                                   DialogInterface.OnClickListener positiveClickListener,
                                   DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        DialogType dialogType = dialogConfig.getDialogType();
        if(dialogConfig.hasTitleText()) {
            alertBuilder.setTitle(dialogConfig.getTitleText());
        } else if(dialogConfig.hasTitle()) {
            alertBuilder.setTitle(dialogConfig.getTitleRes());
        }

        if(dialogConfig.hasMessageText()) {
            alertBuilder.setMessage(dialogConfig.getMessageText());
        } else if(dialogConfig.hasMessage()) {
            alertBuilder.setMessage(dialogConfig.getMessageRes());
        }

        alertBuilder.setCancelable(cancelable);
        // A button is added only when its listener is non-null and the type has a label. For
        // example, UNDERSTOOD has no negative label, so a negative listener adds nothing, and
        // FEEDBACK_SPINNER gets no buttons at all.
        if((positiveClickListener != null) && dialogType.hasPositiveRes()) {
            alertBuilder.setPositiveButton(dialogType.getPositiveRes(), positiveClickListener);
        }

        if((negativeClickListener != null) && dialogType.hasNegativeRes()) {
            alertBuilder.setNegativeButton(dialogType.getNegativeRes(), negativeClickListener);
        }

        return alertBuilder.create();
    }

    static AlertDialog buildProgressDialog(Context context,
                                           DialogConfig dialogConfig,
                                           boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context, 0);

        ProgressBar progressBar = new ProgressBar(context);
        // mutate() gives this drawable its own state, so the colour filter does not change other
        // users of the same drawable.
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable().mutate();
        indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, R.color.telrivio_color_accent), PorterDuff.Mode
                .SRC_IN);
        progressDialog.setIndeterminateDrawable(indeterminateDrawable);

        if(dialogConfig.hasTitleText()) {
            progressDialog.setTitle(dialogConfig.getTitleText());
        } else if(dialogConfig.hasTitle()) {
            progressDialog.setTitle(dialogConfig.getTitleRes());
        }

        if(dialogConfig.hasMessageText()) {
            progressDialog.setMessage(dialogConfig.getMessageText());
        } else if(dialogConfig.hasMessage()) {
            // ProgressDialog.setMessage takes a CharSequence, so the resource is resolved to a
            // string here, unlike setTitle, which accepts an id.
            progressDialog.setMessage(context.getString(dialogConfig.getMessageRes()));
        }

        progressDialog.setCancelable(cancelable);

        // No buttons are added, so the cancelable flag alone decides whether the back key can
        // close it.
        return progressDialog;
    }

}
