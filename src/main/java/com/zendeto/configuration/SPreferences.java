/*
 * Wraps one private SharedPreferences file behind typed getters and setters, each bound to a fixed
 * key and a default. It also implements SharedPreferences by delegating to that same file, so
 * generic reads, edits and listeners see exactly what the typed accessors write. The constructor
 * derives an AES key once from the secret and the file name. seal and open use that key so the
 * password is never written in plain text: setPassword stores a Base64 string of IV plus
 * ciphertext, and getPassword reverses it.
 */
package com.zendeto.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings, kept in one private preferences file. Each accessor names its own key; the
 * getters give the default the callers expect while nothing is stored. The SharedPreferences
 * methods reach the same file. The password is stored sealed with AES-GCM under a key derived
 * from the secret.
 */
public class SPreferences implements SharedPreferences {

    /**
     * These strings are the names written to disk. Renaming one leaves values already stored under
     * the old name unreadable through its accessor, and the getter falls back to its default.
     */
    private static final String BD_TOKEN = "bdToken";
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String PREFIX_INDEX = "Prefix_Index";
    private static final String USER_ID = "userId";
    private static final String LAST_LOGIN = "LastLogin";
    private static final String IS_LOGOUT = "IsLogout";
    private static final String IS_SESSION_EXPIRED = "IsSessionExpired";
    private static final String SERVER_NAME = "ServerName";
    private static final String SERVER_URL = "ServerURL";
    private static final String INFO_SERVER_RESPONSE = "InfoServerResponse";
    private static final String IS_LIMIT_LOCATION = "isLimitLocation";
    private static final String IS_CLIENT_ROLE = "isClientRole";
    private static final String LANRATRO_APP_VERSION_CODE = "LanratroAppVersionCode";
    private static final String IS_LANRATRO_APP_MUST_BE_UPDATE = "IsLanratroAppMustBeUpdate";
    private static final String LANRATRO_APP_UPDATE_LINK = "LanratroAppUpdateLink";
    private static final String SOLLATEK_APP_VERSION_CODE = "SollatekAppVersionCode";
    private static final String IS_SOLLATEK_APP_MUST_BE_UPDATE = "IsSollatekAppMustBeUpdate";
    private static final String SOLLATEK_APP_UPDATE_LINK = "SollatekAppUpdateLink";
    private static final String LAST_SENT_ON = "lastSentOn";
    private static final String GATEWAY_MAC_ADDRESS = "GatewayMacAddress";
    private static final String IS_STOP = "IsStop";
    private static final String FACTORY_SETUP_MODULE_ACCESS = "FactorySetupModuleAccess";
    private static final String PROVISION_DEVICE_MODULE_ACCESS = "ProvisionDeviceModuleAccess";
    private static final String DEVICE_DIAGNOSTICS_MODULE_ACCESS = "DeviceDiagnosticsModuleAccess";
    private static final String RUN_AS_SERVICE = "RunAsService";
    private static final String SERVICE_FREQUENCY = "ServiceFrequency";
    private static final String USE_GPS_SERVICE = "UseGPSService";
    private static final String USE_NOTIFICATION_SOUND = "UseNotificationSound";
    private static final String USE_NOTIFICATION_VIBRATION = "UseNotificationVibration";
    private static final String ENABLE_NOTIFICATION = "EnableNotification";
    private static final String REMEMBER_ME = "RememberMe";
    private static final String RUN_CONTINUOUSLY = "RunContinuously";
    private static final String RSSI_RANGE = "RSSIRange";
    private static final String IMAGE_DOWNLOAD_COUNT = "ImageDownloadCount";
    private static final String QA_MODE = "QAMode";
    private static final String PREFIX_USER_NAME = "PrefixUserName";
    private static final String APP_TYPE = "AppType";

    /** Minutes between two runs of the upload service. */
    private static final int DEFAULT_SERVICE_FREQUENCY = 2;
    /** Devices heard weaker than this are skipped as too far away. */
    private static final int DEFAULT_RSSI_RANGE = -100;

    /**
     * GCM both encrypts and authenticates, so a changed or foreign value fails to open instead of
     * decrypting to garbage. The 12-byte IV is the usual nonce size for GCM, and every seal and
     * open call uses a 128-bit tag.
     */
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    /**
     * Every read and write in the class goes through this one file, including the ones made
     * through the SharedPreferences methods.
     */
    private final SharedPreferences preferences;
    /**
     * Built once in the constructor and shared by seal and open; it is never stored.
     */
    private final SecretKeySpec key;

    /**
     * secret is the pass phrase of the password's key, salted with fileName; fileName is the
     * preferences file.
     */
    public SPreferences(Context context, String secret, String fileName) {
        // MODE_PRIVATE limits the file to this app's user id.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            // The salt is the UTF-8 bytes of fileName, with 10000 iterations and 256 bits of
            // output, which gives an AES-256 key. The same secret and file name always yield the
            // same key, so a password sealed in an earlier run opens again. Changing the secret,
            // the file name or these numbers makes every stored password open as "".
            PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), fileName.getBytes(StandardCharsets.UTF_8), 10000, 256);
            key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            // A missing PBKDF2 or AES provider makes construction fail outright rather than leave
            // the object with no key.
            throw new IllegalStateException(e);
        }
    }

    /** A fresh IV, then the sealed text, in Base64. */
    private String seal(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call keeps a GCM nonce from ever repeating under this fixed
            // key. It also means sealing the same password twice stores two different strings.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            // The output is the ciphertext followed by the 16-byte tag. For example, a 5-byte
            // password gives 21 bytes, plus 12 for the IV makes 33, which Base64 turns into 44
            // characters.
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is IV first, then ciphertext and tag. open depends on this order and on
            // the IV length. NO_WRAP keeps the value on one line.
            return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value that seal stored; "" when nothing is stored or it does not open under this key. */
    private String open(String stored) {
        try {
            // Malformed Base64, or data too short to hold the IV, raises IllegalArgumentException
            // here or when the spec is built. That is why that exception is caught together with
            // the crypto ones.
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // The tag is checked over everything after the IV. A value sealed under another key or
            // edited on disk fails that check with a GeneralSecurityException and comes back as
            // "".
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    public String getBdToken(Context context) { return getString(BD_TOKEN, ""); }
    /**
     * apply() updates the in-memory copy at once, so the next getter sees the value, and writes to
     * disk in the background without reporting failure.
     */
    public void setBdToken(Context context, String value) { edit().putString(BD_TOKEN, value).apply(); }

    public String getUserName(Context context) { return getString(USER_NAME, ""); }
    public void setUserName(Context context, String value) { edit().putString(USER_NAME, value).apply(); }

    /**
     * Callers get "" both when no password is stored and when the stored one cannot be opened, and
     * cannot tell these two cases apart.
     */
    public String getPassword(Context context) { return open(getString(PASSWORD, "")); }
    /**
     * Only the sealed Base64 string reaches the file.
     */
    public void setPassword(Context context, String value) { edit().putString(PASSWORD, seal(value)).apply(); }

    public int getPrefix_Index(Context context) { return getInt(PREFIX_INDEX, 0); }
    public void setPrefix_Index(Context context, int value) { edit().putInt(PREFIX_INDEX, value).apply(); }

    /**
     * When unset this returns 0, boxed as an Integer.
     */
    public Integer getUserId(Context context) { return getInt(USER_ID, 0); }
    public void setUserId(Context context, Integer value) { edit().putInt(USER_ID, value).apply(); }

    /** Time of the last login in milliseconds; 0 before the first one. */
    public long getLastLogin(Context context) { return getLong(LAST_LOGIN, 0); }
    /**
     * The current clock time is stored rather than a value from the caller, so calling this marks
     * the login as now.
     */
    public void setLastLogin(Context context) { edit().putLong(LAST_LOGIN, System.currentTimeMillis()).apply(); }

    public boolean getIsLogout(Context context) { return getBoolean(IS_LOGOUT, false); }
    public void setIsLogout(Context context, boolean value) { edit().putBoolean(IS_LOGOUT, value).apply(); }

    public void setIsSessionExpired(Context context, boolean value) { edit().putBoolean(IS_SESSION_EXPIRED, value).apply(); }

    /** Forgets the session: token, password and the login time. */
    public void logoutUser(Context context) {
        // All four changes go through one editor, so they land together. The user name,
        // remember-me flag and the other settings are left in place.
        edit().remove(BD_TOKEN).remove(PASSWORD).remove(LAST_LOGIN).putBoolean(IS_LOGOUT, true).apply();
    }

    public String getServerName(Context context) { return getString(SERVER_NAME, ""); }
    public void setServerName(Context context, String value) { edit().putString(SERVER_NAME, value).apply(); }

    /**
     * The URL is kept only as a string; nothing here checks its form.
     */
    public void setServerURL(Context context, String value) { edit().putString(SERVER_URL, value).apply(); }

    public String getInfoServerResponse(Context context) { return getString(INFO_SERVER_RESPONSE, ""); }
    /**
     * The reply is stored as the raw string given and is not parsed here.
     */
    public void setInfoServerResponse(Context context, String value) { edit().putString(INFO_SERVER_RESPONSE, value).apply(); }

    public boolean getIsLimitLocation(Context context) { return getBoolean(IS_LIMIT_LOCATION, false); }
    public void setIsLimitLocation(Context context, boolean value) { edit().putBoolean(IS_LIMIT_LOCATION, value).apply(); }

    public boolean getIsClientRole(Context context) { return getBoolean(IS_CLIENT_ROLE, false); }
    public void setIsClientRole(Context context, boolean value) { edit().putBoolean(IS_CLIENT_ROLE, value).apply(); }

    /**
     * The update settings come in groups of three keys per app: a version code, a must-update flag
     * and a link. Each group is written whole by its caller.
     */
    public int getLanratroAppVersionCode(Context context) { return getInt(LANRATRO_APP_VERSION_CODE, 0); }
    public void setLanratroAppVersionCode(Context context, int value) { edit().putInt(LANRATRO_APP_VERSION_CODE, value).apply(); }

    public boolean getIsLanratroAppMustBeUpdate(Context context) { return getBoolean(IS_LANRATRO_APP_MUST_BE_UPDATE, false); }
    public void setIsLanratroAppMustBeUpdate(Context context, boolean value) { edit().putBoolean(IS_LANRATRO_APP_MUST_BE_UPDATE, value).apply(); }

    public String getLanratroAppUpdateLink(Context context) { return getString(LANRATRO_APP_UPDATE_LINK, ""); }
    public void setLanratroAppUpdateLink(Context context, String value) { edit().putString(LANRATRO_APP_UPDATE_LINK, value).apply(); }

    public void setSollatekAppVersionCode(Context context, int value) { edit().putInt(SOLLATEK_APP_VERSION_CODE, value).apply(); }
    public void setIsSollatekAppMustBeUpdate(Context context, boolean value) { edit().putBoolean(IS_SOLLATEK_APP_MUST_BE_UPDATE, value).apply(); }
    public void setSollatekAppUpdateLink(Context context, String value) { edit().putString(SOLLATEK_APP_UPDATE_LINK, value).apply(); }

    /**
     * The time is kept as a string in whatever format the caller writes; "" means it was never
     * set.
     */
    public String getLastSentOn(Context context) { return getString(LAST_SENT_ON, ""); }
    public void setLastSentOn(Context context, String value) { edit().putString(LAST_SENT_ON, value).apply(); }

    public String getGatewayMacAddress(Context context) { return getString(GATEWAY_MAC_ADDRESS, ""); }
    public void setGatewayMacAddress(Context context, String value) { edit().putString(GATEWAY_MAC_ADDRESS, value).apply(); }

    public boolean getIsStop(Context context) { return getBoolean(IS_STOP, false); }
    public void setIsStop(Context context, boolean value) { edit().putBoolean(IS_STOP, value).apply(); }

    public void setFactorySetupModuleAccess(Context context, boolean value) { edit().putBoolean(FACTORY_SETUP_MODULE_ACCESS, value).apply(); }
    public void setProvisionDeviceModuleAccess(Context context, boolean value) { edit().putBoolean(PROVISION_DEVICE_MODULE_ACCESS, value).apply(); }
    public void setDeviceDiagnosticsModuleAccess(Context context, boolean value) { edit().putBoolean(DEVICE_DIAGNOSTICS_MODULE_ACCESS, value).apply(); }

    public boolean getRunAsService(Context context) { return getBoolean(RUN_AS_SERVICE, false); }
    public void setRunAsService(Context context, boolean value) { edit().putBoolean(RUN_AS_SERVICE, value).apply(); }

    /** Minutes between two upload runs. */
    public Integer getServiceFrequency(Context context) { return getInt(SERVICE_FREQUENCY, DEFAULT_SERVICE_FREQUENCY); }
    /**
     * The value is stored as given, with no lower bound applied here.
     */
    public void setServiceFrequency(Context context, int value) { edit().putInt(SERVICE_FREQUENCY, value).apply(); }

    public boolean getUseGPSService(Context context) { return getBoolean(USE_GPS_SERVICE, false); }
    public void setUseGPSService(Context context, boolean value) { edit().putBoolean(USE_GPS_SERVICE, value).apply(); }

    public boolean getUseNotificationSound(Context context) { return getBoolean(USE_NOTIFICATION_SOUND, false); }
    public void setUseNotificationSound(Context context, boolean value) { edit().putBoolean(USE_NOTIFICATION_SOUND, value).apply(); }

    public boolean getUseNotificationVibration(Context context) { return getBoolean(USE_NOTIFICATION_VIBRATION, false); }
    public void setUseNotificationVibration(Context context, boolean value) { edit().putBoolean(USE_NOTIFICATION_VIBRATION, value).apply(); }

    /**
     * This flag defaults to true, so notifications are on until the user turns them off; the other
     * feature flags here default to false.
     */
    public boolean getEnableNotification(Context context) { return getBoolean(ENABLE_NOTIFICATION, true); }
    public void setEnableNotification(Context context, boolean value) { edit().putBoolean(ENABLE_NOTIFICATION, value).apply(); }

    public boolean getRememberMe(Context context) { return getBoolean(REMEMBER_ME, false); }
    public void setRememberMe(Context context, boolean value) { edit().putBoolean(REMEMBER_ME, value).apply(); }

    public boolean getRunContinuously(Context context) { return getBoolean(RUN_CONTINUOUSLY, false); }

    /**
     * When nothing is stored, DEFAULT_RSSI_RANGE applies.
     */
    public int getRSSIRange(Context context) { return getInt(RSSI_RANGE, DEFAULT_RSSI_RANGE); }

    public int getImageDownloadCount(Context context) { return getInt(IMAGE_DOWNLOAD_COUNT, 0); }

    public boolean getQAMode(Context context) { return getBoolean(QA_MODE, false); }

    public String getPrefixUserName(Context context) { return getString(PREFIX_USER_NAME, ""); }

    public void setAppType(Context context, String value) { edit().putString(APP_TYPE, value).apply(); }

    /**
     * This returns every stored entry as it sits in the file, including the password in its sealed
     * Base64 form, not the opened text.
     */
    @Override
    public Map<String, ?> getAll() { return preferences.getAll(); }

    @Override
    public String getString(String key, String defValue) { return preferences.getString(key, defValue); }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) { return preferences.getStringSet(key, defValues); }

    @Override
    public int getInt(String key, int defValue) { return preferences.getInt(key, defValue); }

    @Override
    public long getLong(String key, long defValue) { return preferences.getLong(key, defValue); }

    @Override
    public float getFloat(String key, float defValue) { return preferences.getFloat(key, defValue); }

    @Override
    public boolean getBoolean(String key, boolean defValue) { return preferences.getBoolean(key, defValue); }

    @Override
    public boolean contains(String key) { return preferences.contains(key); }

    /**
     * Each call returns a new Editor for the shared file, and changes only take effect on that
     * editor's apply or commit. The typed setters each open and apply their own.
     */
    @Override
    public Editor edit() { return preferences.edit(); }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Because the setters write to this same file, their changes reach listeners registered
        // here too.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
