/*
 * Shows the room name, capacity and equipment icons, colours them by panel state and drives the
 * panel's status LEDs. onCreateView wires three PanelViewModel observers. Status updates set the
 * LED colour and icon tint, room info fills the text and icon visibility, and night mode sets a
 * flag that stops LED updates. A long press on the admin area opens the admin login pages.
 */
package se.telrivio.cronus.activities.booking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.login.AdminLoginActivity;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.util.Branding;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.util.colors.LEDSwitch;
import se.telrivio.daemon.protocol.led.Led;

/**
 * Room properties fragment.
 */

public final class BookingPropertiesFragment extends BaseCalendarFragment {
    /**
     * Static, so every instance of the fragment shares one LED switch.
     */
    private static final LEDSwitch mLEDSwitch = new LEDSwitch();
    private static final int COLOR_FADE_DURATION = 3000;

    private ImageView propertyScreen;
    private ImageView propertyPhone;
    private ImageView propertyProjector;
    private ImageView propertySofa;
    private ImageView propertyVideo;
    private TextView roomNameText;
    private TextView roomCapacityText;
    private ImageView roomCapacity;
    /**
     * Taken from the PanelApplication so that LED commands go through the application's daemon
     * executor.
     */
    private DaemonExecutor daemonExecutor;
    private boolean nightModeActive;

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer,
                             final Bundle pSavedInstanceState) {
        super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        final FragmentActivity activity = getActivity();
        // Without an activity there is no application or lifecycle owner, so no view is created.
        if (activity == null) {
            return null;
        }

        // Requires the activity's application to be a PanelApplication; any other type fails the
        // cast.
        daemonExecutor = ((PanelApplication) activity.getApplication()).getDaemonExecutor();

        final View view = pInflater.inflate(R.layout.fragment_booking_properties, pContainer,
                false);

        View propertiesLayout = view.findViewById(R.id.booking_hidden_admin_button);
        roomNameText = view.findViewById(R.id.booking_standard_nameText);
        roomCapacityText = view.findViewById(R.id.booking_standard_seatsText);
        roomCapacity = view.findViewById(R.id.booking_standard_seatsIcon);
        propertyPhone = view.findViewById(R.id.booking_standard_propertyPhone);
        propertyProjector = view.findViewById(R.id.booking_standard_propertyProjector);
        propertyScreen = view.findViewById(R.id.booking_standard_propertyScreen);
        propertySofa = view.findViewById(R.id.booking_standard_propertySofa);
        propertyVideo = view.findViewById(R.id.booking_standard_propertyVideo);

        final PanelViewModel tModel = getCalendarModel();
        // Add listener for admin view (long click)
        propertiesLayout.setOnLongClickListener((v) -> {
            openAdminView();
            return true;
        });

        // Observe status
        tModel.observeStatus(activity, pPanelStatus -> {
            if (pPanelStatus != null) {
                PanelState state = pPanelStatus.getState();
                updateLedColor(activity, state);
                updateColorStyle(state);
            }
        });

        // Observe Info / Type
        tModel.observeInfo(activity, spaceInfo -> {

            // Null info falls back to the missing-name text, a "-" capacity and no equipment
            // icons.
            if (spaceInfo != null) {
                roomNameText.setText(spaceInfo.getName());
                roomCapacityText.setText(String.format(getString(R.string.num_to_string), spaceInfo.getCapacity()));
                // Each icon is shown only when the info has the matching fixed property key.
                propertyScreen.setVisibility(spaceInfo.hasProperty("prop_screen") ? View.VISIBLE : View.GONE);
                propertyPhone.setVisibility(spaceInfo.hasProperty("prop_phone") ? View.VISIBLE : View.GONE);
                propertyProjector.setVisibility(spaceInfo.hasProperty("prop_proj") ? View.VISIBLE : View.GONE);
                propertySofa.setVisibility(spaceInfo.hasProperty("prop_sofa") ? View.VISIBLE : View.GONE);
                propertyVideo.setVisibility(spaceInfo.hasProperty("prop_video") ? View.VISIBLE : View.GONE);
            } else {
                roomNameText.setText(R.string.panel_calendar_space_name_missing);
                roomCapacityText.setText("-");
                propertyScreen.setVisibility(View.GONE);
                propertyPhone.setVisibility(View.GONE);
                propertyProjector.setVisibility(View.GONE);
                propertySofa.setVisibility(View.GONE);
                propertyVideo.setVisibility(View.GONE);
            }
        });

        // Reset before observing so that a recreated view does not keep the previous value until
        // the first night-mode update.
        nightModeActive = false;
        // Unlike the other observers, this one uses the fragment as owner. Night mode only sets
        // the flag; the LEDs are not touched until the next status update.
        tModel.observeNightMode(this, pEnabled -> {
            if (pEnabled != null) {
                nightModeActive = pEnabled.booleanValue();
            }
        });
        return view;
    }

    private void updateColorStyle(final PanelState panelState) {
        // BUSY gets the dark colour, as in the clock and button fragments; all other states use
        // white.
        int colorID = (panelState == PanelState.BUSY) ?
                R.color.upcoming_booking_text_color :
                R.color.white;
        int color = getResources().getColor(colorID);

        roomCapacity.setColorFilter(color);
        propertyPhone.setColorFilter(color);
        propertyProjector.setColorFilter(color);
        propertyScreen.setColorFilter(color);
        propertySofa.setColorFilter(color);
        propertyVideo.setColorFilter(color);
        roomNameText.setTextColor(color);
        roomCapacityText.setTextColor(color);
    }

    private void updateLedColor(final Context pContext, final PanelState panelState) {
        final Branding branding = Branding.getInstance(pContext);
        final Led led;
        // Any state other than FREE, BUSY or BOOKED falls back to the branding's offline LED
        // setting.
        switch (panelState) {
            case FREE: {
                led = branding.ledsFree();
                break;
            }
            case BUSY: {
                led = branding.ledsBusy();
                break;
            }
            case BOOKED: {
                led = branding.ledsBooked();
                break;
            }
            default: {
                led = branding.ledsOffline();
                break;
            }
        }

        // The panel config chooses between the animated change and an immediate switch; in night
        // mode neither runs, so no LED command is sent.
        if (getCalendarModel().getPanelConfig().useAnimationStatusChange()) {
            if (!nightModeActive) {
                mLEDSwitch.setLEDColorWithAnimation(daemonExecutor, led);
            }
        } else {
            if (!nightModeActive) {
                mLEDSwitch.setLEDColorWithoutAnimation(daemonExecutor, led);
            }
        }
    }

    private void openAdminView() {
        Context context = getContext();
        // getContext is null when the fragment is detached; the long press then does nothing.
        if (context != null) {
            AdminLoginActivity.launchAdminPages(context);
        }
    }
}
