package se.telrivio.cronus.activities.booking.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.receivers.TimeTickReceiver;

/**
 * Shows the current time, refreshed on each time tick. Each tick also pushes the current UTC
 * minute into the model so the status can be recomputed.
 */
public final class BookingClockFragment extends BaseCalendarFragment {

    // Receiver for time ticks
    private final TimeTickReceiver mTimeTickReceiver = new TimeTickReceiver();
    private Observer<PanelStatus> statusObserver;


    public static BookingClockFragment newInstance() {
        return new BookingClockFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer,
                             final Bundle pSavedInstanceState) {
        super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        View tView = pInflater.inflate(R.layout.fragment_booking_clock, pContainer, false);
        TextView tText = tView.findViewById(R.id.booking_standard_clock_timeText);
        PanelViewModel tModel = getCalendarModel();
        // Read once when the view is created. A later change of format shows only after the view
        // is recreated.
        boolean bTimeFormat24h = tModel.useTimeFormat24h();

        // Observe time ticks
        mTimeTickReceiver.setCallback(getActivity(), (__) -> {
            // Update shown text
            String current = TimeUtility.toStringHHMM(TimeUtility.dateTime(), bTimeFormat24h);
            // The clock text is only set here, so it updates on ticks rather than continuously.
            tText.setText(current);

            // Trigger status update in model
            tModel.triggerTimeUpdate(TimeUtility.minuteUTC());
        });

        // Observe status
        statusObserver = panelStatus -> {
            // A null status is ignored and the previous colour remains.
            if(panelStatus!=null) {
                PanelState panelState=panelStatus.getState();
                updateThemeStyle(tText, panelState);
            }

        };
        tModel.observeStatus(getActivity(), statusObserver);

        return tView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is bound to the activity, so it is removed together with the view it updates.
        getCalendarModel().removePanelStatusObserver(statusObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here pairs with unregistration in onDestroy, so the receiver spans the
        // whole fragment lifetime rather than only the view.
        super.onCreate(savedInstanceState);
        // We forward the receiver to this fragments context/activity so the receiver
        // can be register/unregister from onCreate/onDestroy
        mTimeTickReceiver.register(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister/free from activity
        mTimeTickReceiver.unregister(getActivity());
    }

    /**
     * Update time text style according to the panel state.
     * @param clockTextView clock text view to style
     * @param panelState the current panel state
     */
    private void updateThemeStyle(final TextView clockTextView, final PanelState panelState) {
        // Only BUSY uses the dark text colour; every other state uses white.
        switch (panelState) {
            case BUSY: {
                clockTextView.setTextColor(getResources().getColor(R.color.upcoming_booking_text_color));
                break;
            }
            default: {
                clockTextView.setTextColor(getResources().getColor(R.color.booking_white_text_color));
                break;
            }
        }
    }
}
