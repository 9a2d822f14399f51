/*
 * Turns a dialog description stored in a Bundle into an Android Dialog. The static writer methods
 * put values under the shared BUNDLE_EXTRA keys, createFromBundle checks for the config key and
 * reads them back with defaults, and create picks a layout by DialogConfig. Progress dialogs and
 * the generic case go through DialogFactory, while four configs inflate full-screen custom
 * layouts. Click listeners are not kept in the bundle: they are set afterwards through
 * setPositiveClick and setNegativeClick, and serialize writes back only the config and the
 * cancelable and auto-close flags.
 */
package se.telrivio.cronus.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import se.telrivio.core.dialog.BaseDialogBuilder;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.R;
import se.telrivio.cronus.model.SpaceInfo;

final class FeedbackFragmentBuilder extends BaseDialogBuilder {
    // The DialogConfig constant name stored in the bundle.
    static final String BUNDLE_EXTRA_DIALOG_CONFIG = "Bundle.DialogConfig";
    // Flag indicating if the dialog can be cancelled.
    static final String BUNDLE_EXTRA_IS_CANCELABLE = "Bundle.IsCancelable";
    // Flag indicating if the dialog closes automatically
    static final String BUNDLE_EXTRA_IS_AUTO_CLOSE = "Bundle.IsAutoClose";
    // Flag indicating if the dialog is an info dialog
    static final String BUNDLE_EXTRA_IS_INFO_DIALOG = "Bundle.IsInfoDialog";
    //Space name stored in bundle (Room/Area)
    static final String BUNDLE_EXTRA_SPACE_NAME = "Bundle.SpaceName";
    //Capacity of space (Room)
    static final String BUNDLE_EXTRA_SPACE_CAPACITY = "Bundle.SpaceCapacity";
    //Time span to book
    static final String BUNDLE_EXTRA_BOOKING_TIME_SPAN = "Bundle.BookingTimeSpan";
    //Panel state.
    static final String BUNDLE_EXTRA_PANEL_STATE = "Bundle.PanelState";
    // The dialog config to get the style of dialog
    private final DialogConfig dialogConfig;
    private final boolean autoClose;
    private final boolean isInfoDialog;
    private final String spaceName;
    private final int spaceCapacity;
    private final String bookingTimeSpan;
    /**
     * Held as the PanelState enum name and turned back into the enum only in the report-issue
     * branch of create.
     */
    private final String panelState;
    private View.OnClickListener positiveClick;
    private View.OnClickListener negativeClick;

    /**
     * Reads each key with its own default: cancelable and autoClose default to true, the info flag
     * to false, strings to empty, capacity to 0, and panel state to the OFFLINE name.
     * DialogConfig.valueOf throws on a missing or unknown name, which is why createFromBundle
     * checks the key first. cancelable is not declared here, so it is the field inherited from
     * BaseDialogBuilder.
     */
    private FeedbackFragmentBuilder(final Bundle bundle) {
        dialogConfig = DialogConfig.valueOf(bundle.getString(BUNDLE_EXTRA_DIALOG_CONFIG));
        cancelable = bundle.getBoolean(BUNDLE_EXTRA_IS_CANCELABLE, true);
        autoClose = bundle.getBoolean(BUNDLE_EXTRA_IS_AUTO_CLOSE, true);
        isInfoDialog = bundle.getBoolean(BUNDLE_EXTRA_IS_INFO_DIALOG, false);
        spaceName = bundle.getString(BUNDLE_EXTRA_SPACE_NAME, "");
        spaceCapacity = bundle.getInt(BUNDLE_EXTRA_SPACE_CAPACITY, 0);
        bookingTimeSpan = bundle.getString(BUNDLE_EXTRA_BOOKING_TIME_SPAN, "");
        panelState = bundle.getString(BUNDLE_EXTRA_PANEL_STATE, PanelState.OFFLINE.name());
    }

    @Override
    public Dialog create(final Context context) {
        // Checked first, so a config that reports itself as a progress dialog never reaches the
        // custom layouts below.
        if (isProgressDialog()) {
            return DialogFactory.buildProgressDialog(context,
                    getDialogConfig(), isCancelable());
        } else if (dialogConfig == DialogConfig.CALENDAR_OPERATION_SUCCESS){
            // The full-screen theme works together with getAlertDialog, which also stretches the
            // window to MATCH_PARENT.
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // No parent is passed because the inflated view is handed to the builder through
            // setView.
            final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
            alertBuilder.setView(dialogView);

            final TextView tvRoomName = dialogView.findViewById(R.id.custom_complete_dialog_room_name);
            tvRoomName.setText(spaceName);

            final TextView tvRoomCapacity = dialogView.findViewById(R.id.custom_complete_dialog_room_capacity);
            // Converted to a String because TextView.setText(int) would treat the capacity as a
            // resource id.
            tvRoomCapacity.setText(String.valueOf(spaceCapacity));

            final TextView tvBookingTime = dialogView.findViewById(R.id.custom_complete_dialog_booking_time);
            tvBookingTime.setText(bookingTimeSpan);

            return getAlertDialog(alertBuilder);
        } else if(dialogConfig == DialogConfig.CALENDAR_CHECK_IN_CONFIRMATION){
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            final View dialogView = inflater.inflate(R.layout.checkin_booking_dialog, null);
            alertBuilder.setView(dialogView);

            final TextView tvRoomName = dialogView.findViewById(R.id.custom_check_in_dialog_room_name);
            tvRoomName.setText(spaceName);

            return getAlertDialog(alertBuilder);
        } else if(dialogConfig == DialogConfig.REPORT_ISSUE_OPERATION_SUCCESS){
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            final View dialogView = inflater.inflate(R.layout.report_issue_success_dialog, null);
            alertBuilder.setView(dialogView);

            final TextView title = dialogView.findViewById(R.id.title);
            final TextView info =  dialogView.findViewById(R.id.info);
            final View mainBackground = dialogView.findViewById(R.id.main_background);
            final boolean explorationMode;
            // Throws IllegalArgumentException if the stored name is not a PanelState constant. A
            // bundle without the key gives OFFLINE, which falls to the default case.
            PanelState panelStateEnum = PanelState.valueOf(panelState);

            // For example, BUSY selects the check-in gradient and sets explorationMode to false,
            // so title and info take the upcoming-booking colors. BOOKED and every other state
            // select a gradient with white text.
            switch (panelStateEnum){
                case BOOKED:
                    mainBackground.setBackground(context.getDrawable(R.drawable.booking_booked_gradient));
                    explorationMode = true;
                    break;
                case BUSY:
                    mainBackground.setBackground(context.getDrawable(R.drawable.booking_checkin_gradient));
                    explorationMode = false;
                    break;

                default:
                    mainBackground.setBackground(context.getDrawable(R.drawable.booking_available_gradient));
                    explorationMode = true;
                    break;
            }

            int titleColorResId = (explorationMode?R.color.booking_white_text_color:R.color.upcoming_booking_text_color);
            int infoColorResId = (explorationMode?R.color.booking_white_text_color:R.color.upcoming_booking_time_text_color);

            title.setTextColor(context.getResources().getColor(titleColorResId));
            info.setTextColor(context.getResources().getColor(infoColorResId));

            return getAlertDialog(alertBuilder);
        } else if (dialogConfig == DialogConfig.CALENDAR_END_CONFIRMATION) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            final View dialogView = inflater.inflate(R.layout.end_booking_dialog, null);
            alertBuilder.setView(dialogView);

            final View endButtonView = dialogView.findViewById(R.id.booking_end_button_layout);
            // The listeners come from setPositiveClick and setNegativeClick. Whatever is stored
            // when create runs is what gets attached.
            endButtonView.setOnClickListener(positiveClick);

            final TextView cancelTextField = dialogView.findViewById(R.id.cancel_end_booking);
            cancelTextField.setOnClickListener(negativeClick);


            return getAlertDialog(alertBuilder);
        } else {
            // The generic dialog's button handlers adapt DialogInterface callbacks to the stored
            // View listeners, passing a null view. The listener fields are read only when a button
            // is clicked, not when the dialog is built.
            return DialogFactory.buildDialog(context, getDialogConfig(), isCancelable(),
                    (dialog, which) -> positiveClick.onClick(null), (dialog, which) -> negativeClick.onClick(null));
        }
    }

    // Creates the dialog and stretches its window to fill the screen
    private static AlertDialog getAlertDialog(AlertDialog.Builder alertBuilder) {
        final AlertDialog alertDialog = alertBuilder.create();
        // The window exists only after create, which is why the Dialog is built before its size is
        // changed.
        final Window window = alertDialog.getWindow();

        if(window != null) {
            final WindowManager.LayoutParams  params = new WindowManager.LayoutParams();
            // Copying the current attributes keeps everything else the theme set, so only width
            // and height are overwritten.
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return alertDialog;
    }

    @Override
    public void serialize(final Bundle bundle) {
        // Space name, capacity, booking time span and panel state are not written, and
        // writeParametersToBundle sets the info flag to true regardless of isInfoDialog. A builder
        // restored from this bundle therefore gets the defaults for those values.
        writeParametersToBundle(bundle, dialogConfig, isCancelable(), isAutoClose());
    }

    boolean isAutoClose() {
        return autoClose;
    }

    boolean isInfoDialog() {
        return isInfoDialog;
    }

    boolean isProgressDialog() {
        return dialogConfig.isProgressDialog();
    }

    DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    void setPositiveClick(final View.OnClickListener positiveClick){
        this.positiveClick = positiveClick;
    }

    void setNegativeClick(final View.OnClickListener negativeClick){
        this.negativeClick = negativeClick;
    }

    /**
     * Throws IllegalArgumentException when the config key is absent. All other keys are optional
     * and fall back to the constructor defaults.
     */
    static FeedbackFragmentBuilder createFromBundle(final Bundle bundle) {
        if (!bundle.containsKey(BUNDLE_EXTRA_DIALOG_CONFIG)) {
            throw new IllegalArgumentException("Bundle not initialized: Missing key '"
                    + BUNDLE_EXTRA_DIALOG_CONFIG + "'");
        }

        return new FeedbackFragmentBuilder(bundle);
    }

    /**
     * The info flag is written as true whatever the caller's intent, and the space and panel keys
     * are left untouched.
     */
    static void writeParametersToBundle(final Bundle bundle, final DialogConfig dialogConfig,
                                        final boolean cancelable, final boolean autoClose) {
        bundle.putString(BUNDLE_EXTRA_DIALOG_CONFIG, dialogConfig.name());
        bundle.putBoolean(BUNDLE_EXTRA_IS_CANCELABLE, cancelable);
        bundle.putBoolean(BUNDLE_EXTRA_IS_AUTO_CLOSE, autoClose);
        bundle.putBoolean(BUNDLE_EXTRA_IS_INFO_DIALOG, true);
    }

    /**
     * Only fills the bundle, and the builder is later obtained through createFromBundle. These
     * keys feed the CALENDAR_OPERATION_SUCCESS layout. spaceInfo is dereferenced, so it must not
     * be null.
     */
    static void createInfoDialogBuilder(final Bundle bundle, final DialogConfig dialogConfig, final SpaceInfo spaceInfo, final String bookingTimeSpan) {
        bundle.putString(BUNDLE_EXTRA_DIALOG_CONFIG, dialogConfig.name());
        bundle.putBoolean(BUNDLE_EXTRA_IS_CANCELABLE, true);
        bundle.putBoolean(BUNDLE_EXTRA_IS_AUTO_CLOSE, true);
        bundle.putBoolean(BUNDLE_EXTRA_IS_INFO_DIALOG, true);
        bundle.putString(BUNDLE_EXTRA_SPACE_NAME, spaceInfo.getName());
        bundle.putInt(BUNDLE_EXTRA_SPACE_CAPACITY, spaceInfo.getCapacity());
        bundle.putString(BUNDLE_EXTRA_BOOKING_TIME_SPAN, bookingTimeSpan);
    }
    /**
     * Writes no space or panel keys, so a builder read from this bundle has an empty name,
     * capacity 0 and the OFFLINE panel state.
     */
    static void createConfirmDialogBuilder(final Bundle bundle, final DialogConfig dialogConfig){
        bundle.putString(BUNDLE_EXTRA_DIALOG_CONFIG, dialogConfig.name());
        bundle.putBoolean(BUNDLE_EXTRA_IS_CANCELABLE, true);
        bundle.putBoolean(BUNDLE_EXTRA_IS_AUTO_CLOSE, true);
        bundle.putBoolean(BUNDLE_EXTRA_IS_INFO_DIALOG, true);
    }

    /**
     * Stores the panel state name that the REPORT_ISSUE_OPERATION_SUCCESS branch converts with
     * PanelState.valueOf to pick the background and text colors.
     */
    static void createReportIssueDialogBuilder(final Bundle bundle, final PanelState panelState, final DialogConfig dialogConfig){
        bundle.putString(BUNDLE_EXTRA_DIALOG_CONFIG, dialogConfig.name());
        bundle.putString(BUNDLE_EXTRA_PANEL_STATE, panelState.name());
        bundle.putBoolean(BUNDLE_EXTRA_IS_CANCELABLE, true);
        bundle.putBoolean(BUNDLE_EXTRA_IS_AUTO_CLOSE, true);
        bundle.putBoolean(BUNDLE_EXTRA_IS_INFO_DIALOG, true);
    }
}
