/*
 * Shows the space's name, capacity and equipment, and colors the status area and the device LEDs
 * by panel state, using the branding colors. Data comes from three PanelViewModel observers.
 * Status is bound to the activity and removed in onDestroyView, while space info and night mode
 * are bound to the view lifecycle. Night mode only holds back LED changes; the background color
 * still follows the state. A long press on a hidden area opens the admin login pages.
 */
package se.telrivio.cronus.activities.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.login.AdminLoginActivity;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.util.AnimationUtils;
import se.telrivio.cronus.base.util.Branding;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.util.colors.LEDSwitch;
import se.telrivio.daemon.protocol.led.Led;

public final class CalendarStatusFragment extends BaseCalendarFragment {

    /**
     * Length of the background color fade, used only when status-change animation is enabled in
     * the panel config.
     */
    private static final int COLOR_FADE_DURATION = 3000;

    private TextView roomNameText;
    private TextView roomCapacityText;

    private View propertyPhone;
    private View propertySofa;
    private View propertyProjector;
    private View propertyVideo;
    private View propertyScreen;

    private DaemonExecutor daemonExecutor;
    /**
     * Static, so a single LEDSwitch is shared by every instance of this fragment.
     */
    private static final LEDSwitch mLEDSwitch = new LEDSwitch();
    /**
     * Last night-mode value seen; while it is true, updateColor leaves the LEDs unchanged.
     */
    private boolean nightModeActive;
    private Observer<PanelStatus> statusObserver;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final FragmentActivity activity = getActivity();
        // Without an activity there is no application to take the daemon executor from, so no view
        // is created.
        if (activity == null) {
            return null;
        }

        PanelApplication application = (PanelApplication) activity.getApplication();

        // Handed to the LED switch each time the state color changes.
        daemonExecutor = application.getDaemonExecutor();

        final View view = inflater.inflate(R.layout.fragment_calendar_status, container, false);

        View textTouch = view.findViewById(R.id.calendar_hidden_admin_button);
        View statusLayout = view.findViewById(R.id.calendar_standard_status_layout);

        roomNameText = view.findViewById(R.id.calendar_standard_status_nameText);
        roomCapacityText = view.findViewById(R.id.calendar_standard_seatsText);
        propertyPhone = view.findViewById(R.id.calendar_standard_propertyPhone);
        propertyProjector = view.findViewById(R.id.calendar_standard_propertyProjector);
        propertyScreen = view.findViewById(R.id.calendar_standard_propertyScreen);
        propertySofa = view.findViewById(R.id.calendar_standard_propertySofa);
        propertyVideo = view.findViewById(R.id.calendar_standard_propertyVideo);

        final PanelViewModel model = getCalendarModel();

        // A long press opens the admin login; returning true consumes the event so no click is
        // delivered afterwards.
        textTouch.setOnLongClickListener(v -> {
            openAdminView();
            return true;
        });

        statusObserver = (status) -> {
            if (status == null) return;// Ignore status
            updateColor(activity, statusLayout, status.getState());
        };
        model.observeStatus(activity, statusObserver);

        model.observeInfo(getViewLifecycleOwner(), (info) -> {
            if (info != null) {
                roomNameText.setText(info.getName());
                roomCapacityText.setText(String.format(getString(R.string.num_to_string), info.getCapacity()));
                // Each equipment icon is enabled only when the space info lists the matching
                // property key.
                propertyScreen.setEnabled(info.hasProperty("prop_screen"));
                propertyPhone.setEnabled(info.hasProperty("prop_phone"));
                propertyProjector.setEnabled(info.hasProperty("prop_proj"));
                propertySofa.setEnabled(info.hasProperty("prop_sofa"));
                propertyVideo.setEnabled(info.hasProperty("prop_video"));
            } else {
                // No space information //
                roomNameText.setText(R.string.panel_calendar_space_name_missing);

                roomCapacityText.setText("-");

                propertyScreen.setEnabled(false);
                propertyPhone.setEnabled(false);
                propertyProjector.setEnabled(false);
                propertySofa.setEnabled(false);
                propertyVideo.setEnabled(false);
            }
        });

        // Reset on each view creation; it stays false until the night-mode observer delivers a
        // non-null value.
        nightModeActive = false;

        model.observeNightMode(getViewLifecycleOwner(), nightMode -> {
            if (nightMode != null) {
                // A null night-mode value leaves the previous value in place.
                nightModeActive = nightMode;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is bound to the activity, so it is removed together with the view it updates.
        getCalendarModel().removePanelStatusObserver(statusObserver);
    }

    private void updateColor(Context context, View view, PanelState state) {

        Branding branding = Branding.getInstance(context);

        int color;
        Led led;

        // BUSY uses the "busy" colors. Any state not listed falls back to the offline colors.
        switch (state) {
            case BOOKED:
                color = branding.spaceBooked();
                led = branding.ledsBooked();
                break;

            case BUSY:
                color = branding.spaceBusy();
                led = branding.ledsBusy();
                break;

            case FREE:
                color = branding.spaceFree();
                led = branding.ledsFree();
                break;

            default:
                color = branding.spaceOffline();
                led = branding.ledsOffline();
                break;
        }

        PanelViewModel model = getCalendarModel();

        // The panel config decides both whether the background fades or switches at once and
        // whether the LEDs change with or without animation.
        if (model.getPanelConfig().useAnimationStatusChange()) {
            AnimationUtils.background(view, color, COLOR_FADE_DURATION);
            // In night mode the LEDs keep their current color while the background still changes.
            if (!nightModeActive) {
                mLEDSwitch.setLEDColorWithAnimation(daemonExecutor, led);
            }
        } else {
            view.setBackgroundColor(color);
            if (!nightModeActive) {
                mLEDSwitch.setLEDColorWithoutAnimation(daemonExecutor, led);
            }
        }
    }

    private void openAdminView() {
        Context context = getContext();
        // Launches only while the fragment still has a context.
        if (context != null) {
            AdminLoginActivity.launchAdminPages(context);
        }
    }
}
