package com.wellerix.todopro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellerix.todopro.TodoProApp;

import java.util.UUID;

/** What the sync server is told about this device and app. */
public final class APSysInfo {

	private APSysInfo() {
	}

	/** A random id made once per install and kept in the preferences. */
	public static synchronized String deviceUUID() {
		SharedPreferences prefs = TodoProApp.getContext().getSharedPreferences("APSysInfo", Context.MODE_PRIVATE);
		String id = prefs.getString("DeviceUUID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("DeviceUUID", id).commit();
		}
		return id;
	}

	public static String deviceModel() {
		return Build.MODEL;
	}

	public static String osVersionString() {
		return Build.VERSION.RELEASE;
	}

	public static String syncAppIdentifier() {
		return TodoProApp.getContext().getPackageName();
	}

	public static String appVersion() {
		Context context = TodoProApp.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
