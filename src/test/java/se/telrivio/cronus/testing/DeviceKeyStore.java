package se.telrivio.cronus.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The app's set-up in every Robolectric run, the tests and the start (AppSession) alike: the
 * device's key store (the stand-in) is installed inside the sandbox before the app is created.
 * Registered in META-INF/services.
 */
public final class DeviceKeyStore implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}
