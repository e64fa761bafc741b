/*
 * Keeps one QQ Connect instance for the whole app. getTencent returns null until init has run, and
 * calling init again replaces the instance. isQQInstalled does not use the instance; it asks the
 * package manager directly.
 */
package com.belvolix.pdfreader.login.qq;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tauth.Tencent;

/**
 * Holds the app's QQ Connect instance, made in MyApplication.
 */
public class TencentAuthManager {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private Tencent tencent;

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
	 * initialisation makes that thread safe.
	 */
	private static class SingletonHolder {
		private static final TencentAuthManager instance = new TencentAuthManager();
	}

	private TencentAuthManager() {
	}

	public static TencentAuthManager getInstance() {
		return SingletonHolder.instance;
	}

	public void init(Context context, String appId) {
		// The application context is passed so the instance does not hold on to the caller's
		// activity.
		tencent = Tencent.createInstance(appId, context.getApplicationContext());
	}

	public Tencent getTencent() {
		return tencent;
	}

	public boolean isQQInstalled(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is how
			// a missing QQ is detected.
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
