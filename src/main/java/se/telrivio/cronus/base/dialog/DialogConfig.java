/*
 * Catalogue of the app's dialogs: each constant pairs a title and a message string resource with a
 * DialogType that decides the buttons. The constants also carry mutable text and resource fields.
 * Each enum constant is a single process-wide instance, so any setter call changes that dialog for
 * every later user. DialogFactory reads these values and prefers title or message text over
 * resource ids, and BaseActivity uses name() as the fragment tag. The CUSTOM_DIALOG factories
 * reuse one constant and fill in its fields on each call.
 */
package se.telrivio.cronus.base.dialog;

import androidx.annotation.StringRes;

import se.telrivio.cronus.R;
import se.telrivio.utility.TextUtils;

public enum DialogConfig {
// @formatter:off
    GENERAL_NOT_IMPLEMENTED(
            R.string.dialog_general_error_title,
            R.string.dialog_general_not_implemented_message,
            DialogType.UNDERSTOOD),
    LOG_OUT_OK_CANCEL(
            R.string.dialog_log_out_title,
            R.string.dialog_log_out_message,
            DialogType.LOG_OUT),
    LOG_OUT_FEEDBACK_SPINNER(
            R.string.dialog_log_out_spinner_title,
            R.string.dialog_log_out_spinner_message,
            DialogType.FEEDBACK_SPINNER),
    CALENDAR_FEEDBACK_SPINNER(
            R.string.dialog_calendar_operation_spinner_title,
            R.string.dialog_calendar_operation_spinner_message,
            DialogType.FEEDBACK_SPINNER),
    CALENDAR_END_CONFIRMATION(
            R.string.dialog_calendar_end_confirmation_title,
            R.string.dialog_calendar_end_confirmation_message,
            DialogType.YES_NO),
    CALENDAR_OPERATION_UNAVAILABLE(
            R.string.dialog_calendar_operation_unavailable_title,
            R.string.dialog_calendar_operation_unavailable_message,
            DialogType.OK),
    CALENDAR_OPERATION_SUCCESS(
            R.string.dialog_calendar_operation_success_title,
            R.string.dialog_calendar_operation_success_message,
            DialogType.OK),
    /**
     * Shares the success title and message resources with CALENDAR_OPERATION_SUCCESS; only the
     * name differs, so the two get separate fragment tags.
     */
    CALENDAR_CHECK_IN_CONFIRMATION(
            R.string.dialog_calendar_operation_success_title,
            R.string.dialog_calendar_operation_success_message,
            DialogType.OK),
    CALENDAR_OPERATION_FAILURE(
            R.string.dialog_calendar_operation_failure_title,
            R.string.dialog_calendar_operation_failure_message,
            DialogType.OK),
    CALENDAR_OPERATION_FAILURE_CONNECTION(
            R.string.dialog_calendar_operation_failure_title,
            R.string.dialog_calendar_operation_failure_connection_message,
            DialogType.OK),
    CALENDAR_OPERATION_FAILURE_UNAUTHORIZED(
            R.string.dialog_calendar_operation_failure_title,
            R.string.dialog_calendar_operation_failure_unauthorized_message,
            DialogType.OK),
    CALENDAR_OPERATION_FAILURE_RESOURCE_LOCKED(
            R.string.dialog_calendar_operation_failure_title,
            R.string.dialog_calendar_operation_failure_resource_locked_message,
            DialogType.OK),
    SERVER_CONNECTION_FEEDBACK_SPINNER(
            R.string.dialog_server_connection_spinner_title,
            R.string.dialog_server_connection_spinner_message,
            DialogType.FEEDBACK_SPINNER),
    SERVER_GENERAL_ERROR(
            R.string.dialog_general_error_title,
            R.string.dialog_general_error_message,
            DialogType.UNDERSTOOD),
    SERVER_CONNECTION_ERROR(
            R.string.dialog_server_connection_error_title,
            R.string.dialog_server_connection_error_message,
            DialogType.OK),
    SERVER_CHECK_RESULT(
            R.string.dialog_server_check_result_title,
            R.string.dialog_server_check_result_message,
            DialogType.OK),
    USER_LOGIN_ERROR(
            R.string.dialog_user_login_error_title,
            R.string.dialog_user_login_error_message,
            DialogType.OK),
    /**
     * Retry and cancel buttons, while OATH_FINALIZE_LOGIN_ERROR shows the same texts with only OK.
     */
    OATH_FETCH_ERROR(
            R.string.dialog_login_error_title,
            R.string.dialog_login_error_message,
            DialogType.CANCEL_RETRY),
    OATH_FINALIZE_LOGIN_ERROR(
            R.string.dialog_login_error_title,
            R.string.dialog_login_error_message,
            DialogType.OK),
    OATH_FETCHING_FEEDBACK_SPINNER(
            R.string.dialog_oath_fetching_login_methods_title,
            R.string.dialog_oath_fetching_login_methods_message,
            DialogType.FEEDBACK_SPINNER),
    OATH_FINALIZING_FEEDBACK_SPINNER(
            R.string.dialog_oath_finalize_login_title,
            R.string.dialog_oath_finalize_login_message,
            DialogType.FEEDBACK_SPINNER),
    /**
     * Same strings as SERVER_CONNECTION_ERROR, but with retry and cancel buttons.
     */
    PANEL_SETUP_CONNECTION_ERROR(
            R.string.dialog_server_connection_error_title,
            R.string.dialog_server_connection_error_message,
            DialogType.CANCEL_RETRY),
    PANEL_SETUP_UNAUTHORIZED(
            R.string.dialog_panel_setup_error_title,
            R.string.dialog_panel_setup_unauthorized_message,
            DialogType.UNDERSTOOD),
    PANEL_SETUP_NOT_FOUND(
            R.string.dialog_panel_setup_error_title,
            R.string.dialog_panel_setup_notFound_message,
            DialogType.UNDERSTOOD),
    PANEL_ADMIN_INVALID_CREDENTIALS(
            R.string.dialog_panel_admin_login_error_title,
            R.string.dialog_panel_admin_login_error_message,
            DialogType.UNDERSTOOD),
    SESSION_REVOKED(
            R.string.dialog_panel_revoked_title,
            R.string.dialog_panel_revoked_message,
            DialogType.UNDERSTOOD),
    SITE_SELECT_DATA_FETCH_FAILED(
            R.string.dialog_site_select_error_title,
            R.string.dialog_site_select_error_message,
            DialogType.CANCEL_RETRY),
    /**
     * Both texts point at the empty string resource unless replaced through the setters.
     */
    REPORT_ISSUE_OPERATION_SUCCESS(
            R.string.empty,
            R.string.empty,
            DialogType.OK),
    /**
     * Backing instance for the CUSTOM_DIALOG factory methods below.
     */
    CUSTOM_DIALOG(
            R.string.empty,
            R.string.empty,
            DialogType.CANCEL_RETRY),
;
// @formatter:on

    private int mTitleRes;
    /**
     * Like the title resource above, it can be changed by a setter; hasTitle and hasMessage treat
     * values of 0 or less as absent.
     */
    private int mMessageRes;
    private DialogType mDialogType;

    /**
     * Runtime texts, null from the constructor. When non-empty, they take priority over the
     * resource ids in DialogFactory.
     */
    private String mTitle;
    private String mMessage;

    /**
     * Fills the shared CUSTOM_DIALOG constant and returns it, so every call returns the same
     * object. Resource ids set by the other overloads stay in place, but non-empty texts given
     * here take priority over them. Example: CUSTOM_DIALOG("Saved", "Done", DialogType.OK) shows
     * those two texts with one OK button.
     */
    public static DialogConfig CUSTOM_DIALOG(String title, String message, DialogType dialogType) {
        DialogConfig dialogConfig = DialogConfig.CUSTOM_DIALOG;
        dialogConfig.setTitleText(title);
        dialogConfig.setMessageText(message);
        dialogConfig.setDialogType(dialogType);
        return dialogConfig;
    }

    /**
     * Works on the same shared instance as above, taking the title from a resource. An earlier
     * title text is cleared, as it would win over the resource.
     */
    public static DialogConfig CUSTOM_DIALOG(int titleRes, String message, DialogType dialogType) {
        DialogConfig dialogConfig = DialogConfig.CUSTOM_DIALOG;
        dialogConfig.setTitleText(null);
        dialogConfig.setTitleRes(titleRes);
        dialogConfig.setMessageText(message);
        dialogConfig.setDialogType(dialogType);
        return dialogConfig;
    }

    /**
     * Works on the same shared instance, taking the message from a resource. An earlier message
     * text is cleared, as it would win over the resource.
     */
    public static DialogConfig CUSTOM_DIALOG(String title, int messageRes, DialogType dialogType) {
        DialogConfig dialogConfig = DialogConfig.CUSTOM_DIALOG;
        dialogConfig.setTitleText(title);
        dialogConfig.setMessageText(null);
        dialogConfig.setMessageRes(messageRes);
        dialogConfig.setDialogType(dialogType);
        return dialogConfig;
    }

    /**
     * The text fields start null, so until a setter runs, the resources decide what is shown.
     */
    DialogConfig(@StringRes int titleRes, @StringRes int messageRes, DialogType dialogType) {
        mTitleRes = titleRes;
        mMessageRes = messageRes;
        mDialogType = dialogType;
        mTitle = null;
        mMessage = null;
    }

    public void setTitleText(String title) {
        mTitle = title;
    }

    public String getTitleText() {
        return mTitle;
    }

    /**
     * Uses TextUtils.isEmpty, so an empty string counts as no text and the resource title is used
     * instead.
     */
    public boolean hasTitleText() {
        return !TextUtils.isEmpty(mTitle);
    }

    public void setMessageText(String message) {
        mMessage = message;
    }

    public String getMessageText() {
        return mMessage;
    }

    public boolean hasMessageText() {
        return !TextUtils.isEmpty(mMessage);
    }

    public void setTitleRes(@StringRes int titleRes) {
        mTitleRes = titleRes;
    }

    public void setMessageRes(@StringRes int messageRes) {
        mMessageRes = messageRes;
    }

    /**
     * Changing the type on a constant also changes isProgressDialog and which buttons
     * DialogFactory adds.
     */
    public void setDialogType(DialogType dialogType) {
        mDialogType = dialogType;
    }

    @StringRes
    public int getTitleRes() {
        return mTitleRes;
    }

    @StringRes
    public int getMessageRes() {
        return mMessageRes;
    }

    public DialogType getDialogType() {
        return mDialogType;
    }

    /**
     * Tests only the resource id; text set with setTitleText is checked separately by
     * hasTitleText.
     */
    public boolean hasTitle() {
        return mTitleRes > 0;
    }

    public boolean hasMessage() {
        return mMessageRes > 0;
    }

    /**
     * The enum name is the same on every call, so two dialogs of the same constant share one tag.
     */
    public String getTag() {
        return name();
    }

    /**
     * True for the FEEDBACK_SPINNER constants, and for any constant switched to FEEDBACK_SPINNER
     * through setDialogType.
     */
    public boolean isProgressDialog() {
        return getDialogType() == DialogType.FEEDBACK_SPINNER;
    }
}
