/*
 * Dialog fragment that shows the end-time choices for a booking, built from a
 * TimeSelectionDialogBuilder that newInstance prepares. While started, it keeps a clock view
 * ticking through a time-tick receiver and keeps the room title in step with the panel view
 * model's space info. onStart registers both and onStop removes both. The hosting activity must
 * implement FeedbackFragmentCallback, which onAttach enforces and isFullscreen defers to.
 */
package se.telrivio.cronus.activities.booking;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import se.telrivio.core.dialog.BaseDialogFragment;
import se.telrivio.core.utils.TimeUtility;
import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.dialog.FeedbackFragmentCallback;
import se.telrivio.cronus.model.SpaceInfo;
import se.telrivio.cronus.receivers.TimeTickReceiver;
import se.telrivio.utility.BookingRange;

public final class TimeSelectionDialog extends BaseDialogFragment<TimeSelectionDialogBuilder> {

    private final TimeTickReceiver mTimeTickReceiver = new TimeTickReceiver();
    private FeedbackFragmentCallback callback;
    private TimeSelectionDialogBuilder builder = null;
    PanelViewModel calendarModel;
    /**
     * Kept so that onStop can remove the exact instance that onStart registered.
     */
    Observer<SpaceInfo> observer;

    /**
     * If the fragment is created through this constructor, as the system does when it recreates
     * it, builder stays null and createDialogBuilder returns null, so the dialog closes itself.
     */
    public TimeSelectionDialog() {
    }

    private TimeSelectionDialog(final TimeSelectionDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Depends on callback, so it can only be used after onAttach.
     */
    @Override
    public boolean isFullscreen() {
        return callback.isFullscreen();
    }

    @Override
    public TimeSelectionDialogBuilder createDialogBuilder(final Bundle savedInstanceState) {
        return builder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.callback = FragmentUtils.enforceCallbackContract(context, FeedbackFragmentCallback.class);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read once per start, so a preference change shows on the clock only after the dialog is
        // started again.
        final boolean useTimeFormat24h = ((PanelApplication) getActivity().getApplication())
                .getPersistenceComponent()
                .panelPreferences().useTimeFormat24h();
        calendarModel = ViewModelUtils.installModel(getActivity(), PanelViewModel.class);
        // Each tick rewrites the clock text in the dialog's view, using the format read from the
        // panel preferences.
        mTimeTickReceiver.setCallback(getActivity(), (time)->{
            final String myClockCurrent = TimeUtility.toStringHHMM(time, useTimeFormat24h);
            ((TextView) getDialog().findViewById(R.id.custom_alert_dialog_clock)).setText(myClockCurrent);
        });
        mTimeTickReceiver.register(getActivity());

        observer =
                (info) -> {
                    // Null space info leaves the title unchanged.
                    if (info != null) {
                        final TextView titleRoomTxt = getDialog().findViewById(R.id.room_title);
                        titleRoomTxt.setText(info.getName());
                    }
                };
        calendarModel.observeInfo(getActivity(), observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart so that the receiver and the observer do not outlive the started dialog.
        mTimeTickReceiver.unregister(getActivity());
        calendarModel.removeSpaceInfoObserver(observer);
    }

    public static TimeSelectionDialog newInstance(final int timeFrom,
                                                  final BookingRange range,
                                                  final boolean isNewEvent,
                                                  final boolean bTimeFormat24h,
                                                  final boolean isLandscape,
                                                  final TimeSelectionClick selectionClick,
                                                  final PanelState panelState) {
        // A new event gets the create title and any other case gets the extend title; the click
        // handler is set on the builder, not on the fragment.
        final int titleResId = isNewEvent ? R.string.dialog_calendar_select_until_create : R.string.dialog_calendar_select_until_extend;
        final TimeSelectionDialogBuilder result = new TimeSelectionDialogBuilder(titleResId, timeFrom, range, bTimeFormat24h, isLandscape, panelState);
        result.setSelectionClick(selectionClick);
        return new TimeSelectionDialog(result);
    }
}
