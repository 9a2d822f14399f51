/*
 * Builds the full-screen issue report dialog: create inflates the form, wires its close and send
 * buttons, pads the scroll area while the keyboard is up, and tints the views from the panel state
 * given at construction. The send handler trims both fields and refuses an empty description by
 * showing an error border. Otherwise it appends the optional user name through a formatted string,
 * passes the text to the ReportIssueClick set through setReportIssueClick, and dismisses the
 * dialog. Typing in the description restores its normal border.
 */
package se.telrivio.cronus.activities.issues;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import se.telrivio.core.dialog.BaseDialogBuilder;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.R;

final class ReportIssueDialogBuilder extends BaseDialogBuilder {

    private ImageView closeButton;
    private View customFormView;
    private TextView reportIssue;
    private TextView roomName;
    private ReportIssueClick reportIssueClick;
    private Button sendButton;
    /**
     * Colour resource id chosen by setTheme; it stays 0 until create reaches updateColor.
     */
    private int themeColorID = 0;
    private final boolean isLandscape;
    private final PanelState panelState;
    private EditText issueDescription;
    private ScrollView scrollView;
    private EditText userName;

    /**
     * Fraction of the root view height that the hidden bottom part of the window must exceed
     * before the keyboard is treated as shown.
     */
    public static final double KEYBOARD_OFFSET = 0.15;

    /**
     * titleId goes to the base builder with a fixed true flag, and panelState later picks the
     * colours in updateColor.
     */
    ReportIssueDialogBuilder(final int titleId, final boolean isLandscape, final PanelState panelState) {
        super(titleId, true);
        this.isLandscape = isLandscape;
        this.panelState = panelState;
    }

    @Override
    public Dialog create(final Context context) {

        // The light full-screen theme without an action bar lets the dialog cover the whole
        // screen, and the window attributes below also force MATCH_PARENT.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog supplies its own container once the
        // view is set on it.
        customFormView = inflater.inflate(R.layout.report_issue_dialog, null);
        builder.setView(customFormView);

        //Get the custom form views, so we can do some onClickListeners later
        roomName = customFormView.findViewById(R.id.room_title);
        // Starts with the base builder's title; ReportIssueDialog later writes the space name into
        // this same view when its model reports one.
        roomName.setText(title);

        reportIssue = customFormView.findViewById(R.id.select_time);
        issueDescription = customFormView.findViewById(R.id.issue_description);
        userName = customFormView.findViewById(R.id.user_name);

        // The dialog is built before the close listener is set, so the lambda can capture it and
        // dismiss it.
        final AlertDialog dialog = builder.create();

        closeButton = customFormView.findViewById(R.id.close_button);

        closeButton.setOnClickListener(v -> dialog.dismiss());


        final Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current attributes first means only the width and height change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        scrollView = customFormView.findViewById(R.id.scrollView);
        // The scroll bar stays drawn and does not fade, so a long form visibly shows that it can
        // scroll.
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        
        
        sendButton = customFormView.findViewById(R.id.send_button);

        // Must run after scrollView has been looked up, because the layout listener sets its
        // padding.
        setKeyboardVisibilityListener(dialog);

        sendButton.setOnClickListener(v -> {
            // Both fields are trimmed, so text made only of spaces counts as empty.
            String issue = issueDescription.getText().toString().trim();
            String user = userName.getText().toString().trim();

            // An empty description gets the error border and the dialog stays open; nothing is
            // reported.
            if (issue.isEmpty()) {
                issueDescription.setBackgroundResource(R.drawable.error_border);
                return;
            }

            // A non-empty user name is appended after a space through the booked_by format string;
            // with an empty name the issue text is sent alone.
            if (!user.isEmpty()) {
                issue += " " + String.format(context.getString(R.string.booked_by), user);
            }

            // This assumes setReportIssueClick was called. ReportIssueDialog.newInstance always
            // calls it.
            reportIssueClick.onReport(issue);
            // The dialog closes only after the callback has returned.
            dialog.dismiss();
        });

        issueDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit swaps the error border back to the normal rounded field, so the error
                // shows only until the user types again.
                issueDescription.setBackgroundResource(R.drawable.text_field_rounded);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Runs last because setTheme tints views that create has just looked up.
        updateColor(context);
        return dialog;
    }

    private void setKeyboardVisibilityListener(AlertDialog dialog) {
        final View contentView = dialog.getWindow().getDecorView().findViewById(android.R.id.content);

        // Runs on every layout pass of the dialog content, so the padding follows the keyboard as
        // it opens and closes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView().getHeight();
            // The part of the root view below the visible display frame is taken as the keyboard
            // height.
            int keypadHeight = screenHeight - r.bottom;

            // Example: with a root height of 1000 and a frame bottom of 600 the hidden height is
            // 400, above 150, so the scroll view gets 400 bottom padding; with a bottom of 950 it
            // is 50 and the padding returns to 0.
            if (keypadHeight > screenHeight * KEYBOARD_OFFSET) {
                // Keyboard is visible
                scrollView.setPadding(0, 0, 0, keypadHeight);
            } else {
                // Keyboard is hidden
                scrollView.setPadding(0, 0, 0, 0);
            }
        });
    }


    /**
     * Writes nothing to outState, so this builder keeps no form state across recreation.
     */
    @Override
    public void serialize(final Bundle outState) {
    }

    /**
     * Must be set before the send button is pressed, since the send handler calls it directly.
     */
    public void setReportIssueClick(final ReportIssueClick reportIssueClick) {
        this.reportIssueClick = reportIssueClick;
    }


    private void setTheme(Context context, boolean isLightTheme) {
        // The light theme uses white text and the dark one uses the upcoming-booking text colour,
        // for the title, close icon and send button alike.
        themeColorID = isLightTheme ? R.color.booking_white_text_color : R.color.upcoming_booking_text_color;
        reportIssue.setTextColor(context.getResources().getColor(themeColorID));
        closeButton.setColorFilter(context.getResources().getColor(themeColorID));
        // Picks the send button selector that matches the same light or dark choice.
        int buttonId = isLightTheme ? R.drawable.selector_button_create : R.drawable.selector_button_create_dark;
        sendButton.setBackground(ResourcesCompat.getDrawable(context.getResources(), buttonId, null));
        sendButton.setTextColor(context.getResources().getColor(themeColorID));

    }


    private void updateColor(final Context context) {
        // Light is the default, and only the BUSY branch turns it off.
        boolean isLightTheme = true;
        Drawable background;
        // BUSY gives the check-in gradient with dark tinting; BOOKED gives the booked gradient,
        // and any other state gives the available gradient, both with light tinting.
        switch (panelState) {

            case BUSY: {
                isLightTheme = false;
                background = context.getDrawable(R.drawable.booking_checkin_gradient);
                break;
            }
            case BOOKED: {
                background = context.getDrawable(R.drawable.booking_booked_gradient);
                break;
            }
            default:
                background = context.getDrawable(R.drawable.booking_available_gradient);
        }
        customFormView.setBackground(background);
        setTheme(context, isLightTheme);
    }
}
