/*
 * Runs the room-selection step of the setup wizard: it fetches registered panels using the stored
 * login name and password, then walks the user down through site, building and floor to a panel
 * list. A level with exactly one choice is picked automatically, so onSiteSelected can cascade
 * straight through onBuildingSelected and onFloorSelected; otherwise the matching fragment is
 * shown and calls back through Callback. The fragments read lists and record selections through
 * WizardSelectionViewModel, and when the model publishes a device token the activity stores it and
 * finishes.
 */
package se.telrivio.cronus.activities.wizard.selection;

import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.DaggerArgusComponent;
import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanelAsset;
import se.telrivio.cronus.components.net.DaggerNetComponent;
import se.telrivio.cronus.components.net.NetComponent;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.util.viewmodel.Status;

public final class WizardSelectionActivity extends AbstractWizardActivity implements Callback {

    WizardSelectionViewModel mModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArgusComponent argusComponent = getArgusComponentWithAuth();
        // The factory ignores modelClass and always builds the model around the
        // device-registration service of the credential-authenticated component.
        mModel = ViewModelUtils.installModel(this, WizardSelectionViewModel.class, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public WizardSelectionViewModel create(@NonNull Class modelClass) {
                return new WizardSelectionViewModel(argusComponent.deviceRegistrationService());
            }
        });
        mModel.requestRegisteredPanels();
        mModel.observeRegisteredPanels(this, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == Status.SUCCESS) {
                final List<RegisteredPanelAsset> sites = mModel.getSites();
                // With sites [A], the site list is skipped and onSiteSelected(A) runs at once;
                // with zero or several sites the site fragment is shown, and an empty list there
                // shows its empty view.
                if (sites.size() == 1) {
                    onSiteSelected(sites.get(0));
                } else {
                    FragmentUtils.create(this, WizardSelectionSiteFragment.class, getFragmentContainer());
                }
            } else if (resource.status == Status.ERROR) {
                // Fetch errors open a connection dialog whose positive button refetches and whose
                // negative button closes the activity (see onPositiveClick and onNegativeClick).
                onShowDialog(DialogConfig.PANEL_SETUP_CONNECTION_ERROR, false, false);
            }
        });
        // The token's arrival is the success signal; its value is read again inside
        // onFinishSuccess.
        mModel.getDeviceToken().observe(this, s -> onFinishSuccess());
        // The toolbar's up arrow is shown whenever the back stack holds at least one entry.
        FragmentStackUtils.addOnBackstackListener(this, () -> ToolbarUtils.setHomeAsUpVisible(this, FragmentStackUtils.getBackstackCount(this) > 0));
    }

    @Override
    public void onSiteSelected(final RegisteredPanelAsset site) {
        LOG.debug("onSiteSelected: " + site.getName());
        mModel.setSelectedSite(site);
        // Same single-choice shortcut as for sites: exactly one building continues straight into
        // onBuildingSelected.
        final List<RegisteredPanelAsset> buildings = mModel.getBuildings();
        if (buildings.size() == 1) {
            onBuildingSelected(buildings.get(0));
        } else {
            FragmentUtils.create(this, WizardSelectionBuildingFragment.class, getFragmentContainer());
        }
    }

    @Override
    public void onBuildingSelected(final RegisteredPanelAsset building) {
        LOG.debug("onBuildingSelected: " + building.getName());
        mModel.setSelectedBuilding(building);
        final List<RegisteredPanelAsset> floors = mModel.getFloors();
        if (floors.size() == 1) {
            onFloorSelected(floors.get(0));
        } else {
            FragmentUtils.create(this, WizardSelectionFloorFragment.class, getFragmentContainer());
        }
    }

    @Override
    public void onFloorSelected(final RegisteredPanelAsset floor) {
        LOG.debug("onFloorSelected: " + floor.getName());
        mModel.setSelectedFloor(floor);
        // The panel step is always shown, even for a single panel, because registration starts
        // only from its Continue button.
        FragmentUtils.create(this, WizardSelectionPanelFragment.class, getFragmentContainer());
    }

    @Override
    protected void homeAsUpButtonClicked() {
        // Two or more stacked entries step back one selection level; otherwise the wizard closes
        // with RESULT_BACK.
        if (FragmentStackUtils.getBackstackCount(this) > 1) {
            FragmentStackUtils.popBackStack(this);
        } else {
            setResult(RESULT_BACK);
            finish();
        }
    }

    @Override
    protected void onFinishSuccess() {
        // Clears the stored login, then saves the device token as the panel secret and sets it on
        // the auth interceptor before the base class finishes.
        getPanelPreferences().resetLogin();
        updatePanelAuthToken(mModel.getDeviceToken().getValue());
        super.onFinishSuccess();
    }

    private ArgusComponent getArgusComponentWithAuth() {
        final PanelPreferences preferences = getPersistenceComponent().panelPreferences();
        // Credentials are joined as user:password and Base64-encoded; NO_WRAP keeps line breaks
        // out of the token.
        final String authToken = Base64.encodeToString((preferences.getLoginUserName() + ":" + preferences.getLoginPassword()).getBytes(), Base64.NO_WRAP);
        // A fresh NetComponent is built here, separate from getNetComponent(), so these
        // credentials apply only to the registration calls; request logging is switched off for
        // it.
        final NetComponent netComponent = DaggerNetComponent.builder().build();
        netComponent.authInterceptor().setToken(authToken);
        netComponent.logInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        final ArgusComponent argusComponent = DaggerArgusComponent.builder().netComponent(netComponent).build();
        // Requests go over https to the host and port saved in the panel preferences.
        argusComponent.hostInterceptor().updateHost("https", preferences.getServerHost(), preferences.getServerPort());
        return argusComponent;
    }

    @Override
    public void onPositiveClick(DialogConfig dialogConfig) {
        // Any dialog's positive button retries the panel fetch; on success the observer in
        // onCreate reruns the selection flow.
        mModel.requestRegisteredPanels();
    }

    @Override
    public void onNegativeClick(DialogConfig dialogConfig) {
        finish();
    }

    @Override
    protected int provideSubTitle() {
        return R.string.wizard_selection_screen_subtitle;
    }

    @Override
    protected int provideTitle() {
        return R.string.wizard_selection_screen_title;
    }

    private void updatePanelAuthToken(final String token) {
        // The token is both persisted and set on the interceptor returned by getNetComponent(), so
        // later requests through that component carry it.
        getPanelPreferences().setSecret(token);
        getNetComponent().authInterceptor().setToken(token);
    }
}
