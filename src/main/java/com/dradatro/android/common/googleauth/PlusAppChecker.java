/*
 * Reports whether the package com.google.android.apps.plus is installed by asking PackageManager
 * for its info, and treats NameNotFoundException as not installed.
 */
package com.dradatro.android.common.googleauth;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PlusAppChecker {

	public static boolean isPlusInstalled(final Context context) {
		final PackageManager mgr = context.getPackageManager();
		try {
			mgr.getPackageInfo("com.google.android.apps.plus", 0x00000080);
			return true;
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
