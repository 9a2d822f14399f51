/*
 * Fetches the panels known to the device-registration service and narrows them through a site,
 * building, floor and panel cascade, then registers the chosen panel and publishes the returned
 * device token. requestRegisteredPanels fills the shared panel list and reports progress through
 * one Resource LiveData. The cascading getters read that list together with the stored selections,
 * so each level comes back empty until the list has loaded and its parent level has been chosen.
 * performRegisterPanel reports through a second Resource LiveData; on success it sets the token
 * before signalling success, so an observer reacting to success can already read it.
 */
package se.telrivio.cronus.activities.wizard.selection;

import android.util.ArrayMap;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.telrivio.cronus.components.argus.DeviceRegistrationService;
import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanel;
import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanelAsset;
import se.telrivio.cronus.components.argus.dto.deviceregistration.register.RegisterPanelPostData;
import se.telrivio.cronus.components.argus.dto.deviceregistration.register.RegisterPanelResponse;
import se.telrivio.cronus.util.viewmodel.Resource;

public final class WizardSelectionViewModel extends ViewModel {

    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final MutableLiveData<Resource<Void>> mRequestPanelsList = new MutableLiveData<>();
    private final MutableLiveData<Resource<Void>> mRequestRegisterPanel = new MutableLiveData<>();

    /**
     * Stays without a value until a registration succeeds; observed through getDeviceToken.
     */
    private final MutableLiveData<String> mToken = new MutableLiveData<>();

    private DeviceRegistrationService mSetupService;

    /**
     * Null until the first successful list request; a failed request leaves whatever list was
     * there before.
     */
    private List<RegisteredPanel> mRegisteredPanels;

    /**
     * Setters only store the choice; choosing a new site does not clear the building, floor or
     * panel picked under the old one.
     */
    private RegisteredPanelAsset mSelectedFloor;
    private RegisteredPanelAsset mSelectedBuilding;
    private RegisteredPanelAsset mSelectedSite;
    private RegisteredPanel mSelectedPanel;

    /**
     * Package-private, so it is built by a factory in this package; both request states start as
     * uninitialized so new observers get a state at once.
     */
    WizardSelectionViewModel(final DeviceRegistrationService setupService) {
        mSetupService = setupService;

        mRequestPanelsList.setValue(Resource.uninitialized(null));
        mRequestRegisterPanel.setValue(Resource.uninitialized(null));
    }

    public LiveData<String> getDeviceToken() {
        return mToken;
    }

    public void setSelectedSite(final RegisteredPanelAsset item) {
        mSelectedSite = item;
    }

    public void setSelectedBuilding(final RegisteredPanelAsset item) {
        mSelectedBuilding = item;
    }

    public void setSelectedFloor(final RegisteredPanelAsset item) {
        mSelectedFloor = item;
    }

    public RegisteredPanel getSelectedPanel() {
        return mSelectedPanel;
    }

    public void setSelectedPanel(final RegisteredPanel item) {
        mSelectedPanel = item;
    }

    /**
     * Deduplicates sites by id and keeps the asset from the first panel seen, e.g. panels A(site
     * 1), B(site 1), C(site 2) give two sites, site 1 taken from A.
     */
    public List<RegisteredPanelAsset> getSites() {
        Map<Integer, RegisteredPanelAsset> pairs = new ArrayMap<>();

        if (mRegisteredPanels != null) {
            for (RegisteredPanel panel : mRegisteredPanels) {
                RegisteredPanelAsset site = panel.getSite();
                if (!pairs.containsKey(site.getId())) {
                    pairs.put(site.getId(), site);
                }
            }
        }
        return new ArrayList<>(pairs.values());
    }

    /**
     * Same deduplication as getSites, restricted to panels whose site id equals the selected
     * site's.
     */
    public List<RegisteredPanelAsset> getBuildings() {
        Map<Integer, RegisteredPanelAsset> pairs = new ArrayMap<>();

        if (mRegisteredPanels != null && mSelectedSite != null) {
            for (RegisteredPanel panel : mRegisteredPanels) {
                if (panel.getSite().getId() != mSelectedSite.getId()) {
                    continue;
                }
                RegisteredPanelAsset building = panel.getBuilding();
                if (!pairs.containsKey(building.getId())) {
                    pairs.put(building.getId(), building);
                }
            }
        }
        return new ArrayList<>(pairs.values());
    }

    /**
     * Floors are matched by building id alone, without also checking the selected site.
     */
    public List<RegisteredPanelAsset> getFloors() {
        Map<Integer, RegisteredPanelAsset> pairs = new ArrayMap<>();

        if (mRegisteredPanels != null && mSelectedBuilding != null) {
            for (RegisteredPanel panel : mRegisteredPanels) {
                if (panel.getBuilding().getId() != mSelectedBuilding.getId()) {
                    continue;
                }
                RegisteredPanelAsset floor = panel.getFloor();
                if (!pairs.containsKey(floor.getId())) {
                    pairs.put(floor.getId(), floor);
                }
            }
        }
        return new ArrayList<>(pairs.values());
    }

    /**
     * Panels are not deduplicated: every panel on the selected floor is returned in list order.
     */
    public List<RegisteredPanel> getPanels() {
        List<RegisteredPanel> subList = new ArrayList<>();

        if (mRegisteredPanels != null && mSelectedFloor != null) {
            for (RegisteredPanel panel : mRegisteredPanels) {
                if (panel.getFloor().getId() != mSelectedFloor.getId()) {
                    continue;
                }
                subList.add(panel);
            }
        }
        return subList;
    }

    public void observeRegisteredPanels(LifecycleOwner owner, Observer<Resource<Void>> obs) {
        mRequestPanelsList.observe(owner, obs);
    }

    public void requestRegisteredPanels() {
        mRequestPanelsList.setValue(Resource.loading(null));
        // Retrofit delivers enqueue callbacks on the Android main thread, which is what allows
        // setValue rather than postValue inside them.
        mSetupService.getPanelList().enqueue(new Callback<List<RegisteredPanel>>() {
            @Override
            public void onResponse(final Call<List<RegisteredPanel>> call,
                                   final Response<List<RegisteredPanel>> response) {

                if (response.isSuccessful()) {
                    // The body replaces the whole list; the current selections are kept, so
                    // getters filter the new list by the old ids.
                    mRegisteredPanels = response.body();
                    mRequestPanelsList.setValue(Resource.success(null));
                } else {
                    mRequestPanelsList.setValue(Resource.error(null, null));
                }
            }

            @Override
            public void onFailure(final Call<List<RegisteredPanel>> call, final Throwable t) {
                mRequestPanelsList.setValue(Resource.error(null, null));
            }
        });
    }

    public void observeRegisterPanel(LifecycleOwner owner, Observer<Resource<Void>> obs) {
        mRequestRegisterPanel.observe(owner, obs);
    }

    public void performRegisterPanel(final RegisterPanelPostData dto) {
        mRequestRegisterPanel.setValue(Resource.loading(null));

        mSetupService.registerPanel(dto).enqueue(new Callback<RegisterPanelResponse>() {
            @Override
            public void onResponse(final Call<RegisterPanelResponse> call,
                                   final Response<RegisterPanelResponse> response) {
                if (response.isSuccessful()) {
                    // The token is set before success is published so success observers find it
                    // already in mToken.
                    String token = response.body().getToken();
                    LOG.debug("Received token");
                    mToken.setValue(token);
                    mRequestRegisterPanel.setValue(Resource.success(null));
                } else {
                    mRequestRegisterPanel.setValue(Resource.error(null, null));
                }
            }

            @Override
            public void onFailure(final Call<RegisterPanelResponse> call, final Throwable t) {
                mRequestRegisterPanel.setValue(Resource.error(null, null));
            }
        });

    }

}
