/*
 * Stores the panel's configuration in one private SharedPreferences file whose name, like every
 * key, comes from a string resource, mostly as getter and setter pairs. Setters write through an
 * editor and apply(), so a write is visible to later reads at once and reaches disk
 * asynchronously. Some values get extra handling: the port is kept as a string, the orientation is
 * written with a companion valid flag, settings are kept as Gson JSON, and login values pass
 * through CryptoUtils. resetLogin moves the login into the customer credentials with a
 * PasswordHash hash, and clear and resetDevice wipe every key, including the secret that
 * isAssigned checks.
 */
package se.telrivio.cronus.components.persistance.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.R;
import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.components.argus.dto.PanelSettings;
import se.telrivio.cronus.util.crypto.CryptoUtils;
import se.telrivio.security.crypto.PasswordHash;
import se.telrivio.utility.TextUtils;

public final class PanelPreferences {

    /**
     * Named after the runtime class; used for parse and hashing failures and by dumpSettings.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final Context mContext;

    private final SharedPreferences mPrefs;

    PanelPreferences(@Named("application-context") final Context context) {
        // Only the application context is kept, so the instance does not hold on to whatever
        // shorter-lived context was injected.
        mContext = context.getApplicationContext();
        // The file name and every key below are string resources; changing one of those resources
        // points the code at a different file or key and leaves older stored values unread.
        mPrefs = mContext.getSharedPreferences(getPreferencesFileName(), Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own
     * reference or the listener can stop being called; removeListener needs that same instance.
     */
    public void setListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public String getPreferencesFileName() {
        return mContext.getString(R.string.preference_panel_settings);
    }

    /**
     * True once a secret is stored; setSecret(null) and clear both remove the key, making this
     * false again.
     */
    public boolean isAssigned() {
        return getSecret() != null;
    }

    /**
     * Removes every key in this file, and later reads on this instance already see the cleared
     * state even though the disk write finishes afterwards.
     */
    public void clear() {
        mPrefs.edit().clear().apply();
    }

    public void setSelectedTheme(final String name) {
        final String key = mContext.getString(R.string.pref_key_selected_theme);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, name);
        editor.apply();
    }

    /**
     * The caller supplies the fallback returned when no theme is stored.
     */
    public String getSelectedTheme(String defaultValue) {
        final String key = mContext.getString(R.string.pref_key_selected_theme);
        return mPrefs.getString(key, defaultValue);
    }

    public String getServerHost() {
        final String key = mContext.getString(R.string.pref_server_host);
        // Returns this fixed host literal until setServerHost stores a value.
        return mPrefs.getString(key, ".vendor.example");
    }

    public void setServerHost(final String host) {
        final String key = mContext.getString(R.string.pref_server_host);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, host);
        editor.apply();
    }

    public int getServerPort() {
        final String key = mContext.getString(R.string.pref_server_port);
        // The port is stored as a string: setServerPort(8080) writes "8080" and this reads 8080
        // back, an absent key gives 0, and a stored value that is not a decimal integer makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(mPrefs.getString(key, "0"));
    }

    public void setServerPort(final int port) {
        final String key = mContext.getString(R.string.pref_server_port);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, String.valueOf(port));
        editor.apply();
    }

    public boolean useWiFiNetworkMode() {
        final String key = mContext.getString(R.string.pref_use_wifi_network);
        // True when never set, as is useTimeFormat24h; useAnimationStatusChange and useNtpServer
        // default to false.
        return mPrefs.getBoolean(key, true);
    }

    public void setWiFiNetworkMode(boolean useWiFi) {
        final String key = mContext.getString(R.string.pref_use_wifi_network);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, useWiFi);
        editor.apply();
    }

    public String getSecret() {
        final String key = mContext.getString(R.string.pref_panel_secret);
        // Null means no secret is stored, which isAssigned relies on.
        return mPrefs.getString(key, null);
    }

    public void setSecret(final String secret) {
        final String key = mContext.getString(R.string.pref_panel_secret);
        final SharedPreferences.Editor editor = mPrefs.edit();
        // On Android, putString with null removes the key rather than storing a null value.
        editor.putString(key, secret);
        editor.apply();
    }

    public boolean hasValidOrientation() {
        String key = mContext.getString(R.string.pref_panel_orientation_mode_valid);
        // False until setOrientation first runs and again after clear, which tells a stored
        // orientation apart from the LANDSCAPE fallback of getOrientation.
        return mPrefs.getBoolean(key, false);
    }

    public PanelOrientation getOrientation() {
        final String key = mContext.getString(R.string.pref_panel_orientation_mode);
        PanelOrientation panelOrientation = PanelOrientation.LANDSCAPE;
        try {
            // A value stored as a non-string raises ClassCastException, and a name that is no
            // PanelOrientation constant raises IllegalArgumentException; both are logged and
            // LANDSCAPE is returned.
            panelOrientation = PanelOrientation.valueOf(mPrefs.getString(key,
                    PanelOrientation.LANDSCAPE.name()));
        } catch (ClassCastException | IllegalArgumentException e) {
            LOG.warn("Could not parse orientation", e);
        }
        return panelOrientation;
    }

    public void setOrientation(final PanelOrientation panelOrientation) {
        final String key = mContext.getString(R.string.pref_panel_orientation_mode);
        final String validKey = mContext.getString(R.string.pref_panel_orientation_mode_valid);
        final SharedPreferences.Editor editor = mPrefs.edit();
        // Both keys go through one editor, so a single apply commits the orientation and its valid
        // flag together.
        editor.putString(key, panelOrientation.name());
        editor.putBoolean(validKey, true);
        editor.apply();
    }

    public String getLanguage() {
        // Returns "en" until setLanguage stores a value.
        return mPrefs.getString(mContext
                .getString(R.string.pref_panel_localization_language), "en");
    }

    public void setLanguage(final String language) {
        final String key = mContext.getString(R.string.pref_panel_localization_language);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, language);
        editor.apply();
    }

    public boolean useTimeFormat24h() {
        final String key = mContext
                .getString(R.string.pref_panel_localization_time_format_24h);
        return mPrefs.getBoolean(key, true);
    }

    public void setTimeFormat24h(final boolean timeFormat24h) {
        final String key = mContext
                .getString(R.string.pref_panel_localization_time_format_24h);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, timeFormat24h);
        editor.apply();
    }

    public boolean useAnimationStatusChange() {
        final String key = mContext.getString(R.string.pref_use_animation_changes);
        return mPrefs.getBoolean(key, false);
    }

    public void setAnimationStatusChange(boolean useAnimation) {
        final String key = mContext.getString(R.string.pref_use_animation_changes);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, useAnimation);
        editor.apply();
    }

    public void setCustomerCredentials(String username, String password) {
        final SharedPreferences.Editor editor = mPrefs.edit();
        // Null or empty arguments are skipped and leave the stored value unchanged; with both
        // empty, apply writes nothing. resetLogin passes null here for an empty login password.
        if (!TextUtils.isEmpty(username)) {
            editor.putString(mContext.getString(R.string.pref_panel_admin_username), username);
        }
        if (!TextUtils.isEmpty(password)) {
            editor.putString(mContext.getString(R.string.pref_panel_admin_password), password);
        }
        editor.apply();
    }

    /**
     * The stored password is compared as a PasswordHash hash, so setCustomerCredentials must be
     * given a hash, as resetLogin does. Nothing validates while no password is stored.
     */
    public boolean validateCredentials(String username, String password) {
        try {
            // getCustomerUsername falls back to its default, so equals is never called on null,
            // and the password check runs only when the usernames match.
            return getCustomerUsername().equals(username) && PasswordHash
                    .validatePassword(password, getCustomerPassword());
        } catch (final NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOG.error("Could not validate password", e);
            return false;
        }
    }

    public String getCustomerUsername() {
        // Returns this fixed default until setCustomerCredentials stores a username.
        return mPrefs.getString(mContext.getString(R.string.pref_panel_admin_username), "vendoradmin");
    }

    private String getCustomerPassword() {
        String password = mPrefs.getString(mContext.getString(R.string.pref_panel_admin_password), null);

        if (password != null) {
            return password;
        }

        // Until the server or the wizard stores one, no password validates.
        return null;
    }

    public void setSettings(final PanelSettings settings) {
        Gson gson = new Gson();
        final SharedPreferences.Editor editor = mPrefs.edit();
        // The whole PanelSettings object is kept as one JSON string under a single key, so each
        // call replaces every field at once.
        editor.putString(mContext.getString(R.string.pref_panel_settings), gson.toJson(settings));
        editor.apply();
    }


    public PanelSettings getSettings() {
        String key = mContext.getString(R.string.pref_panel_settings);
        String settingsString = mPrefs.getString(key, null);

        // An absent key or any exception while parsing gives a freshly constructed PanelSettings
        // instead of the stored one.
        if (settingsString != null) {
            try {
                return new Gson().fromJson(settingsString, PanelSettings.class);

            } catch (Exception e) {
                LOG.error("Setting parsing error", e);
            }
        }

        return new PanelSettings();
    }

    public String getLoginUserName() {
        final String key = mContext.getString(R.string.pref_panel_login_username);
        // The value holds what setLoginUserName stored through CryptoUtils; an absent key passes
        // "" to decryptString.
        String encrypted = mPrefs.getString(key, "");
        String decrypted;

        try {
            decrypted = CryptoUtils.decryptString(encrypted);
        } catch (CryptoUtils.CryptoUtilsException | UnsupportedEncodingException e) {
            // When decryption throws, the stored string is returned as it is instead of failing
            // the call.
            decrypted = encrypted;
            e.printStackTrace();
        }

        return decrypted;
    }

    public void setLoginUserName(String userName) {

        try {
            // Stores the CryptoUtils form that getLoginUserName decrypts.
            userName = CryptoUtils.encryptString(userName);
        } catch (CryptoUtils.CryptoUtilsException e) {
            e.printStackTrace();
        }
        final String key = mContext.getString(R.string.pref_panel_login_username);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, userName);
        editor.apply();
    }

    public String getLoginPassword() {
        final String key = mContext.getString(R.string.pref_panel_login_password);
        // Same read path as getLoginUserName, applied to the password key.
        String encrypted = mPrefs.getString(key, "");
        String decrypted;

        try {
            decrypted = CryptoUtils.decryptString(encrypted);
        } catch (CryptoUtils.CryptoUtilsException | UnsupportedEncodingException e) {
            decrypted = encrypted;
            e.printStackTrace();
        }

        return decrypted;
    }

    public void setLoginPassword(String password) {

        try {
            // Stores the CryptoUtils form that getLoginPassword decrypts.
            password = CryptoUtils.encryptString(password);
        } catch (CryptoUtils.CryptoUtilsException e) {
            e.printStackTrace();
        }
        final String key = mContext.getString(R.string.pref_panel_login_password);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, password);
        editor.apply();
    }

    /**
     * Both login values are read before they are blanked below; if hashing fails the customer
     * credentials stay unchanged but the login is still cleared. An empty login password (none
     * stored, or reset before) leaves the customer password as it is.
     */
    public void resetLogin() {
        try {
            String password = getLoginPassword();
            // Keep the login as customer credentials, storing only a hash of the password
            setCustomerCredentials(getLoginUserName(), TextUtils.isEmpty(password) ? null : PasswordHash.createHash(password));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOG.error("Could not cache credentials!", e);
        }
        setLoginUserName("");
        setLoginPassword("");
    }

    public boolean useNtpServer() {
        final String key = mContext.getString(R.string.pref_use_ntp_server);
        return mPrefs.getBoolean(key, false);
    }

    public void setUseNtpServer(boolean useNtpServer) {
        final String key = mContext.getString(R.string.pref_use_ntp_server);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, useNtpServer);
        editor.apply();
    }

    public String getNtpServerAddress() {
        final String key = mContext.getString(R.string.pref_ntp_server_address);
        // Returns an empty string until setNtpServerAddress stores an address.
        return mPrefs.getString(key, "");
    }

    public void setNtpServerAddress(String address) {
        final String key = mContext.getString(R.string.pref_ntp_server_address);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, address);
        editor.apply();
    }

    public void resetDevice() {
        // Only delegates to clear, so a device reset wipes the secret, credentials, login,
        // settings and every other value in this file.
        clear();
    }

    public void dumpSettings() {
        // "null" is the text logged when no theme is stored; getServerPort on the next lines can
        // throw if the stored port is not numeric.
        LOG.info("Selected theme: {}", getSelectedTheme("null"));
        LOG.info("Server Host: {}", getServerHost());
        LOG.info("Server Port: {}", getServerPort());
        // The secret itself is never written to the log
        LOG.info("Panel Secret: {}", getSecret() != null ? "***" : null);
    }
}
