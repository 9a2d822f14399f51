/*
 * Shows the single booking action button plus the extend and shorten buttons for the panel, and
 * forwards taps to the host context through ICalendarButtonFragment. Status updates from the
 * PanelViewModel run applyState, which picks the current MeetingAction, label, visibility and
 * extension minutes. Settings updates run applySettings, which only re-checks visibility for the
 * action that applyState last chose. The host reports outcomes back through the ExtendCallback
 * methods, which show a coloured message for three seconds. mCallback is set in onAttach and must
 * be present before any tap or status update reaches the fragment.
 */
package se.telrivio.cronus.activities.booking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.booking.ErrorCode;
import se.telrivio.cronus.activities.booking.ExtendCallback;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.PanelSettings;
import se.telrivio.cronus.model.Meeting;

/**
 * Booking action buttons fragment.
 */
public class BookingButtonFragment extends BaseCalendarFragment implements ExtendCallback {
    private LinearLayout positionHelper;
    private View buttonLayout;
    private View extendButtonsLayout;
    private TextView bookingButtonTitle;
    private ImageView button;
    private TextView message;
    private TextView meetingChangeTimeValue;
    /**
     * Set only by applyState; applySettings and performAction read it, and null makes the main
     * button do nothing.
     */
    private MeetingAction meetingAction;


    /**
     * Used for callback when UI children ask for actions.
     */
    public interface ICalendarButtonFragment {

        PanelSettings getPanelSettings();

        /**
         * The fragment passes itself as the ExtendCallback, so the host reports the result through
         * onActionSuccess or onActionFailure.
         */
        void onMeetingAction(MeetingAction meetingAction, ExtendCallback extendCallback);
    }

    private ICalendarButtonFragment mCallback;

    private PanelSettings getPanelSettings() {
        return mCallback.getPanelSettings();
    }

    /**
     * Pass performance to parent.
     * @param pAction the action to be performed
     */
    private void onCalendarActionButtonClicked(final MeetingAction pAction) {
        mCallback.onMeetingAction(pAction, this);
    }

    /**
     * Defines meeting action.
     */
    public enum MeetingAction {
        CONFIRM,
        CREATE,
        END,
        EXTEND,
        SHORTEN,
        NONE
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolves the host context as ICalendarButtonFragment through FragmentUtils;
        // getPanelSettings and every button tap go through this reference.
        mCallback = FragmentUtils.enforceCallbackContract(context, ICalendarButtonFragment.class);
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer,
                             final Bundle pSavedInstanceState) {
        super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        View tView = pInflater.inflate(R.layout.fragment_booking_buttons, pContainer, false);
        buttonLayout = tView.findViewById(R.id.booking_standard_confirmLayout);
        bookingButtonTitle = tView.findViewById(R.id.booking_button_title);
        extendButtonsLayout = tView.findViewById(R.id.booking_extend_buttons_layout);
        message = tView.findViewById(R.id.message);
        positionHelper = tView.findViewById(R.id.buttons_layout);
        meetingChangeTimeValue = tView.findViewById(R.id.calendar_date);
        // Extend button
        ImageButton extendAddTimeButton = tView.findViewById(R.id.add_time_button);
        extendAddTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add and sub buttons ignore meetingAction and always request EXTEND or
                // SHORTEN.
                onCalendarActionButtonClicked(MeetingAction.EXTEND);
            }
        });

        // Single Action button
        button = tView.findViewById(R.id.booking_standard_confirmIcon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction();
            }
        });

        // Shorten button
        ImageButton extendSubTimeButton = tView.findViewById(R.id.sub_time_button);
        extendSubTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalendarActionButtonClicked(MeetingAction.SHORTEN);
            }
        });

        PanelViewModel tModel = getCalendarModel();
        if (tModel != null) {
            // Both observers use the activity as owner; with no model, the buttons keep their
            // inflated state and meetingAction stays null.
            tModel.observeSettings(getActivity(), this::applySettings);
            tModel.observeStatus(getActivity(), this::applyState);
        }
        return tView;
    }

    private void performAction() {
        if (meetingAction != null) {
            onCalendarActionButtonClicked(meetingAction);
        }
    }


    private void applySettings(PanelSettings pSettings) {
        LOG.debug("applySettings: {}", pSettings.toString());

        // Before the first status update meetingAction is null, so settings alone change nothing;
        // for CONFIRM the button stays visible whatever the settings say.
        if (meetingAction == MeetingAction.CREATE) {
            buttonLayout.setVisibility(pSettings.isCreateEnabled() ? View.VISIBLE : View.GONE);
        }

        if (meetingAction == MeetingAction.END) {
            buttonLayout.setVisibility(pSettings.isEndEnabled() ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the space of the extend row in the layout.
            extendButtonsLayout.setVisibility(pSettings.isExtendEnabled() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void applyState(PanelStatus pStatus) {
        final PanelSettings tSettings = getPanelSettings();
        // Hidden on every status update and shown again only in the BOOKED branch, when extending
        // is enabled.
        extendButtonsLayout.setVisibility(View.INVISIBLE);

        // A meeting waiting for check-in takes priority over the panel state, so CONFIRM is shown
        // even when the state is BOOKED.
        if (pStatus.getConfirmMeeting() != null) {
            bookingButtonTitle.setText(R.string.booking_check_in);
            meetingAction = MeetingAction.CONFIRM;
            animateVisibility(buttonLayout, View.VISIBLE);
        } else {
            switch (pStatus.getState()) {
                case BOOKED: {
                    bookingButtonTitle.setText(R.string.panel_calendar_button_end);
                    meetingAction = MeetingAction.END;
                    animateVisibility(buttonLayout, tSettings.isEndEnabled() ? View.VISIBLE : View.GONE);
                    extendButtonsLayout.setVisibility(tSettings.isExtendEnabled() ? View.VISIBLE : View.INVISIBLE);
                    // Starts as the configured extension; when another meeting follows,
                    // getExpandableMinutesUntilNextMeeting recomputes it from the current end, the
                    // next start and that configured limit.
                    int endExtendMinutes = tSettings.getExtendMeetingTime();
                    // Limit the extension so it does not overlap the next meeting
                    if (pStatus.getMeetingStatus().hasNext()) {
                        Meeting currentMeeting = pStatus.getMeetingStatus().getCurrent();
                        Meeting nextMeeting = pStatus.getMeetingStatus().getNext();

                        endExtendMinutes = TimeUtility.getExpandableMinutesUntilNextMeeting(currentMeeting.getEnd(), nextMeeting.getStart(), tSettings.getExtendMeetingTime());
                    }

                    // %2d pads to two characters, so 5 minutes shows as " 5 MIN" and 30 as "30
                    // MIN"; Locale.ENGLISH keeps ASCII digits.
                    String endMinutes = String.format(Locale.ENGLISH, "%2d MIN", endExtendMinutes);
                    meetingChangeTimeValue.setText(endMinutes);
                    break;
                }
                // BUSY and FREE both offer CREATE; only the theme set afterwards differs.
                case BUSY:
                case FREE: {
                    animateVisibility(buttonLayout, tSettings.isCreateEnabled() ? View.VISIBLE : View.GONE);
                    bookingButtonTitle.setText(R.string.booking_book_action);
                    meetingAction = MeetingAction.CREATE;
                    break;
                }
                default: {
                    bookingButtonTitle.setText("");
                    animateVisibility(buttonLayout, View.GONE);
                    // null makes performAction ignore taps and keeps applySettings from changing
                    // the hidden button.
                    meetingAction = null;
                    break;
                }
            }
        }

        // Runs for every status, including the CONFIRM branch, so the colours follow the state
        // even while a check-in is pending.
        setButtonTheme(pStatus.getState());
    }

    private void setButtonTheme(final PanelState panelState) {
        // Only BUSY gets the dark button and text; FREE, BOOKED and any other state use the light
        // variants.
        boolean isFree= panelState!= PanelState.BUSY;
        final int buttonResourceID = isFree ? R.drawable.selector_button_create : R.drawable.selector_button_create_dark;
        final int textResourceID = isFree ? R.color.booking_white_text_color : R.color.upcoming_booking_text_color;
        bookingButtonTitle.setTextColor(getResources().getColor(textResourceID));
        button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), buttonResourceID, null));
    }

    /**
     * Animation.
     *
     * @param view       which view to animate
     * @param visibility to visible or not
     */
    private void animateVisibility(View view, int visibility) {
        // Skips an unchanged visibility so repeated status updates with the same result do not
        // replay the slide animation.
        if (view.getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                // Cancels any running property or view animation first so the new slide starts
                // from a clean state.
                view.animate().cancel();
                view.clearAnimation();
                view.setVisibility(visibility);
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom));
            } else {

                view.animate().cancel();
                view.clearAnimation();
                view.setVisibility(visibility);
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_top));
            }
        }
    }

    @Override
    public void onActionSuccess(final CalendarItemDto pDto, final MeetingAction meetingAction) {
        PanelViewModel tModel = getCalendarModel();
        boolean bTimeFormat24h = tModel.useTimeFormat24h();
        // pDto.end is formatted in the model's 12/24 hour setting; getCalendarModel must return a
        // model here.
        String endTime = TimeUtility.getEndTime(pDto.end, bTimeFormat24h);
        message.setTextColor(getResources().getColor(R.color.white));
        String bookingExtended = getActivity().getString(R.string.booking_extended_to, endTime);
        // SHORTEN switches to the reduced text; EXTEND and any other action keep the extended
        // text.
        if (meetingAction == MeetingAction.SHORTEN) {
            bookingExtended = getActivity().getString(R.string.booking_reduced_to, endTime);
        }
        message.setText(bookingExtended);
        animateText(message);
    }

    @Override
    public void onActionFailure(ErrorCode code) {
        // The same text is shown for every error code and for both extend and shorten failures.
        message.setTextColor(getResources().getColor(R.color.extend_booking_error_text_color));
        message.setText(R.string.cant_extend);
        animateText(message);
    }

    private void animateText(final TextView view) {
        view.setVisibility(View.VISIBLE);
        // Hides the message again after 3 * 1000 = 3000 ms; each call schedules its own hide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        }, 3 * 1000);
    }
}
