/*
 * Checks how PanelPreferences validates an admin login. The preferences come from the same Dagger
 * graph the app uses, with the application component built over Robolectric's application context.
 * Each test gets its preferences object from a freshly built graph.
 */
package se.telrivio.cronus.components.persistance.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.telrivio.cronus.components.application.ApplicationContextModule;
import se.telrivio.cronus.components.application.DaggerApplicationComponent;
import se.telrivio.cronus.components.persistance.DaggerPersistenceComponent;

@RunWith(RobolectricTestRunner.class)
public class PanelPreferencesTest {

    private PanelPreferences preferences() {
        return DaggerPersistenceComponent.builder()
                .applicationComponent(DaggerApplicationComponent.builder()
                        .applicationContextModule(new ApplicationContextModule(RuntimeEnvironment.getApplication()))
                        .build())
                .build()
                .panelPreferences();
    }

    @Test
    public void noAdminLoginValidatesBeforeOneIsStored() {
        PanelPreferences prefs = preferences();
        // Nothing is stored yet, so a guessed login fails, and after a reset with no login set an
        // empty password still fails.
        assertFalse(prefs.validateCredentials("vendoradmin", "password"));
        prefs.resetLogin();
        assertFalse(prefs.validateCredentials("vendoradmin", ""));
    }

    @Test
    public void resetLoginStoresAHashOfTheWizardLogin() {
        PanelPreferences prefs = preferences();
        prefs.setLoginUserName("carl");
        prefs.setLoginPassword("s3cret");
        // resetLogin takes the user name and password set just before it, after which exactly that
        // pair validates and a different password does not.
        prefs.resetLogin();
        assertTrue(prefs.validateCredentials("carl", "s3cret"));
        assertFalse(prefs.validateCredentials("carl", "password"));
        // a second reset finds the login blanked: the stored password stays
        prefs.resetLogin();
        assertTrue(prefs.validateCredentials("carl", "s3cret"));
        assertFalse(prefs.validateCredentials("carl", ""));
    }

    @Test
    public void aStoredValueThatIsNoHashValidatesNothing() {
        PanelPreferences prefs = preferences();
        // A value stored as plain text fails even when the same text is given, so validation does
        // not compare against the raw stored value.
        prefs.setCustomerCredentials("carl", "plain-text");
        assertFalse(prefs.validateCredentials("carl", "plain-text"));
    }
}
