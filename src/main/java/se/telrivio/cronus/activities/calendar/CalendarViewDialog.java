/*
 * Dialog fragment that hosts CalendarViewBuilder and keeps it in step with the shared panel model
 * while started. In onStart it installs the model and adds two observers. Status changes recolour
 * the dialog and refresh its meetings, and space info sets the room title. onStop removes both
 * observers. newInstance hands over a ready builder; after recreation by the system,
 * createDialogBuilder rebuilds it from the saved landscape flag.
 */
package se.telrivio.cronus.activities.calendar;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import se.telrivio.core.dialog.BaseDialogFragment;
import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.dialog.FeedbackFragmentCallback;
import se.telrivio.cronus.model.SpaceInfo;

/**
 * Dialog fragment for calendar view
 */
public final class CalendarViewDialog extends BaseDialogFragment<CalendarViewBuilder> {
    /**
     * Set through newInstance. The no-arg constructor, used when the system recreates the
     * fragment, leaves it null, and createDialogBuilder then builds it from the saved state.
     */
    private CalendarViewBuilder builder;
    PanelViewModel calendarModel;
    Observer<PanelStatus> panelStatusObserver;
    Observer<SpaceInfo> observer;
    private FeedbackFragmentCallback callback;

    public CalendarViewDialog() {
        builder = null;
    }

    private CalendarViewDialog(final CalendarViewBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean isFullscreen() {
        // Whether the dialog is full screen is decided by the host through the callback set in
        // onAttach.
        return callback.isFullscreen();
    }

    @Override
    public CalendarViewBuilder createDialogBuilder(final Bundle savedInstanceState) {
        if (builder == null) {
            // The saved bundle is read only when no builder was supplied, that is after the system
            // recreated the fragment with the no-arg constructor.
            builder = new CalendarViewBuilder(R.string.room_calendar, savedInstanceState.getBoolean(CalendarViewBuilder.IS_LANDSCAPE));
        }
        return builder;
    }

    @Override
    protected boolean isAutoClose() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is expected to provide FeedbackFragmentCallback; it is kept for
        // isFullscreen.
        callback = FragmentUtils.enforceCallbackContract(context, FeedbackFragmentCallback.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        calendarModel = ViewModelUtils.installModel(getActivity(), PanelViewModel.class);
        // Meetings are pushed to the builder only when a non-null status arrives and the model has
        // events.
        panelStatusObserver = panelStatus -> {
            if (panelStatus != null) {
                applyState(panelStatus);
                if (calendarModel.getEvents() != null) {
                    builder.setMeetings(calendarModel.getEvents());
                }
            }
        };
        calendarModel.observeStatus(getActivity(), panelStatusObserver);
        observer = spaceInfo -> {
            if (spaceInfo != null) {
                // The room title view is looked up in the dialog each time space info arrives.
                TextView title = getDialog().findViewById(R.id.room_title);
                title.setText(spaceInfo.getName());
            }
        };
        calendarModel.observeInfo(getActivity(), observer);
    }

    private void applyState(PanelStatus panelStatus) {
        builder.updateUI(panelStatus, getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both observers are removed here because onStart creates and registers new ones each
        // time; without this, every restart would add another pair.
        calendarModel.removePanelStatusObserver(panelStatusObserver);
        calendarModel.removeSpaceInfoObserver(observer);
    }

    public static CalendarViewDialog newInstance(final boolean isLandscape) {
        final CalendarViewBuilder builder = new CalendarViewBuilder(R.string.room_calendar,
                isLandscape);
        return new CalendarViewDialog(builder);
    }
}
