/*
 * Dagger component under ArgusScope that exposes four Retrofit-backed service interfaces and the
 * host interceptor. It adds no network setup of its own: the Retrofit instance and the interceptor
 * come from the NetComponent dependency.
 */
package se.telrivio.cronus.components.argus;

import dagger.Component;

import se.telrivio.cronus.components.net.HostInterceptorModule;
import se.telrivio.cronus.components.net.NetComponent;

@ArgusScope
@Component(
        modules = ArgusModule.class,
        dependencies = NetComponent.class
)
public interface ArgusComponent {
    CalendarService calendarService();
    PanelService panelService();
    SpaceService spaceService();
    DeviceRegistrationService deviceRegistrationService();
    HostInterceptorModule.HostInterceptor hostInterceptor();
}
