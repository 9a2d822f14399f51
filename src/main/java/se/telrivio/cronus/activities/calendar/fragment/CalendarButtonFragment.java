/*
 * Shows up to four meeting action buttons (confirm, create, end, extend) and forwards each tap to
 * the hosting activity through ICalendarButtonFragment, which the context it attaches to must
 * implement. Two inputs from the shared PanelViewModel decide which buttons appear. Settings
 * changes can only keep or hide a button that is already visible, and they do it without
 * animation. Status changes choose the button set for the panel state, checking the host's
 * settings for create, end and extend. Status is observed on the activity and removed again in
 * onDestroyView, while settings follow the view lifecycle.
 */
package se.telrivio.cronus.activities.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.lifecycle.Observer;

import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.components.argus.dto.PanelSettings;

public class CalendarButtonFragment extends BaseCalendarFragment {

    /**
     * Action reported to the host when a button is tapped; each value is wired to exactly one of
     * the four layouts.
     */
    public static enum MeetingAction {
        CONFIRM,
        CREATE,
        END,
        EXTEND
    }

    /**
     * Host activity, assigned in onAttach; every settings lookup and every button tap goes through
     * it, so it must be set before the view is created.
     */
    private ICalendarButtonFragment mCallback;

    private View mCreateLayout;
    private View mEndLayout;
    private View mExtendLayout;
    private View mConfirmLayout;
    /**
     * Kept as one field so the exact instance given to observeStatus can be handed to
     * removePanelStatusObserver in onDestroyView.
     */
    private final Observer<PanelStatus> statusObserver = this::applyState;

    public CalendarButtonFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolves the host as ICalendarButtonFragment through FragmentUtils; the settings lookups
        // and tap forwarding later in this fragment use this reference.
        mCallback = FragmentUtils.enforceCallbackContract(context, ICalendarButtonFragment.class);
    }

    private PanelSettings getPanelSettings() {
        return mCallback.getPanelSettings();
    }

    private void onCalendarActionButtonClicked(MeetingAction action) {
        mCallback.onMeetingAction(action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_calendar_buttons, container, false);

        mConfirmLayout = view.findViewById(R.id.calendar_standard_confirmLayout);
        mCreateLayout = view.findViewById(R.id.calendar_standard_createLayout);
        mEndLayout = view.findViewById(R.id.calendar_standard_endLayout);
        mExtendLayout = view.findViewById(R.id.calendar_standard_extendLayout);

        // Set button click callbacks.
        mConfirmLayout.setOnClickListener(v -> onCalendarActionButtonClicked(MeetingAction.CONFIRM));
        mCreateLayout.setOnClickListener(v -> onCalendarActionButtonClicked(MeetingAction.CREATE));
        mEndLayout.setOnClickListener(v -> onCalendarActionButtonClicked(MeetingAction.END));
        mExtendLayout.setOnClickListener(v -> onCalendarActionButtonClicked(MeetingAction.EXTEND));

        // animateVisibility calls toString on the view's tag for its log lines, so every layout
        // passed there needs a tag set here first.
        mConfirmLayout.setTag("CONFIRM");
        mCreateLayout.setTag("CREATE");
        mEndLayout.setTag("END");
        mExtendLayout.setTag("EXTEND");

        PanelViewModel model = getCalendarModel();
        model.observeSettings(getViewLifecycleOwner(), this::applySettings);
        // Status uses the activity as lifecycle owner, unlike settings, which is why onDestroyView
        // removes this observer explicitly.
        model.observeStatus(getActivity(), statusObserver);

        // Applies the host's current settings right away rather than waiting for the first
        // settings update from the model.
        applySettings(getPanelSettings());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is bound to the activity, so it is removed together with the view it updates.
        getCalendarModel().removePanelStatusObserver(statusObserver);
    }

    /**
     * Set buttons enabled/disabled based on settings.
     *
     * @param settings the settings
     */
    private void applySettings(PanelSettings settings) {
        LOG.debug("applySettings: {}", settings.toString());

        // Settings can only keep or hide a button that is currently shown; a button already GONE
        // stays GONE here, and only applyState shows it again. Example: create visible and
        // isCreateEnabled false gives GONE; create GONE and isCreateEnabled true leaves it GONE.
        if (mCreateLayout.getVisibility() == View.VISIBLE) {
            mCreateLayout.setVisibility(settings.isCreateEnabled() ? View.VISIBLE : View.GONE);
        }

        if (mEndLayout.getVisibility() == View.VISIBLE) {
            mEndLayout.setVisibility(settings.isEndEnabled() ? View.VISIBLE : View.GONE);
        }

        if (mExtendLayout.getVisibility() == View.VISIBLE) {
            mExtendLayout.setVisibility(settings.isExtendEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set buttons enabled/disabled based on space state.
     *
     * @param status the status
     */
    private void applyState(PanelStatus status) {
        LOG.debug("applyState: {}", status.getState());

        // Settings are read fresh from the host on each status change, not taken from the last
        // settings update.
        PanelSettings settings = getPanelSettings();

        // A meeting waiting for confirmation overrides the state: only the confirm button is
        // shown, whatever the state is.
        if (status.getConfirmMeeting() != null) {
            animateVisibility(mConfirmLayout, View.VISIBLE);
            animateVisibility(mCreateLayout, View.GONE);
            animateVisibility(mEndLayout, View.GONE);
            animateVisibility(mExtendLayout, View.GONE);

        } else {

            animateVisibility(mConfirmLayout, View.GONE);

            switch (status.getState()) {

                case BOOKED:
                    animateVisibility(mCreateLayout, View.GONE);
                    // In a booked space, create is never offered, and end and extend each appear
                    // only if the settings enable them.
                    animateVisibility(mEndLayout, settings.isEndEnabled() ? View.VISIBLE : View.GONE);
                    animateVisibility(mExtendLayout, settings.isExtendEnabled() ? View.VISIBLE : View.GONE);
                    break;

                // BUSY offers the same buttons as FREE.
                case BUSY:
                    animateVisibility(mCreateLayout, settings.isCreateEnabled() ? View.VISIBLE : View.GONE);
                    animateVisibility(mEndLayout, View.GONE);
                    animateVisibility(mExtendLayout, View.GONE);
                    break;

                case FREE:
                    animateVisibility(mCreateLayout, settings.isCreateEnabled() ? View.VISIBLE : View.GONE);
                    animateVisibility(mEndLayout, View.GONE);
                    animateVisibility(mExtendLayout, View.GONE);
                    break;

                // Any state not listed above hides all four buttons.
                default:
                    animateVisibility(mCreateLayout, View.GONE);
                    animateVisibility(mEndLayout, View.GONE);
                    animateVisibility(mExtendLayout, View.GONE);
                    animateVisibility(mConfirmLayout, View.GONE);
                    break;
            }
        }
    }

    /**
     * Animate visibility changes for given button.
     */
    private void animateVisibility(View view, int visibility) {
        final String tag = view.getTag().toString();
        // Does nothing when the view already has the target visibility, so repeated status updates
        // don't restart the slide animation.
        if (view.getVisibility() == visibility) {
            LOG.debug("{}   ->   applyState - IGNORE", tag);
            return;

        } else if (visibility == View.VISIBLE) {
            LOG.debug("{}   ->   applyState - VISIBLE", tag);
            // Stops any running property animation and view animation first, so an earlier slide
            // cannot keep playing over the new state.
            view.animate().cancel();
            view.clearAnimation();
            view.setVisibility(visibility);
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom));

        } else {
            LOG.debug("{}   ->   applyState - GONE", tag);
            view.animate().cancel();
            view.clearAnimation();
            view.setVisibility(visibility);
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_top));
        }
    }

    /**
     * Callback an activity must implement.
     */
    public interface ICalendarButtonFragment {
        PanelSettings getPanelSettings();

        void onMeetingAction(MeetingAction action);
    }
}
