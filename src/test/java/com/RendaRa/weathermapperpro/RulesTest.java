/*
 * Robolectric tests that drive the main activity through search, place removal, the detail
 * forecast, the weather task and the bottom bar, and that call the cache database and icon
 * renderer directly. Most of the app's work finishes later than the call that starts it, so the
 * tests poll with waitFor instead of asserting at once. Several tests read and write the "date"
 * preference, which the assertions show holds a date followed by "|"-separated "lat^lng^json"
 * forecast entries. Tests that need saved places or preferences set them before launch(); the
 * others launch first.
 */
package com.RendaRa.weathermapperpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.LatLng;

import unnamed.WeatherCacheDatabase;
import unnamed.WeatherImageRenderer;
import unnamed.WeatherListFragment;
import unnamed.WeatherListItem;
import unnamed.WeatherLocation;
import unnamed.WeatherMapFragment;

/** The rules, branches and error paths that the app rests on. */
public class RulesTest extends AppTestBase {
	/**
	 * Formatted once with the default locale, so it matches the date prefix the app writes for
	 * today, e.g. "Jan 5" with no zero padding.
	 */
	private static final String TODAY = new SimpleDateFormat("MMM d").format(new Date());

	/**
	 * Goes through the same static search entry point as the UI, reading whatever text the field
	 * holds.
	 */
	private void search(String text) {
		AutoCompleteTextView field = activity.findViewById(R.id.autocompletetextview);
		field.setText(text);
		MainFragmentsActivity.performSearch(activity);
	}

	@Test
	public void searchMatchesCityInAnyCaseOrCityAndStateExactly() throws Exception {
		launch();
		// Empty text is ignored outright, so no toast is counted.
		search("");
		assertEquals(0, ShadowToast.shownToastCount());

		// With a state given, the match is exact, so the wrong case is not found; this and the
		// next two searches each add one toast, giving 3.
		search("springfield (missouri)");
		assertEquals("City not found, try using the map", ShadowToast.getTextOfLatestToast());
		search("Atlantis");
		search("Springfield (");
		assertEquals(3, ShadowToast.shownToastCount());

		search("Springfield (Missouri)");
		// The row is added later, so the test waits for the count before reading the saved
		// location.
		waitFor(() -> rowCount() == 1);
		assertEquals(37.209, activity.getSavedLocations().get(0).latitude, 0);
		// A city alone matches in any case.
		search("sEATTLE");
		waitFor(() -> rowCount() == 2);
		assertEquals(47.6062, activity.getSavedLocations().get(1).latitude, 0);

		// A picked suggestion is searched as "City (State)".
		search("Portl");
		// onItemClick needs an AdapterView as parent, so a throwaway ListView carries the field's
		// adapter; the index of "Portland (Maine)" in getCityNames is passed as both position and
		// id.
		AutoCompleteTextView field = activity.findViewById(R.id.autocompletetextview);
		ListView suggestions = new ListView(activity);
		suggestions.setAdapter(field.getAdapter());
		int maine = MainFragmentsActivity.getCityNames(activity).indexOf("Portland (Maine)");
		field.getOnItemClickListener().onItemClick(suggestions, null, maine, maine);
		waitFor(() -> rowCount() == 3);
		assertEquals(-70.2568, activity.getSavedLocations().get(2).longitude, 0);
	}

	@Test
	public void removeLocationDropsTheRowAndItsCachedForecastsOnly() throws Exception {
		launch();
		// Passing 0 as the last-updated time; reloadFromDatabase then makes the row saved after
		// launch show up in getSavedLocations.
		savePlace(40.0, -74.0, 0, "A");
		activity.reloadFromDatabase();
		prefs.edit().putString("date", "Dec 1|40.0^-74.0^{a}|40.00005^-74.00005^{b}|40.0^-74.5^{c}|41.0^-75.0^{d}").commit();
		assertTrue(activity.removeLocation(activity.getSavedLocations().get(0)));
		// Entries a and b go, b lying only 0.00005 degrees off on each axis, while c, off by 0.5
		// in longitude, and d stay, so removal matches nearby coordinates rather than the exact
		// text; the date prefix is kept.
		assertEquals("Dec 1|40.0^-74.5^{c}|41.0^-75.0^{d}", prefs.getString("date", null));
		assertEquals(0, rowCount());
	}

	private void openDetail(double lat, double lng) throws InterruptedException {
		activity.showDetailMode(lat, lng);
		waitFor(() -> shownFragment() instanceof DetailedFragment);
	}

	private void waitForForecast() throws InterruptedException {
		waitFor(() -> activity.findViewById(R.id.detailed_forecast_list).getVisibility() == View.VISIBLE);
	}

	@Test
	public void forecastIsWrittenFreshAppendedForTodayAndReadBackFromTheCache() throws Exception {
		savePlace(32.7767, -96.797, 0, "Dallas");
		savePlace(30.2672, -97.7431, 0, "Austin");
		prefs.edit().putString("date", "Jan 1|32.7767^-96.797^{}").commit();
		launch();

		openDetail(32.7767, -96.797);
		waitForForecast();
		String fresh = prefs.getString("date", "");
		assertTrue(fresh.startsWith(TODAY + "|32.7767^-96.797^{\"summary\":"));
		assertFalse(fresh.contains("Jan 1"));

		activity.onBackPressed();
		openDetail(30.2672, -97.7431);
		waitForForecast();
		String appended = prefs.getString("date", "");
		assertTrue(appended.startsWith(fresh + "|30.2672^-97.7431^{"));

		activity.onBackPressed();
		// The first "Clear" summary lies in Dallas's entry, which leads the string, so reopening
		// Dallas can only show "From the cache" if it reads its forecast from this preference.
		prefs.edit().putString("date", appended.replaceFirst("\"summary\":\"Clear\"", "\"summary\":\"From the cache\"")).commit();
		String cached = prefs.getString("date", "");
		openDetail(32.7767, -96.797);
		// Asserted with no waitForForecast, since a cache hit fills the view without a request.
		assertEquals("From the cache", ((TextView) activity.findViewById(R.id.detailed_description)).getText().toString());
		assertEquals(7, ((ListView) activity.findViewById(R.id.detailed_forecast_list)).getAdapter().getCount());
		// Gives any background work time to run before checking that the cached string was not
		// rewritten.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(cached, prefs.getString("date", ""));
	}

	@Test
	public void detailShowsSiUnitsWhenChosen() throws Exception {
		savePlace(32.7767, -96.797, 0, "Dallas");
		prefs.edit().putString("units", "SI").commit();
		launch();
		openDetail(32.7767, -96.797);
		waitForForecast();
		assertTrue(((TextView) activity.findViewById(R.id.detailed_main_temp)).getText().toString().endsWith("°C"));
		assertTrue(((TextView) activity.findViewById(R.id.detailed_wind_speed)).getText().toString().endsWith(" m/s"));
		ListView forecast = activity.findViewById(R.id.detailed_forecast_list);
		// Asks the adapter for the first row directly, with no view to reuse, so its text can be
		// read.
		View row = forecast.getAdapter().getView(0, null, forecast);
		assertTrue(((TextView) row.findViewById(R.id.forecast_listrow_minmax)).getText().toString().endsWith("°C"));
		assertTrue(((TextView) row.findViewById(R.id.forecast_listrow_windspeed)).getText().toString().endsWith(" m/s"));
		// The argument is the forecast path the request should use: the point as LAT,LNG plus
		// units=si.
		assertCachedForecastIs("32.7767,-96.797?units=si");
	}

	@Test
	public void forecastWithNoAnswerOrACutAnswerToastsAndCachesNothing() throws Exception {
		savePlace(32.7767, -96.797, 0, "Dallas");
		// This server stops each answer partway through the body.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			// A length of 0 sends the body chunked with no declared size, so the client cannot
			// tell the body is short until the connection drops.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"daily\":{\n\"summary\":\"Cl".getBytes());
			exchange.getResponseBody().flush();
			throw new IOException("cut");
		});
		cut.start();
		launch();
		for (String url : new String[] {"http://127.0.0.1:1/forecast/", "http://127.0.0.1:" + cut.getAddress().getPort() + "/forecast/"}) {
			// Reset each round so the wait below only sees this round's toast.
			ShadowToast.reset();
			prefs.edit().putString("forecastUrl", url).commit();
			openDetail(32.7767, -96.797);
			waitFor(() -> "A forecast could not be found!".equals(ShadowToast.getTextOfLatestToast()));
			// An empty "date" shows nothing was cached for either failure.
			assertEquals("", prefs.getString("date", ""));
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.detailed_forecast_list).getVisibility());
			activity.onBackPressed();
		}
		cut.stop(0);
	}

	@Test
	public void weatherTaskUpdatesOrInsertsAndDrawsMarkersOnlyForTheMap() throws Exception {
		// An old last-updated time of 120000, so the update below can be seen as a larger value.
		savePlace(42.3601, -71.0589, 120000, "Boston");
		launch();
		WeatherMapFragment mapFragment = (WeatherMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
		WeatherLocation boston = activity.getSavedLocations().get(0);
		// Passing Boston's id makes the task update that row instead of inserting one: the row
		// count stays 1 and the name becomes the coordinates at two decimals.
		new RequestAndReverseGeocodeAsyncTask(MainFragmentsActivity.MODE_LIST, activity, mapFragment, false, false, boston.id)
				.execute(new LatLng(boston.latitude, boston.longitude));
		waitFor(() -> activity.getSavedLocations().get(0).lastUpdated > boston.lastUpdated);
		assertEquals(1, rowCount());
		assertEquals("42.36, -71.06", activity.getSavedLocations().get(0).name);
		assertEquals(1, map().markers.size());

		// Without an id the task inserts a new row and the map gains a marker.
		new RequestAndReverseGeocodeAsyncTask(MainFragmentsActivity.MODE_MAP, activity, mapFragment, true, false)
				.execute(new LatLng(44.9778, -93.265));
		waitFor(() -> rowCount() == 2);
		assertEquals(2, map().markers.size());

		// A weather URL with no server behind it makes the task toast and add neither row nor
		// marker.
		prefs.edit().putString("weatherUrl", "http://127.0.0.1:1/weather").commit();
		new RequestAndReverseGeocodeAsyncTask(MainFragmentsActivity.MODE_MAP, activity, mapFragment, true, false)
				.execute(new LatLng(36.1627, -86.7816));
		waitFor(() -> "A weather report could not be found!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rowCount());
		assertEquals(2, map().markers.size());
	}

	@Test
	public void bottomBarIconShowsPressedOnDownRestoresOnCancelAndSwitchesOnRelease() throws Exception {
		launch();
		ImageView listIcon = activity.findViewById(R.id.main_list_icon);
		// ACTION_DOWN swaps in the black icon to show the press.
		touch(R.id.main_list_icon, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.list_icon_black, shadowOf(listIcon.getDrawable()).getCreatedFromResId());
		touch(R.id.main_list_icon, MotionEvent.ACTION_CANCEL);
		assertEquals(R.drawable.list_icon, shadowOf(listIcon.getDrawable()).getCreatedFromResId());
		// Lets any pending switch run, proving the cancel did not change the shown fragment.
		waitFor(() -> true);
		assertTrue(shownFragment() instanceof WeatherMapFragment);

		// A full tap switches to the list, shows the glow icon and makes main_green_3 visible.
		tap(R.id.main_list_icon);
		assertEquals(R.drawable.list_icon_glow, shadowOf(listIcon.getDrawable()).getCreatedFromResId());
		assertTrue(shownFragment() instanceof WeatherListFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_green_3).getVisibility());
	}

	@Test
	public void cacheDatabaseStoresUpdatesDeletesAndFindsCityNamesByPrefix() {
		WeatherCacheDatabase db = new WeatherCacheDatabase(RuntimeEnvironment.getApplication(), "rules", null, 1);
		// A name given with a doubled apostrophe reads back with one.
		assertTrue(db.insertWeatherEntry(1.5, 2.5, 10, "O''Hare", "{\"cnt\":0}"));
		assertTrue(db.insertWeatherEntry(3.5, 4.5, 20, "B", "{\"cnt\":0}"));
		WeatherLocation first = db.getWeatherEntries().get(0);
		assertEquals("O'Hare", first.name);

		assertTrue(db.updateWeatherEntry(first.id, 30, "C", "{\"cnt\":1}"));
		// Updating an id with no row returns false.
		assertFalse(db.updateWeatherEntry(99, 30, "C", "{}"));
		WeatherLocation updated = db.getWeatherEntries().get(0);
		assertEquals(30, updated.lastUpdated);
		assertEquals(1, updated.forecast.cnt);
		// The update leaves the coordinates as they were.
		assertEquals(1.5, updated.latitude, 0);

		// D shares only its latitude with the updated row, yet survives the delete, leaving B and
		// D.
		assertTrue(db.insertWeatherEntry(1.5, 9.5, 40, "D", "{\"cnt\":0}"));
		assertTrue(db.deleteWeatherEntry(updated));
		assertEquals(2, db.countWeatherEntries());
		assertEquals("B", db.getWeatherEntries().get(0).name);

		for (String city : new String[] {"Boise|Idaho|43.6|-116.2", "Boston|Massachusetts|42.4|-71.1", "bozeman|Montana|45.7|-111.0", "Austin|Texas|30.3|-97.7"}) {
			assertTrue(db.insertCityName(city.split("\\|")));
		}
		// The "bO" prefix matches lowercase "bozeman" and "Boston", so case is ignored; the limit
		// of 2 leaves out Boise, Austin never matches, and each result is the whole pipe-joined
		// record.
		assertEquals(Arrays.asList("bozeman|Montana|45.7|-111.0", "Boston|Massachusetts|42.4|-71.1"), db.findCityNames("bO", 2));
		db.close();
	}

	/**
	 * Builds a list item with one weather entry carrying the given distance and description.
	 */
	private static WeatherListItem item(double distance, String description) {
		WeatherListItem item = new WeatherListItem();
		item.distance = distance;
		item.weather = new WeatherListItem.Weather[] {new WeatherListItem.Weather()};
		item.weather[0].description = description;
		return item;
	}

	@Test
	public void rendererMapsIconsAndCombinesNearbyDescriptions() {
		assertEquals(R.drawable.ic_clear_day, WeatherImageRenderer.getOwmIconRes("01d"));
		assertEquals(R.drawable.ic_snow, WeatherImageRenderer.getOwmIconRes("13n"));
		// An unknown OWM code falls back to the few-clouds day icon, as the unknown forecast icon
		// "tornado" does; the legacy mapping falls back to cloudy.
		assertEquals(R.drawable.ic_few_clouds_day, WeatherImageRenderer.getOwmIconRes("99x"));
		assertEquals(R.drawable.ic_broken_clouds, WeatherImageRenderer.getForecastIconRes("cloudy"));
		assertEquals(R.drawable.ic_few_clouds_night, WeatherImageRenderer.getForecastIconRes("partly-cloudy-night"));
		assertEquals(R.drawable.ic_few_clouds_day, WeatherImageRenderer.getForecastIconRes("tornado"));
		assertEquals(R.drawable.night_cloudy, WeatherImageRenderer.getLegacyIconRes("04n"));
		assertEquals(R.drawable.cloudy, WeatherImageRenderer.getLegacyIconRes("99x"));

		// Descriptions at distances 0 and 5 are joined with " / ", the repeat at 8 is dropped, and
		// "snow" at 40 is left out; an empty array gives an empty string.
		assertEquals("sky is clear / light rain", WeatherImageRenderer.combineDescriptions(new WeatherListItem[] {
				item(0, "sky is clear"), item(5, "light rain"), item(8, "sky is clear"), item(40, "snow")}));
		assertEquals("", WeatherImageRenderer.combineDescriptions(new WeatherListItem[0]));
	}
}
