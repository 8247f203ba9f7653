/*
 * Settings screen built from R.xml.preferences. onCreate checks by reflection whether
 * getFragmentManager exists. If it does, the screen shows PF, which loads the same resource in a
 * PreferenceFragment; otherwise the preferences are added to this activity directly. onStart and
 * onStop report the activity to the object returned by ActivityTracker.getInstance().
 */
package com.RendaRa.weathermapperpro;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import unnamed.ActivityTracker;

public class QuickPrefsActivity extends PreferenceActivity {
	private SharedPreferences prefs;
	/**
	 * Static so that the static nested PF can load the same resource.
	 */
	private static int preferencesRes = R.xml.preferences;

	@TargetApi(11)
	public static class PF extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(preferencesRes);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Use the fragment API when the platform provides getFragmentManager
		try {
			// getMethod also finds inherited public methods, so the check passes wherever the
			// Activity class defines getFragmentManager.
			this.getClass().getMethod("getFragmentManager");
			showFragment();
		} catch (NoSuchMethodException e) {
			initPreferences();
		}
	}

	protected void initPreferences() {
		addPreferencesFromResource(preferencesRes);

		// Only assigned on the path without fragments.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@TargetApi(11)
	protected void showFragment() {
		// Replacing android.R.id.content puts the fragment in place of the activity's whole
		// content view.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PF()).commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.getInstance().activityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		ActivityTracker.getInstance().activityStart(this);
	}
}
