package se.telrivio.cronus.activities.issues;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import se.telrivio.core.dialog.BaseDialogFragment;
import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.dialog.FeedbackFragmentCallback;
import se.telrivio.cronus.model.SpaceInfo;

/**
 * Dialog for reporting a problem with the room. It shows the room's name as soon as the panel's
 * space info is available.
 */
public final class ReportIssueDialog extends BaseDialogFragment<ReportIssueDialogBuilder> {

    private ReportIssueDialogBuilder builder = null;
    private FeedbackFragmentCallback callback;

    PanelViewModel calendarModel;
    Observer<SpaceInfo> observer;

    /**
     * Default constructor for creating a ReportIssueDialog.
     * <p>
     * This constructor creates a {@link ReportIssueDialog} object without initializing {@code builder}.
     * The system uses it when it recreates the fragment, which then closes itself.
     */
    public ReportIssueDialog() {
    }

    private ReportIssueDialog(final ReportIssueDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean isFullscreen() {
        // This depends on the callback set in onAttach, so it only works once the fragment is
        // attached.
        return callback.isFullscreen();
    }


    @Override
    public ReportIssueDialogBuilder createDialogBuilder(final Bundle savedInstanceState) {
        // This is null when the fragment was created through the no-argument constructor. Only
        // newInstance supplies a builder; without one the base class closes the dialog.
        return builder;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        callback = FragmentUtils.enforceCallbackContract(context, FeedbackFragmentCallback.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        calendarModel = ViewModelUtils.installModel(getActivity(), PanelViewModel.class);

        // This replaces the placeholder title set by the builder with the space name. A null info
        // leaves the current title as it is.
        observer = info -> {
            if (info != null) {
                    final TextView titleView = getDialog().findViewById(R.id.room_title);
                    titleView.setText(info.getName());

            }
        };
        calendarModel.observeInfo(getActivity(), observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        calendarModel.removeSpaceInfoObserver(observer);
    }


    public static ReportIssueDialog newInstance(final boolean isLandscape, final ReportIssueClick reportIssueClick,
                                                final PanelState state) {

        // The string resource passed here is only the initial title. The observer overwrites it
        // with the space name.
        final ReportIssueDialogBuilder builder = new ReportIssueDialogBuilder(R.string.admin_login_title, isLandscape, state);

        builder.setReportIssueClick(reportIssueClick);
        return new ReportIssueDialog(builder);
    }

    @Override
    protected boolean isAutoClose() {
        return false;
    }

}
