/*
 * End-to-end tests that drive MainFragmentsActivity through its views, listeners and menu. They
 * check database rows, saved locations, map markers and camera, preferences, dialogs, toasts and
 * started intents. When a test needs places, it seeds them with savePlace before launch, and it
 * uses waitFor so background requests can finish.
 */
package com.RendaRa.weathermapperpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.LatLng;

import unnamed.ActivityTracker;
import unnamed.WeatherListFragment;
import unnamed.WeatherLocation;
import unnamed.WeatherMapFragment;

/** One test for each thing the app does, each run from MainFragmentsActivity as the app starts it. */
public class MainFragmentsActivityTest extends AppTestBase {

	@Test
	public void startOpensMapWithSavedMarkersImportsCitiesAndShowsIntroOnce() throws Exception {
		// New York is seeded fresh and Buffalo ten minutes old (600000 ms), so only Buffalo is
		// requested again at start.
		savePlace(40.7128, -74.006, 0, "New York");
		savePlace(42.8864, -78.8784, 600000, "Buffalo");
		launch();
		// A place older than five minutes is requested again before its marker is drawn.
		waitFor(() -> map().markers.size() == 2);
		// Index 1 is Buffalo; a timestamp newer than ten minutes ago shows that the new answer was
		// stored.
		assertTrue(activity.getSavedLocations().get(1).lastUpdated > System.currentTimeMillis() - 600000);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("map") instanceof WeatherMapFragment);
		// Map mode lights only the first of the four green indicators.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_green_1).getVisibility());
		for (int id : new int[] {R.id.main_green_2, R.id.main_green_3, R.id.main_green_4}) {
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(40.7128, map().markers.get(0).getPosition().latitude, 0);
		// The import stores 50 city names.
		assertEquals(50, MainFragmentsActivity.database.countCityNames());

		// The intro dialog shows on the first start, and its detail button closes it.
		AlertDialog intro = (AlertDialog) latestDialog();
		assertTrue(intro.isShowing());
		intro.findViewById(R.id.marker_popup_detailed).performClick();
		assertFalse(intro.isShowing());

		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainFragmentsActivity.class).setup();
		activity = controller.get();
		// On the second start the latest dialog is the import's progress dialog, not the intro.
		assertTrue(latestDialog() instanceof android.app.ProgressDialog);
		// Leaving the screen during the import leaves the database open under it.
		controller.pause();
		waitFor(() -> !latestDialog().isShowing());
		// The count stays at 50 after the import finishes on a paused activity.
		assertEquals(50, MainFragmentsActivity.database.countCityNames());
		controller.resume();
	}

	@Test
	public void armedMapTapAddsPlaceWithWeatherAndMarker() throws Exception {
		launch();
		// Arms location picking: a hint toast shows and the fourth green indicator lights.
		activity.findViewById(R.id.main_new_loc_icon).performClick();
		assertEquals("Click anywhere on the map to add a weather location!", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_green_4).getVisibility());

		// Calls the map's pick listener directly, as a tap on the map would.
		map().locationPickListener.onLocationPicked(new LatLng(47.6062, -122.3321));
		waitFor(() -> rowCount() == 1);
		WeatherLocation place = activity.getSavedLocations().get(0);
		// The expected name is the coordinate title, 47.6062 and -122.3321 rounded to 47.61 and
		// -122.33.
		assertEquals("47.61, -122.33", place.name);
		// Temperatures are in Kelvin, so a value above 200 shows that a real reading was parsed.
		assertTrue(place.forecast.list[0].main.temp > 200);
		assertEquals(1, map().markers.size());
		assertEquals(-122.3321, map().markers.get(0).getPosition().longitude, 0);
		assertNotNull(map().markers.get(0).icon);

		// Two clicks arm picking and then disarm it; the cancel toast and the hidden indicator
		// confirm the disarm.
		activity.findViewById(R.id.main_new_loc_icon).performClick();
		activity.findViewById(R.id.main_new_loc_icon).performClick();
		assertEquals("Adding new location canceled! Click again if you want to add a location.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_green_4).getVisibility());
		// A pick while disarmed must add no row. The sleep and the idle give any stray request
		// time to land before the count is checked.
		map().locationPickListener.onLocationPicked(new LatLng(10, 10));
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(1, rowCount());
	}

	@Test
	public void citySearchSuggestsAndAddsTheFoundCity() throws Exception {
		launch();
		AutoCompleteTextView field = activity.findViewById(R.id.autocompletetextview);
		// The search button swaps the logo for the search field.
		activity.findViewById(R.id.main_searchButton).performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_logo).getVisibility());

		// Entries have the form City|State|lat|lng with underscores in the state, and are shown as
		// "City (State)"; "char" matches three cities.
		field.setText("char");
		assertEquals("Charlotte (North Carolina)", MainFragmentsActivity.getCityNames(activity).get(0));
		assertTrue(MainFragmentsActivity.getCityNames(activity).containsAll(Arrays.asList("Charleston (West Virginia)", "Charleston (South Carolina)")));
		assertTrue(MainFragmentsActivity.getCityEntries(activity).contains("Charleston|West_Virginia|38.3498|-81.6326"));
		assertEquals(3, field.getAdapter().getCount());

		// Choosing a suggestion and pressing Done adds that city at its entry's coordinates, moves
		// the camera there at zoom 5 and hides the field.
		field.setText("Charleston (West Virginia)");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> rowCount() == 1);
		assertEquals(38.3498, activity.getSavedLocations().get(0).latitude, 0);
		assertEquals(-81.6326, map().camera.target.longitude, 0);
		assertEquals(5f, map().camera.zoom, 0);
		assertEquals(View.GONE, field.getVisibility());
		assertEquals(1, map().markers.size());
	}

	@Test
	public void refreshRequestsOnlyPlacesOlderThanAMinute() throws Exception {
		// Both places share latitude 39.7392; Wilmington is fresh and Denver is two minutes old
		// (120000 ms).
		savePlace(39.7392, -75.5, 0, "Wilmington");
		savePlace(39.7392, -104.9903, 120000, "Denver");
		launch();
		long freshTime = activity.getSavedLocations().get(0).lastUpdated;
		long oldTime = activity.getSavedLocations().get(1).lastUpdated;

		activity.findViewById(R.id.main_refreshButton).performClick();
		// The refresh button is animated while the requests run.
		assertNotNull(activity.findViewById(R.id.main_refreshButton).getAnimation());
		waitFor(() -> activity.getSavedLocations().get(1).lastUpdated > oldTime);
		// The fresh place keeps its timestamp and no row is added.
		assertEquals(freshTime, activity.getSavedLocations().get(0).lastUpdated);
		assertEquals(2, rowCount());
		// Only the refreshed place's marker is replaced, even where both share a latitude.
		assertEquals(Arrays.asList(-75.5, -104.9903), map().markers.stream().map(m -> m.getPosition().longitude).toList());
	}

	@Test
	public void markerPopupCancelsDeletesAndOpensDetail() throws Exception {
		savePlace(41.8781, -87.6298, 0, "Chicago");
		savePlace(29.7604, -95.3698, 0, "Houston");
		launch();
		// Seeds the forecast cache with two places, each written as lat^lng^json and separated by
		// "|" after the day.
		prefs.edit().putString("date", "Jan 1|41.8781^-87.6298^{}|29.7604^-95.3698^{}").commit();

		map().markerClickListener.onMarkerClick(map().markers.get(0));
		AlertDialog popup = (AlertDialog) latestDialog();
		// Cancel closes the popup and keeps both rows.
		popup.findViewById(R.id.marker_popup_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(2, rowCount());

		map().markerClickListener.onMarkerClick(map().markers.get(0));
		// Delete removes the row, its marker and that place's part of the cache string.
		latestDialog().findViewById(R.id.marker_popup_delete).performClick();
		assertEquals(1, rowCount());
		assertEquals("Houston", activity.getSavedLocations().get(0).name);
		assertEquals(1, map().markers.size());
		assertEquals("Jan 1|29.7604^-95.3698^{}", prefs.getString("date", null));

		map().markerClickListener.onMarkerClick(map().markers.get(0));
		// The detail button opens DetailedFragment for Houston, which fetches its forecast and
		// replaces the empty {} for that place in the cache.
		latestDialog().findViewById(R.id.marker_popup_detailed).performClick();
		waitFor(() -> shownFragment() instanceof DetailedFragment);
		assertEquals("Houston", ((TextView) activity.findViewById(R.id.detailed_city)).getText().toString());
		waitFor(() -> prefs.getString("date", "").contains("|29.7604^-95.3698^{\"summary"));
		assertCachedForecastIs("29.7604,-95.3698");
	}

	@Test
	public void listModeShowsEachPlaceAndItsButtonsDeleteOrOpenDetail() throws Exception {
		savePlace(41.8781, -87.6298, 0, "Chicago");
		savePlace(29.7604, -95.3698, 0, "Houston");
		launch();
		tap(R.id.main_list_icon);
		assertTrue(shownFragment() instanceof WeatherListFragment);
		ListView list = activity.findViewById(R.id.weatherlist);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Chicago", ((TextView) row.findViewById(R.id.listrow_city)).getText().toString());
		WeatherLocation chicago = activity.getSavedLocations().get(0);
		// Kelvin to Fahrenheit is (K - 273.15) * 9 / 5 + 32, so 293.15 K shows as "68°F" under
		// #.##.
		double fahrenheit = (chicago.forecast.list[0].main.temp - 273.15) * 9 / 5 + 32;
		assertEquals(new java.text.DecimalFormat("#.##").format(fahrenheit) + "°F", ((TextView) row.findViewById(R.id.listrow_main_temp)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.listrow_wind_speed)).getText().toString().endsWith(" mph"));
		// Humidity is shown truncated to a whole percent.
		assertEquals("Humidity: " + (int) chicago.forecast.list[0].main.humidity + "%", ((TextView) row.findViewById(R.id.listrow_humidity)).getText().toString());

		// The red button deletes the row, and the adapter shrinks with it.
		row.findViewById(R.id.listrow_red_button).performClick();
		assertEquals(1, rowCount());
		assertEquals(1, list.getAdapter().getCount());

		// The green button on the remaining row opens its detail.
		list.getAdapter().getView(0, null, list).findViewById(R.id.listrow_green_button).performClick();
		waitFor(() -> shownFragment() instanceof DetailedFragment);
		assertEquals("Houston", ((TextView) activity.findViewById(R.id.detailed_city)).getText().toString());
	}

	@Test
	public void detailModeAsksForACityThenShowsItsForecastCachedForTheDay() throws Exception {
		savePlace(47.6062, -122.3321, 0, "Seattle");
		launch();
		// The weather icon opens detail mode and asks for a city in a "Choose a city" dialog.
		tap(R.id.main_weather_icon);
		assertTrue(shownFragment() instanceof DetailedFragment);
		AlertDialog choice = (AlertDialog) latestDialog();
		assertEquals("Choose a city", shadowOf(choice).getTitle().toString());
		shadowOf(choice).clickOnItem(0);

		assertEquals("Seattle", ((TextView) activity.findViewById(R.id.detailed_city)).getText().toString());
		ListView forecast = activity.findViewById(R.id.detailed_forecast_list);
		waitFor(() -> forecast.getVisibility() == View.VISIBLE);
		// The forecast list shows seven days.
		assertEquals(7, forecast.getAdapter().getCount());
		// The cache starts with today's date in "MMM d" form, followed by the chosen place's
		// coordinates and its JSON.
		assertTrue(prefs.getString("date", "").startsWith(new java.text.SimpleDateFormat("MMM d").format(new java.util.Date()) + "|47.6062^-122.3321^{"));

		// Chosen again the same day, the shown list takes the cached forecast.
		activity.onBackPressed();
		// Choosing the same city again on the same day fills the list from the cache.
		tap(R.id.main_weather_icon);
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		waitFor(() -> true);
		ListView cached = activity.findViewById(R.id.detailed_forecast_list);
		assertEquals(7, cached.getCount());
	}

	@Test
	public void backKeyReturnsToThePreviousMode() throws Exception {
		launch();
		tap(R.id.main_list_icon);
		assertTrue(shownFragment() instanceof WeatherListFragment);
		// In list mode the new-location icon cannot be clicked.
		assertFalse(activity.findViewById(R.id.main_new_loc_icon).isClickable());

		activity.onBackPressed();
		// Idling for one second lets the fragment transition finish.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(shownFragment() instanceof WeatherMapFragment);
		assertTrue(((WeatherMapFragment) shownFragment()).isVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_green_1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_green_3).getVisibility());
		// Back in map mode the first indicator lights again and the new-location icon is
		// clickable.
		assertTrue(activity.findViewById(R.id.main_new_loc_icon).isClickable());
	}

	@Test
	public void settingsOfferUnitsAndAChangedUnitRefreshesEveryPlace() throws Exception {
		savePlace(39.9526, -75.1652, 0, "Philadelphia");
		launch();
		// The settings item starts QuickPrefsActivity.
		activity.onMenuItemSelected(0, menu().findItem(R.id.menu_settings));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickPrefsActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<QuickPrefsActivity> prefsController = Robolectric.buildActivity(QuickPrefsActivity.class, started).setup();
		PreferenceFragment screen = (PreferenceFragment) prefsController.get().getFragmentManager().findFragmentById(android.R.id.content);
		ListPreference units = (ListPreference) screen.findPreference("units");
		// The units preference offers the values US and SI.
		assertEquals(Arrays.asList("US", "SI"), Arrays.asList(units.getEntryValues()));
		assertTrue(screen.findPreference("about") instanceof CustomDialogPreference);
		prefsController.pause().stop().destroy();

		long before = activity.getSavedLocations().get(0).lastUpdated;
		// Changing units while the activity is paused makes resume request every place again.
		controller.pause();
		prefs.edit().putString("units", "SI").commit();
		controller.resume();
		waitFor(() -> activity.getSavedLocations().get(0).lastUpdated > before);
		tap(R.id.main_list_icon);
		ListView list = activity.findViewById(R.id.weatherlist);
		// Under SI the list shows temperatures in °C.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listrow_main_temp)).getText().toString().endsWith("°C"));
	}

	@Test
	public void menuShowsRateDialogAndLegalNotice() throws Exception {
		launch();
		activity.onMenuItemSelected(0, menu().findItem(R.id.menu_rate));
		AlertDialog rate = (AlertDialog) latestDialog();
		// The rate button starts a VIEW intent for the package's store page and closes the dialog.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !rate.isShowing());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.RendaRa.weathermapperpro", store.getDataString());

		// The legal item shows a dialog titled "Legal Notices".
		activity.onMenuItemSelected(0, menu().findItem(R.id.menu_legal));
		AlertDialog legal = (AlertDialog) latestDialog();
		assertEquals("Legal Notices", shadowOf(legal).getTitle().toString());
		assertTrue(legal.isShowing());
	}

	@Test
	public void lastFixOpensTheMapThereElseUpdatesAreStored() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		launch();
		// With no known fix, the camera starts at longitude -98.35.
		assertEquals(-98.35, map().camera.target.longitude, 0);
		Location update = new Location(LocationManager.GPS_PROVIDER);
		update.setLatitude(45.5152);
		update.setLongitude(-122.6784);
		// A simulated update is written to the "lat" preference as a float and to the activity's
		// latitude.
		shadowOf(manager).simulateLocation(update);
		waitFor(() -> true);
		assertEquals(45.5152f, prefs.getFloat("lat", 0), 0);
		assertEquals(45.5152, MainFragmentsActivity.getLatitude(activity), 0);
		controller.pause().stop().destroy();
		// Destroying the activity unregisters its location listener.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(33.749);
		fix.setLongitude(-84.388);
		// With a last known GPS fix, the next launch stores that fix and centres the camera on it
		// at zoom 4.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		launch();
		assertEquals(-84.388f, prefs.getFloat("lng", 0), 0);
		assertEquals(33.749f, map().camera.target.latitude, 0.0001);
		assertEquals(4f, map().camera.zoom, 0);
	}

	@Test
	public void rotationResizesTheBottomBar() throws Exception {
		launch();
		float density = activity.getResources().getDisplayMetrics().density;
		// Landscape gives the bar 45 dp and portrait 60 dp, each converted to pixels; at density 2
		// that is 90 and 120.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals((int) (45 * density), activity.findViewById(R.id.main_bottom_bar).getLayoutParams().height);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals((int) (60 * density), activity.findViewById(R.id.main_bottom_bar).getLayoutParams().height);
	}

	@Test
	public void startAndStopAreReportedToTheTracker() throws Exception {
		launch();
		assertTrue(ActivityTracker.getInstance().started.contains(activity));
		// Stopping the activity removes it from the tracker's started set.
		controller.pause().stop();
		assertFalse(ActivityTracker.getInstance().started.contains(activity));
		controller.destroy();
		// Cleared so that closeActivity does not run the lifecycle again on the destroyed
		// activity.
		controller = null;
	}

	/**
	 * Builds the options menu into a RoboMenu so that items can be found by id.
	 */
	private RoboMenu menu() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}
}
