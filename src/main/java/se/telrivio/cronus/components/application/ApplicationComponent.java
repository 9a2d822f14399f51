/*
 * Dagger component under ApplicationScope whose single exposed binding is the Context named
 * "application-context", supplied by ApplicationContextModule.
 */
package se.telrivio.cronus.components.application;

import android.content.Context;

import dagger.Component;

import javax.inject.Named;

@ApplicationScope
@Component(modules = ApplicationContextModule.class)
public interface ApplicationComponent {
    @Named("application-context")
    Context applicationContext();
}
