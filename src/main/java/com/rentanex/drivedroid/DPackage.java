/*
 * Looks up this application's own package info once, at construction, and exposes its version code
 * and a version name in which the first "SNAPSHOT" is replaced by a fixed string.
 */
package com.rentanex.drivedroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DPackage {
	private PackageInfo packageInfo;

	public DPackage(Context context) {
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			DLog.error("Package name not found?!", e);
		}
	}


	public final int getVersionCode() {
		return this.packageInfo.versionCode;
	}

	public final String getVersionName() {
		return this.packageInfo.versionName.replaceFirst("SNAPSHOT", "d2ba1fc");
	}

}
