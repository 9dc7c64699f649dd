/*
 * Reads and writes app settings in the Context's default SharedPreferences. Each getter supplies a
 * default when its key is unset. Setters commit immediately, which writes synchronously, and they
 * ignore the boolean that reports whether the write succeeded.
 */
package com.rentanex.drivedroid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.rentanex.drivedroid.core.usb.UsbModes;

import java.io.File;

public class Preferences {
	private Context context;
	private SharedPreferences preferences;

	public Preferences(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public File getImageDirectory() {
		// The default is an images folder under the public Downloads directory; a stored setting
		// replaces the whole path.
		File defaultImagesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"images");
		return new File(
				this.preferences.getString("image_directory", defaultImagesPath.getAbsolutePath()));
	}

	public String getUsbSystem() {
		// When unset, the USB system is setprop.
		return this.preferences.getString("usb_system", "setprop");
	}

	public void setUsbSystem(String usbSystem) {
		SharedPreferences.Editor e = this.preferences.edit();
		e.putString("usb_system", usbSystem);
		e.commit();
	}

	public boolean isAutomaticUsbModeEnabled() {
		return this.preferences.getBoolean("auto_switch_usb_mode", true);
	}

	public String getAutomaticUsbMode() {
		return this.preferences.getString("auto_usb_mode", UsbModes.massstorage.toString());
	}

	public void setAutomaticUsbMode(String usbMode) {
		SharedPreferences.Editor e = this.preferences.edit();
		e.putString("auto_usb_mode", usbMode);
		e.commit();
	}
	
	public int getLastVersion() {
		// 0 means no version has been stored yet.
		return preferences.getInt("lastversion", 0);
	}
	
	public void setLastVersion(int newVersion) {
		SharedPreferences.Editor e = this.preferences.edit();
		e.putInt("lastversion", newVersion);
		e.commit();
	}
}
