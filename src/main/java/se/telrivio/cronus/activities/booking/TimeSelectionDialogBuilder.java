/*
 * Builds a full-screen booking dialog that lists end times for a booking starting at minuteFrom
 * and reports the chosen pair to a TimeSelectionClick listener. create inflates the custom layout
 * and looks up its views, then calls updateColor. updateColor picks a background gradient from the
 * panel state and calls setTheme to colour the texts and choose the row ripple. setTheme stores
 * themeColorID and listRowBackground in fields that create then hands to the TimeSelectionAdapter,
 * so the theme must be resolved before the adapter is built. Tapping a row or the close button
 * dismisses the dialog.
 */
package se.telrivio.cronus.activities.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import se.telrivio.core.dialog.BaseDialogBuilder;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.R;
import se.telrivio.utility.BookingRange;

final class TimeSelectionDialogBuilder extends BaseDialogBuilder {

    /**
     * The from date.
     */
    private final int minuteFrom;
    /**
     * the booking range.
     */
    private final BookingRange bookingRange;

    /**
     * Passed unchanged to the adapter, which uses it to format the listed times.
     */
    private final boolean bTimeFormat24h;

    /**
     * Sets the list width fraction in create: 0.55 of the screen width in landscape, 0.85
     * otherwise.
     */
    private final boolean isLandscape;

    /**
     * Read by updateColor; BUSY alone switches the dialog to the dark text and ripple.
     */
    private final PanelState panelState;

    //field UI elements dialog box
    private TextView dialogTitle;

    private TextView dialogClock;

    private TextView selectTime;

    private ImageView closeButton;

    private Drawable listRowBackground;

    /**
     * Colour resource id that setTheme writes before create passes it to the adapter; each create
     * replaces the initial 0.
     */
    private int themeColorID=0;

    private View customFormView;



    /**
     * Listener called on selection.
     */
    private TimeSelectionClick selectionClick;

    /**
     * TimeSelectionDialogBuilder constructor.
     *
     * @param titleID           the title id
     * @param minuteFrom        the from date
     * @param bookingRange      the booking range
     * @param bTimeFormat24h    24h time format
     * @param isLandscape       landscape mode.
     */
    TimeSelectionDialogBuilder(int titleID, int minuteFrom, BookingRange bookingRange,
                               boolean bTimeFormat24h, boolean isLandscape, final PanelState panelState) {
        super(titleID, true);
        this.minuteFrom = minuteFrom;
        this.bookingRange = bookingRange;
        this.bTimeFormat24h = bTimeFormat24h;
        this.isLandscape = isLandscape;
        this.panelState = panelState;
    }

    @Override
    public Dialog create(Context context) {

        // Create dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        // Custom dialog layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and kept in a field because updateColor sets its background
        // after the dialog is created.
        customFormView = inflater.inflate(R.layout.custom_time_select_dialog, null);
        builder.setView(customFormView);

        //field UI elements dialog box
        dialogTitle = customFormView.findViewById(R.id.room_title);
        dialogTitle.setText(this.title);
        dialogClock = customFormView.findViewById(R.id.custom_alert_dialog_clock);
        selectTime = customFormView.findViewById(R.id.select_time);
        // The dialog is built before the close and row listeners are attached so both lambdas can
        // capture it and dismiss it.
        final AlertDialog dialog = builder.create();

        closeButton = customFormView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> {
            dialog.dismiss();

        });

        // Set dialog options
        Window window = dialog.getWindow();
        if (window != null) {
            // Copies the window's current attributes and overrides only width and height, so the
            // dialog fills the screen and keeps its other settings.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // Get color theme according to panel state
        updateColor(context);

        // Setup dialog, layout
        ListView listView = customFormView.findViewById(R.id.custom_alert_dialog_list);

        // Be smart with the size of dialog (portrait / landscape)
        double dialogWidthScale = isLandscape ? 0.55 : 0.85;
        // Example: a 1080 px wide portrait display gives (int)(1080 * 0.85) = 918 px, and a 1920
        // px landscape display gives (int)(1920 * 0.55) = 1056 px. The cast drops any fraction.
        int dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * dialogWidthScale);
        ViewGroup.LayoutParams listLayoutParams = listView.getLayoutParams();
        listLayoutParams.width = dialogWidth;
        listView.setLayoutParams(listLayoutParams);
        // Hides the list's default selection highlight.
        listView.setSelector(android.R.color.transparent);

        // Create the adapter
        final TimeSelectionAdapter timeSelectionAdapter = new TimeSelectionAdapter(minuteFrom, bookingRange, bTimeFormat24h, this.themeColorID, this.listRowBackground);
        // Must come after the updateColor call above, which fills themeColorID and
        // listRowBackground; built earlier, the adapter would get 0 and null.
        listView.setAdapter(timeSelectionAdapter);

        // OnItemClickListener
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Each row's item is an end minute, and the listener receives it together with the
            // fixed start minuteFrom.
            Integer minuteTo = timeSelectionAdapter.getItem(position);
            selectionClick.onSelection(minuteFrom, minuteTo);
            dialog.dismiss();
        });

        return dialog;
    }

    @Override
    public void serialize(Bundle tBundle) {

    }

    /**
     * Sets the dialog listener.
     *
     * @param selectionClick the dialog listener
     */
    public void setSelectionClick(TimeSelectionClick selectionClick) {
        // Read when a row is tapped, not when create runs, so it may be set after create as long
        // as that happens before the first selection.
        this.selectionClick = selectionClick;
    }

    /**
     * Requires the dialog views to be looked up already. isAvailable selects light text with the
     * light ripple, otherwise the dark text and dark ripple.
     */
    private void setTheme(final Context context, final boolean isAvailable) {
        Resources resources = context.getResources();

        // Only the id is stored for the adapter; the four views get the resolved colour straight
        // away.
        this.themeColorID=(isAvailable ? R.color.booking_white_text_color: R.color.upcoming_booking_text_color);
        dialogTitle.setTextColor(resources.getColor(this.themeColorID));
        dialogClock.setTextColor(resources.getColor(this.themeColorID));
        selectTime.setTextColor(resources.getColor(this.themeColorID));
        closeButton.setColorFilter(resources.getColor(this.themeColorID));

        listRowBackground = context.getDrawable(isAvailable ? R.drawable.button_rectangle_ripple : R.drawable.button_rectangle_ripple_dark);
    }
    private void updateColor(final Context context) {
        final Drawable background;
        boolean isPanelAvailable = true;
        // FREE, BOOKED and any other state keep isPanelAvailable true and use light text; the
        // default branch reuses the available gradient.
        switch (panelState) {
            case FREE: {
                background = context.getDrawable(R.drawable.booking_available_gradient);
                break;
            }
            case BUSY: {
                background = context.getDrawable(R.drawable.booking_checkin_gradient);
                isPanelAvailable = false;
                break;
            }
            case BOOKED: {
                background = context.getDrawable(R.drawable.booking_booked_gradient);
                break;
            }
            default: {
                background = context.getDrawable(R.drawable.booking_available_gradient);
                break;
            }
        }

        // Needs customFormView already inflated, so updateColor may run only from create after
        // inflation.
        customFormView.setBackground(background);
        // setTheme uses the views that create looks up before it calls updateColor.
        setTheme(context, isPanelAvailable);
    }
}
