/*
 * Static helpers around the package manager: read this app's own PackageInfo, test whether a
 * package name is known to the system, and open the system uninstall screen for a package.
 */
package com.branofen.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {
	/**
	 * Throws on construction so the class is used only through its static methods.
	 */
	private AppUtils () {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * 版本信息
	 * 
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		 
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch(PackageManager.NameNotFoundException e) {
			// On NameNotFoundException the exception is printed and null is returned, so callers
			// must handle a null PackageInfo.
			e.printStackTrace();
		}
		return pi;
	}
	 
	/**
	 * 是否安装了app
	 * 
	 */
	public static boolean isAppExist(Context context, String pk) {
		boolean result = true;
		try {
			// Only NameNotFoundException turns the result to false; the lookup succeeding in any
			// form leaves it true.
			context.getPackageManager().getApplicationInfo(pk,
					PackageManager.GET_UNINSTALLED_PACKAGES);

		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}
 
	/**
	 * 卸载这个app
	 */
	public static void uninstall(Context context, String pk) {
		// A null package name does nothing; any other name starts an ACTION_DELETE activity with a
		// "package:" uri.
		if (pk != null) {
			Uri uri = Uri.fromParts("package", pk, null);
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			context.startActivity(intent);
		}
	}
}
