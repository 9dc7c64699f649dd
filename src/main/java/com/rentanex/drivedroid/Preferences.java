/*
 * Wraps the app's default SharedPreferences with typed getters and setters, each bound to one key.
 * Each getter has a default that is used while its key is unset. Each setter edits a single key
 * and saves with commit, which writes synchronously before returning.
 */
package com.rentanex.drivedroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.rentanex.drivedroid.usb.UsbModes;

import java.io.File;

public class Preferences {
    private SharedPreferences prefs;

    public Preferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Defaults to an images folder inside the public Downloads directory. A stored path is
     * returned as given, with no check that it exists.
     */
    public final File getImageDirectory() {
        String defaultLocation = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "images").getAbsolutePath();
        String filename = this.prefs.getString("image_directory", defaultLocation);
        return new File(filename);
    }

    public final String getUsbSystem() {
        // Defaults to "setprop" when no USB system has been stored.
        return this.prefs.getString("usb_system", "setprop");
    }

    public final void setUsbSystem(String method) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("usb_system", method);
        // commit blocks until the write finishes, and its boolean result is ignored.
        edit.commit();
    }

    public final boolean isAutoSwitchUsbMode() {
        return this.prefs.getBoolean("auto_switch_usb_mode", true);
    }

    public final String getAutoUsbMode() {
        // Defaults to the string form of UsbModes.massStorage; setAutoUsbMode stores whatever
        // string it is given.
        return this.prefs.getString("auto_usb_mode", UsbModes.massStorage.toString());
    }

    public final void setAutoUsbMode(String mode) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("auto_usb_mode", mode);
        edit.commit();
    }

    public final int getLastVersion() {
        // Returns 0 when nothing has been stored yet.
        return this.prefs.getInt("lastversion", 0);
    }

    public final void setLastVersion(int number) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("lastversion", number);
        edit.commit();
    }

    public final boolean isAutoIsohybrid() {
        return this.prefs.getBoolean("auto_isohybrid", true);
    }

    public final boolean isHardcodedCdrom() {
        return this.prefs.getBoolean("hardcoded_cdrom", false);
    }

    public final void setHardcodedCdrom(boolean value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("hardcoded_cdrom", value);
        edit.commit();
    }

    public final boolean isCdromSwitching() {
        return this.prefs.getBoolean("cdrom_switching", false);
    }

    public final void setCdromSwitching(boolean enabled) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("cdrom_switching", enabled);
        edit.commit();
    }

    public final boolean isKeepWakelock() {
        return this.prefs.getBoolean("keep_wakelock", false);
    }
}
