/*
 * Dagger module that turns the Retrofit instance from NetComponent into the four service
 * interfaces.
 */
package se.telrivio.cronus.components.argus;

import dagger.Provides;

import retrofit2.Retrofit;

@dagger.Module
public class ArgusModule {
    /**
     * Each provider calls retrofit.create for its interface; ArgusScope makes the component keep
     * the first proxy, so every consumer shares it.
     */
    @ArgusScope
    @Provides
    public CalendarService getCalendarService(Retrofit retrofit) {
        return retrofit.create(CalendarService.class);
    }

    @ArgusScope
    @Provides
    public PanelService getPanelService(Retrofit retrofit) {
        return retrofit.create(PanelService.class);
    }

    @ArgusScope
    @Provides
    public SpaceService getSpaceService(Retrofit retrofit) {
        return retrofit.create(SpaceService.class);
    }

    @ArgusScope
    @Provides
    public DeviceRegistrationService getDeviceRegistrationService(Retrofit retrofit) {
        return retrofit.create(DeviceRegistrationService.class);
    }
}
