/*
 * Feeds a list of selectable end times to a list view. Each entry of the booking range becomes a
 * row showing the end time and its duration from the fixed start time. For a position where
 * isLastAndBlocked holds, the row instead shows the "next" text with no duration. Rows take a
 * theme text colour and their own copy of a shared background drawable.
 */
package se.telrivio.cronus.activities.booking;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.R;
import se.telrivio.utility.BookingRange;

final class TimeSelectionAdapter extends BaseAdapter {
    private final int timeFrom;
    private final BookingRange bookingRange;
    private final boolean bTimeFormat24h;
    private int themeColor;
    private Drawable cellStyle;


    TimeSelectionAdapter(final int timeFrom, final BookingRange bookingRange, final boolean bTimeFormat24h, int themeColor, Drawable cellStyle) {
        this.timeFrom = timeFrom;
        this.bookingRange = bookingRange;
        this.bTimeFormat24h=bTimeFormat24h;
        this.themeColor = themeColor;
        this.cellStyle = cellStyle;
    }

    @Override
    public int getCount() {
        // The row count is the number of entries in the booking range.
        return bookingRange.range.size();
    }

    @Override
    public Integer getItem(final int position) {
        return bookingRange.range.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final View root;
        // Reuses the recycled row view when the list supplies one and inflates only when it is
        // null.
        if (view == null) {
            root = View.inflate(parent.getContext(), R.layout.cell_extend_book, null);
        } else {
            root = view;
        }
        final Resources resources = root.getResources();
        final RowData data = calculateRowData(position, resources, bTimeFormat24h);

        final TextView time = root.findViewById(R.id.cell_selection_time);
        final TextView duration = root.findViewById(R.id.cell_selection_duration);
        time.setText(data.timeText);
        duration.setText(data.durationText);

        // themeColor is a colour resource id, resolved on each bind.
        time.setTextColor(parent.getContext().getResources().getColor(themeColor));
        duration.setTextColor(parent.getContext().getResources().getColor(themeColor));

        LinearLayout row = root.findViewById(R.id.cell_row);
        // Each row gets its own drawable from the shared constant state, since one Drawable
        // instance should not serve as the background of several views.
        row.setBackground(cellStyle.getConstantState().newDrawable());
        return root;
    }

    /**
     * The duration is the plain difference of the two times, e.g. timeFrom 600 and an entry of 630
     * give "30", which is formatted into the duration string.
     */
    RowData calculateRowData(final int position, final Resources resources, boolean bTimeFormat24h) {
        final int timeTo = getItem(position);
        final String timeToString = TimeUtility.toStringHHMMfromUTC(timeTo, bTimeFormat24h);

        if (bookingRange.isLastAndBlocked(position)) {
            return new RowData(String.format(resources.getString(R.string.booking_selection_next), timeToString), "");
        } else {
            return new RowData(timeToString, String.format(resources.getString(R.string.booking_selection_duration), String.valueOf(timeTo - timeFrom)));
        }
    }

    static class RowData {
        final String timeText;
        final String durationText;

        RowData(final String time, final String duration) {
            timeText = time;
            durationText = duration;
        }
    }
}
