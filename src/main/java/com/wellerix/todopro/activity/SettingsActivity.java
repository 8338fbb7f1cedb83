package com.wellerix.todopro.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;

public class SettingsActivity extends PreferenceActivity {
	@Override
	public void onStart() {
		TodoProApp.onStartActivity();
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		TodoProApp.onStopActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Title and theme are set before super.onCreate so the theme is in place when the window
		// is built.
		this.setTitle(R.string.preferences);
		this.setTheme(android.R.style.Theme_Black);

		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_settings);
	}
}
