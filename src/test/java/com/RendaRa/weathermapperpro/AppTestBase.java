/*
 * Base class for the Robolectric tests. Before each test it starts the weather service object and
 * stores its two URLs under "weatherUrl" and "forecastUrl", so the app's requests reach it. After
 * each test it tears down any launched activity and stops the service. The helpers launch the
 * activity and wait for the city import, poll the main looper until a condition holds, and seed
 * WeatherCache rows. They also read the cached forecast from the "date" preference and reach the
 * map, the shown fragment and the latest dialog.
 */
package com.RendaRa.weathermapperpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import unnamed.DailyForecastResponse;
import unnamed.ForecastResponse;
import unnamed.MapEventHost;
import unnamed.WeatherCacheDatabase;
import unnamed.WeatherMapFragment;
import weatherstub.WeatherServiceStandIn;

/** Runs the app under Robolectric with both weather services pointed at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected WeatherServiceStandIn service;
	protected SharedPreferences prefs;
	protected ActivityController<MainFragmentsActivity> controller;
	protected MainFragmentsActivity activity;

	@Before
	public void pointAtStandIn() throws IOException {
		service = new WeatherServiceStandIn();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Written before any launch so the app reads these URLs from its first request on.
		prefs.edit().putString("weatherUrl", service.weatherUrl()).putString("forecastUrl", service.forecastUrl()).commit();
	}

	@After
	public void closeActivity() {
		// Null when the test never launched, or when the test cleared it after tearing the
		// activity down itself.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		service.stop();
	}

	/** Launches MainFragmentsActivity and waits until the city import is done. */
	protected MainFragmentsActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(MainFragmentsActivity.class).setup();
		activity = controller.get();
		// Returns only once no ProgressDialog is showing, which marks the end of the city import.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return activity;
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about ten seconds, and idles the main looper on
		// each pass so posted work such as onPostExecute can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle runs before the check; waitFor(() -> true) therefore only drains the looper
		// once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Stores a place with the stand-in's current weather, updated ageMillis ago. */
	protected void savePlace(double lat, double lng, long ageMillis, String title) throws IOException {
		// Uses the same query the app builds, so the seeded JSON has the shape of a real answer.
		String json = fetch(service.weatherUrl() + "?lat=" + lat + "&lon=" + lng + "&cnt=3");
		WeatherCacheDatabase db = MainFragmentsActivity.database;
		// Before launch a separate WeatherCacheDatabase is opened and closed around the insert;
		// after launch the activity's database is used.
		if (activity == null) {
			db = new WeatherCacheDatabase(RuntimeEnvironment.getApplication(), "WeatherMapper", null, 1);
		}
		// The timestamp is set back by ageMillis, so 600000 seeds a row that is ten minutes old.
		db.insertWeatherEntry(lat, lng, System.currentTimeMillis() - ageMillis, title, json);
		if (activity == null) {
			db.close();
		}
	}

	protected static String fetch(String url) throws IOException {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Asserts that the first forecast cached for the day is the stand-in's answer to that request. */
	protected void assertCachedForecastIs(String request) throws IOException {
		// The "date" value is split on "^", and index 2 is read as the JSON of the first cached
		// place. Only the first day's maximum temperature and wind bearing are compared, with zero
		// tolerance.
		DailyForecastResponse stored = new Gson().fromJson(prefs.getString("date", "").split("\\^")[2], DailyForecastResponse.class);
		ForecastResponse expected = new Gson().fromJson(fetch(service.forecastUrl() + request), ForecastResponse.class);
		assertEquals(expected.daily.data[0].temperatureMax, stored.data[0].temperatureMax, 0);
		assertEquals(expected.daily.data[0].windBearing, stored.data[0].windBearing, 0);
	}

	protected long rowCount() {
		return MainFragmentsActivity.database.countWeatherEntries();
	}

	protected MapEventHost map() {
		return ((WeatherMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map")).getMap();
	}

	protected Object shownFragment() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	protected void touch(int viewId, int action) {
		View view = activity.findViewById(viewId);
		// The event goes straight to the view's touch handling rather than through performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** A bottom-bar icon's press and release. */
	protected void tap(int viewId) {
		touch(viewId, MotionEvent.ACTION_DOWN);
		touch(viewId, MotionEvent.ACTION_UP);
		// The idle lets fragment transactions settle before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
