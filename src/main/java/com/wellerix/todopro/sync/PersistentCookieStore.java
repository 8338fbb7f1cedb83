package com.wellerix.todopro.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The server session's cookies, kept in the preferences so that a session outlives the process. */
public class PersistentCookieStore extends BasicCookieStore {

	private static final String COOKIES = "cookies";
	private final SharedPreferences prefs;

	@SuppressWarnings("unchecked")
	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences("TDOCookieStore", Context.MODE_PRIVATE);
		String saved = prefs.getString(COOKIES, null);
		if (saved != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
				for (Cookie cookie : (List<Cookie>) in.readObject())
					super.addCookie(cookie);
			} catch (Exception e) {
				prefs.edit().remove(COOKIES).apply();
			}
		}
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		super.addCookie(cookie);
		save();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = super.clearExpired(date);
		if (removed)
			save();
		return removed;
	}

	@Override
	public synchronized void clear() {
		super.clear();
		prefs.edit().remove(COOKIES).apply();
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new ArrayList<Cookie>(getCookies()));
			out.close();
			prefs.edit().putString(COOKIES, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
		} catch (Exception e) {
			// a cookie that can't be serialized stays in memory only
		}
	}
}
