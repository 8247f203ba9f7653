/*
 * Runs the main screen, which swaps a map, a list and a detail fragment in one container and keeps
 * a stack of visited modes so the Back button can restore the previous mode's indicators. On
 * creation it opens the shared static weather database, loads the saved locations and takes the
 * last known GPS fix, or else registers for location updates. refreshLocations starts one
 * RequestAndReverseGeocodeAsyncTask per stale saved location, and reloadFromDatabase pushes the
 * reloaded list into whichever fragments exist. When the city names table is short, CityImportTask
 * fills it from a bundled asset inside one database transaction, and the pause and stop handlers
 * keep the database open until that task finishes. Listener classes in another package reach the
 * private state through the static accessors at the end.
 */
package com.RendaRa.weathermapperpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Stack;

import unnamed.AddLocationClickListener;
import unnamed.AppRater;
import unnamed.CitySearchTextWatcher;
import unnamed.CitySuggestionClickListener;
import unnamed.DialogDismissListener;
import unnamed.FadeInListener;
import unnamed.LegalNoticeReader;
import unnamed.LocationUpdateListener;
import unnamed.MapButtonTouchListener;
import unnamed.MapEventHost;
import unnamed.RefreshClickListener;
import unnamed.SearchClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.ViewHidingAnimationListener;
import unnamed.WeatherCacheDatabase;
import unnamed.WeatherListFragment;
import unnamed.WeatherLocation;
import unnamed.WeatherMapFragment;
import unnamed.ActivityTracker;

/**
 * Implements the map's location-pick callback, so taps on the map arrive in onLocationPicked.
 */
public class MainFragmentsActivity extends FragmentActivity implements MapEventHost.LocationPickListener
{
	/**
	 * This single handle is shared by the activity and by CityImportTask. onResume and
	 * reloadFromDatabase replace it, and the pause, stop and destroy handlers close it.
	 */
	public static WeatherCacheDatabase database = null;
	/**
	 * These values are compared numerically in showDetailMode to choose the slide direction, so
	 * their order (map 1 < weather 2 < list 3) matters.
	 */
	public static int MODE_MAP = 1;
	public static int MODE_WEATHER = 2;
	public static int MODE_LIST = 3;
	private long lastRefresh = 0L;
	private int currentMode = MODE_MAP;
	/**
	 * Stays at -1.0 until a last known fix is read in onCreate or setLatitude/setLongitude is
	 * called.
	 */
	private double latitude = -1.0;
	private double longitude = -1.0;
	private View.OnClickListener iconClickListener;//passed to the new location icon
	/**
	 * Set from outside through setAddingLocation and consumed by onLocationPicked. Every mode
	 * switch and every back step clears it.
	 */
	private boolean addingLocation;//when true, adding a new location
	/**
	 * Must be non-null before refreshLocations runs, because that method iterates it without a
	 * null check.
	 */
	private ArrayList<WeatherLocation> savedLocations;
	private ArrayList<String> cityNames;
	/**
	 * Each entry is pipe-separated as city|state|lat|lng; searchCity reads indexes 0 to 3 from it.
	 * The list is filled only through setCityEntries.
	 */
	private ArrayList<String> cityEntries;
	/**
	 * Holds the mode to return to for each fragment transaction added to the back stack, so its
	 * depth follows the fragment back stack.
	 */
	private Stack<Integer> modeStack;
	private SharedPreferences prefs;
	private String units;
	/**
	 * Final, so the same instance registered in onCreate is the one removed in onDestroy.
	 */
	private final LocationListener locationListener = new LocationUpdateListener(this);
	/**
	 * Start angle of the next refresh spin. It alternates between 0 and 180 degrees.
	 */
	private float refreshRotation = 0f;
	private ArrayAdapter<String> cityAdapter;
	private ImageView logo;
	private ImageButton searchButton;
	private ImageView refreshButton;
	private ImageView greenIndicator1;
	private ImageView greenIndicator2;
	private ImageView greenIndicator3;
	private ImageView greenIndicator4;
	public ImageView listIcon;
	private ImageView weatherIcon;
	private ImageView mapIcon;
	private ImageView newLocationIcon;
	private AutoCompleteTextView searchField;
	private LinearLayout bottomBar;
	private WeatherMapFragment mapFragment;
	private WeatherListFragment listFragment;
	private DetailedFragment detailFragment;
	/**
	 * Tracks whether the static handle may still be used, and stops the lifecycle handlers from
	 * closing it twice.
	 */
	private boolean databaseOpen;
	/**
	 * Null unless onCreate started an import. The pause and stop handlers check it before closing
	 * the database.
	 */
	private CityImportTask cityImport;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		databaseOpen = true;
		// Opened before anything else because savedLocations is loaded from it on the next line.
		database = new WeatherCacheDatabase(MainFragmentsActivity.this, "WeatherMapper", null, 1);
		savedLocations = database.getWeatherEntries();//init with the saved locations
		modeStack = new Stack<Integer>();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		//get the current location
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);  
		// Only the GPS provider's cached fix is tried. A network fix is never read here, only
		// requested below.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);  

		if(location != null) 
		{//last known GPS location is available
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Stored as floats, so the saved coordinates lose precision compared with the double
			// fields.
			prefs.edit().putFloat("lat", (float)latitude).putFloat("lng", (float)longitude).commit();
		}
		else
		{
			//no previous location: request updates from GPS if enabled, otherwise from the network
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				// 30 * 60 * 1000 is 1,800,000 ms. The network provider is used only when GPS is
				// disabled, and no update is requested at all when a cached fix exists.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 60 * 1000, 1000, locationListener);//every 30 minutes or 1000 meters
			}
			else
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 60 * 1000, 1000, locationListener);//every 30 minutes or 1000 meters

			}
		}

		// Kept so onResume can tell whether the units setting changed while another screen was
		// open.
		units = prefs.getString("units", "US");

		searchButton = (ImageButton)findViewById(R.id.main_searchButton);
		searchButton.setOnClickListener(new SearchClickListener(this));

		refreshButton = (ImageView)findViewById(R.id.main_refreshButton);
		refreshButton.setOnClickListener(new RefreshClickListener(this));

		logo = (ImageView)findViewById(R.id.main_logo);
		searchField = (AutoCompleteTextView)findViewById(R.id.autocompletetextview);
		searchField.addTextChangedListener(new CitySearchTextWatcher(this));
		searchField.setFocusable(true);
		// A threshold of 1 offers suggestions from the first typed character.
		searchField.setThreshold(1);
		searchField.setOnItemClickListener(new CitySuggestionClickListener(this));
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));

		greenIndicator1 = (ImageView)findViewById(R.id.main_green_1);//mode indicators
		greenIndicator2 = (ImageView)findViewById(R.id.main_green_2);
		greenIndicator3 = (ImageView)findViewById(R.id.main_green_3);
		greenIndicator4 = (ImageView)findViewById(R.id.main_green_4);
		mapIcon = (ImageView)findViewById(R.id.main_map_icon);
		weatherIcon = (ImageView)findViewById(R.id.main_weather_icon);
		listIcon = (ImageView)findViewById(R.id.main_list_icon);
		newLocationIcon = (ImageView)findViewById(R.id.main_new_loc_icon);
		bottomBar = (LinearLayout)findViewById(R.id.main_bottom_bar);

		// Must run after the indicator fields are assigned, because each touch listener is built
		// with one of them.
		setupModeIcons(mapIcon, weatherIcon, listIcon, newLocationIcon);

		//reuse the map fragment if it already exists
		mapFragment = (WeatherMapFragment)getSupportFragmentManager().findFragmentByTag("map");//try to find it first
		// Looking the fragment up by its "map" tag keeps a recreated activity from adding a second
		// map fragment on top of the one the fragment manager restored.
		if (mapFragment == null)
		{
			mapFragment = new WeatherMapFragment();
			mapFragment.setLocations(savedLocations);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container, mapFragment, "map");
			ft.commit();
		}

		// currentMode still holds its initial MODE_MAP here, so only the first of these checks
		// fires.
		if(currentMode == MODE_MAP) fadeIn(greenIndicator1);
		if(currentMode == MODE_WEATHER) fadeIn(greenIndicator2);
		if(currentMode == MODE_LIST) fadeIn(greenIndicator1);
		
		//rebuild the city names table if it holds fewer than 45000 entries
		if(database.countCityNames() < 45000L)
		{
			// Dropping and recreating the table means a partly imported table is replaced, not
			// appended to.
			database.dropTable("CityNames");
			database.recreateCityNamesTable();
			
			cityImport = new CityImportTask(this);
			// Runs on AsyncTask's default executor. The task reads the static database field while
			// it works.
			cityImport.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Items are matched by their visible title text, so changing a title in the menu resource
		// silently disables its action.
		if(item.getTitle().equals("Rate us!"))
		{
			AppRater.showRateDialog(this);
		}
		if(item.getTitle().equals("Settings"))
		{
			Intent intent = new Intent(this, QuickPrefsActivity.class);
			startActivity(intent);
		}
		if(item.getTitle().equals("Legal Notice"))
		{
			String legal = LegalNoticeReader.getLegalNotice(this.getApplicationContext());
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set title
			alertDialogBuilder.setTitle("Legal Notices");
			// set dialog message
			alertDialogBuilder
			.setMessage(legal);
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		}

		// Each item is also passed to the superclass, whether or not it matched.
		return super.onMenuItemSelected(featureId, item);
	}

	public void spinRefreshButton()
	{
		reloadFromDatabase();//refresh from database before updating markers again
		// Rotates from the stored angle by a further 180 degrees around the view's centre.
		RotateAnimation animate = new RotateAnimation(
				refreshRotation, refreshRotation + 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// For example, 0 becomes 180 and 180 becomes 360 % 360 = 0, so the field only ever holds 0
		// or 180.
		refreshRotation = (refreshRotation + 180f) % 360f;

		animate.setInterpolator(new LinearInterpolator());
		animate.setDuration(1500L);
		animate.setFillEnabled(true);
		// Fill-after keeps the button at its end angle, which matches the start angle stored for
		// the next spin.
		animate.setFillAfter(true);

		refreshButton.startAnimation(animate);

		//now refresh the values
		refreshLocations(false);
	}

	private void setupModeIcons(ImageView map_icon, ImageView weather_icon, ImageView list_icon, ImageView new_location_icon)
	{
		// Each mode icon's touch listener gets its dimmed, normal and glow drawables and the
		// indicator dot that belongs to it.
		map_icon.setOnTouchListener(new MapButtonTouchListener(this, R.drawable.map_icon_black, R.drawable.map_icon, greenIndicator1, map_icon, R.drawable.map_icon_glow));
		weather_icon.setOnTouchListener(new MapButtonTouchListener(this, R.drawable.weather_icon_black, R.drawable.weather_icon, greenIndicator2, weather_icon, R.drawable.weather_icon_glow));
		list_icon.setOnTouchListener(new MapButtonTouchListener(this, R.drawable.list_icon_black, R.drawable.list_icon, greenIndicator3, list_icon, R.drawable.list_icon_glow));
		// Kept in a field as well as set on the icon.
		iconClickListener = new AddLocationClickListener(this, new_location_icon);
		new_location_icon.setOnClickListener(iconClickListener);
	}

	@Override
	@SuppressLint("NewApi")
	public void onLocationPicked(LatLng position)
	{
		// Map taps are ignored unless the add-location icon armed this flag first.
		if(addingLocation)
		{
			// Cleared before the request starts, so a second tap before the result arrives does
			// not add another location.
			addingLocation = false;
			newLocationIcon.setImageResource(R.drawable.new_loc_icon);
			greenIndicator4.setVisibility(View.INVISIBLE);
			
			// From API 11, plain execute() runs tasks one at a time, so the thread pool lets this
			// request overlap others already running.
			if(Build.VERSION.SDK_INT >= 11)
			{
				new RequestAndReverseGeocodeAsyncTask(MODE_MAP, this, mapFragment, true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
			}
			else
			{
				new RequestAndReverseGeocodeAsyncTask(MODE_MAP, this, mapFragment, true, false).execute(position);	
			}

			Toast.makeText(this, "Adding new location . . .", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	private void searchCity()
	{
		// Blank or whitespace-only input returns without the not-found toast.
		if(searchField == null || searchField.getText().toString().trim().equals(""))
		{
			return;
		}

		// Text with "(" is matched on city and state, both case-sensitive. Otherwise only the city
		// is matched, ignoring case, and the first entry in the list wins.
		if(searchField.getText().toString().contains("("))
		{
			//there are two parts if the text mixes city and state names: CITY(STATE)
			String[] parts = searchField.getText().toString().split("\\(", -1);
			String city = parts[0].trim();
			// For "Springfield (North Dakota)", parts[1] is "North Dakota)", so the state becomes
			// "North_Dakota" and the city "Springfield"; for "Springfield (" the state is empty.
			String state = parts[1].substring(0, Math.max(0, parts[1].length() - 1)).replace(" ", "_");//chop off the last paren

			String[] cityParts;
			for(String s : cityEntries)
			{
				cityParts = s.split("\\|");//escape characters
				// The state from the text has spaces turned into underscores, so it must match the
				// stored state in that form.
				if(city.equals(cityParts[0]) && state.equals(cityParts[1]))
				{//single match
					// Indexes 2 and 3 of an entry are parsed as latitude and longitude. A
					// non-numeric value throws NumberFormatException here.
					LatLng pickedLocation = new LatLng(Double.parseDouble(cityParts[2]), Double.parseDouble(cityParts[3]));
					if(Build.VERSION.SDK_INT >= 11)
					{
						new RequestAndReverseGeocodeAsyncTask(currentMode, this, mapFragment, true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pickedLocation);
					}
					else
					{
						new RequestAndReverseGeocodeAsyncTask(currentMode, this, mapFragment, true, false).execute(pickedLocation);	
					}
					// Runs the search button's own click handler after the request is started.
					searchButton.performClick();
					// Zoom level 5 centres the map on the picked city.
					mapFragment.moveCamera(pickedLocation, 5f);
					return;
				}
			}
		}
		else
		{
			String city = searchField.getText().toString().trim();
			String[] cityParts;
			for(String s : cityEntries)
			{
				cityParts = s.split("\\|");//escape characters
				if(city.equalsIgnoreCase(cityParts[0]))
				{//single match
					LatLng pickedLocation = new LatLng(Double.parseDouble(cityParts[2]), Double.parseDouble(cityParts[3]));
					if(Build.VERSION.SDK_INT >= 11)
					{
						// Unlike the city-and-state branch, this request also passes MODE_MAP as
						// an extra argument.
						new RequestAndReverseGeocodeAsyncTask(currentMode, this, mapFragment, true, false, MODE_MAP).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pickedLocation);
					}
					else
					{
						new RequestAndReverseGeocodeAsyncTask(currentMode, this, mapFragment, true, false, MODE_MAP).execute(pickedLocation);	
					}

					searchButton.performClick();
					mapFragment.moveCamera(pickedLocation, 5f);
					return;
				}
			}
		}
		//if we made it to this point, we didn't find the city
		Toast.makeText(this, "City not found, try using the map", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Converts 60 dp to pixels. At density 2.0 that is 120 px, and in landscape 45 dp gives 90
		// px.
		int grHeight = (int)(60f * getResources().getDisplayMetrics().density);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			grHeight = (int)(45f * getResources().getDisplayMetrics().density);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, grHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// New layout params replace the old ones, so the bar must be re-aligned to the parent's
		// bottom each time.
		bottomBar.setLayoutParams(params);

		super.onConfigurationChanged(newConfig);
	}

	public void showListMode()
	{
		// Does nothing when the list is already showing, so the stack never gets a duplicate
		// entry.
		if (currentMode != MODE_LIST) 
		{
			modeStack.push(currentMode);
			currentMode = MODE_LIST;
			greenIndicator4.setVisibility(View.INVISIBLE);//hide the new location indicator
			addingLocation = false;
			// Adding a location only works on the map, so the icon is disabled and shown in its
			// black form here.
			newLocationIcon.setClickable(false);
			newLocationIcon.setImageResource(R.drawable.new_loc_icon_black);
			refreshLocations(false);
			//show the list fragment in place of the map fragment
			if(listFragment == null)
			{
				listFragment = new WeatherListFragment();
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
			// The map fragment is removed explicitly as well as replaced, so it is detached even
			// if it is not the fragment currently in the container.
			ft.remove(mapFragment);
			ft.replace(R.id.fragment_container, listFragment);
			// Adding to the back stack lets the superclass's back handling reverse this
			// transaction while onBackPressed pops the matching mode.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void showDetailMode(double lat, double lng)
	{
		// Captured before currentMode changes, because the slide direction compares the old mode
		// with the new one.
		int oldMode = currentMode;
		if (currentMode != MODE_WEATHER) 
		{
			//push current mode onto the stack
			modeStack.push(currentMode);
			currentMode = MODE_WEATHER;
			greenIndicator4.setVisibility(View.INVISIBLE);//hide the new location indicator
			addingLocation = false;
			newLocationIcon.setClickable(false);
			newLocationIcon.setImageResource(R.drawable.new_loc_icon_black);
			fadeIn(greenIndicator2);
			fadeOut(greenIndicator1);
			fadeOut(greenIndicator3);
			refreshLocations(false);

			//get all the saved locations from the database and pass to the Detail fragment
			reloadFromDatabase();

			//replace the map/list fragment with a detail fragment
			if(detailFragment == null)
			{
				detailFragment = new DetailedFragment();
			}
			detailFragment.setLatLng(lat, lng);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Coming from list (3) to weather (2) slides right; coming from map (1) slides left.
			if (oldMode > currentMode) 
			{
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
			}
			else 
			{
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			ft.replace(R.id.fragment_container, detailFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void showMapMode()
	{
		int oldMode = currentMode;
		if (currentMode != MODE_MAP) 
		{
			modeStack.push(currentMode);
			currentMode = MODE_MAP;
			addingLocation = false;
			newLocationIcon.setClickable(true);
			newLocationIcon.setImageResource(R.drawable.new_loc_icon);
			refreshLocations(false);
			// Reloads before refreshMarkers, so the markers are redrawn from the fresh list rather
			// than the old one.
			reloadFromDatabase();//loads fresh data into all map markers
			mapFragment.refreshMarkers();
			//replace the current fragment with the map fragment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Always slides right, because map is the lowest mode.
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
			ft.replace(R.id.fragment_container, mapFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public void onBackPressed()
	{
		//restore the previous mode from the mode stack
		if(modeStack.size() > 0)
		{
			int newMode = modeStack.pop();
			if(newMode == MODE_MAP)
			{
				currentMode = MODE_MAP;
				fadeIn(greenIndicator1);
				fadeOut(greenIndicator2);
				fadeOut(greenIndicator3);
				addingLocation = false;
				newLocationIcon.setClickable(true);
				newLocationIcon.setImageResource(R.drawable.new_loc_icon);
			}
			else if(newMode == MODE_WEATHER)
			{
				currentMode = MODE_WEATHER;
				fadeIn(greenIndicator2);
				fadeOut(greenIndicator1);
				fadeOut(greenIndicator3);
				addingLocation = false;
				newLocationIcon.setClickable(false);
				newLocationIcon.setImageResource(R.drawable.new_loc_icon_black);
			}
			else if(newMode == MODE_LIST)
			{
				currentMode = MODE_LIST;
				fadeIn(greenIndicator3);
				fadeOut(greenIndicator1);
				fadeOut(greenIndicator2);
				addingLocation = false;
				newLocationIcon.setClickable(false);
				newLocationIcon.setImageResource(R.drawable.new_loc_icon_black);
			}
		}

		// Called unconditionally, so the fragment back stack pops in step with modeStack.
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	public void refreshLocations(boolean forceAll)
	{
		if(forceAll)
		{//forced refresh of every location
			// Clearing the marker cache makes every marker get rebuilt from the new results.
			mapFragment.getMarkerCache().clear();
		}

		for(WeatherLocation wl : savedLocations)
		{
			//must be at least 60 seconds old before asking for an update
			if(wl.lastUpdated + 60000L < System.currentTimeMillis() || forceAll)
			{
				// The marker is removed before the request starts, so the stale marker does not
				// stay next to the new one.
				mapFragment.removeMarker(wl);//remove it before replacing data

				if(Build.VERSION.SDK_INT >= 11)
				{//use thread pool executor for API 11 or higher
					// The location id is passed so the result can be tied back to this saved
					// entry.
					new RequestAndReverseGeocodeAsyncTask(currentMode, this, mapFragment, false, false, wl.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(wl.latitude, wl.longitude));
				}
				else
				{
					new RequestAndReverseGeocodeAsyncTask(currentMode, this, mapFragment, false, false, wl.id).execute(new LatLng(wl.latitude, wl.longitude));	
				}
			}
		}
	}

	private void resetModeIcons()
	{
		// Fades all three indicators out, then puts the undimmed drawables back on the mode icons.
		dimModeIcons();
		restoreModeIcons();
	}

	private void restoreModeIcons()
	{
		mapIcon.setImageResource(R.drawable.map_icon);
		weatherIcon.setImageResource(R.drawable.weather_icon);
		listIcon.setImageResource(R.drawable.list_icon);
	}

	private void dimModeIcons()
	{
		fadeOut(greenIndicator1);
		fadeOut(greenIndicator2);
		fadeOut(greenIndicator3);
	}

	private void fadeOut(ImageView v)
	{
		// Only visible views are animated. The listener given the view receives the fade's
		// animation events.
		if(v.getVisibility() == View.VISIBLE)
		{
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
			fadeOut.setAnimationListener(new ViewHidingAnimationListener(this, v));
			v.startAnimation(fadeOut);
		}
	}

	private void fadeIn(ImageView v)
	{
		// Only INVISIBLE views fade in; a view that is GONE is left as it is.
		if(v.getVisibility() == View.INVISIBLE)
		{
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
			fadeIn.setAnimationListener(new FadeInListener(this, v));
			v.startAnimation(fadeIn);
		}
	}

	private void fadeInFast(ImageView v)
	{
		if(v.getVisibility() == View.INVISIBLE)
		{
			// The same as fadeIn but with the faster animation resource.
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim_fast);
			fadeIn.setAnimationListener(new FadeInListener(this, v));
			v.startAnimation(fadeIn);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reports the start to the shared ActivityTracker instance. onStop reports the matching
		// stop.
		ActivityTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume()
	{
		// Runs before the reopen check below.
		if(savedLocations == null)
		{
			reloadFromDatabase();
		}

		// Reopens the handle if onPause or onStop closed it.
		if(!databaseOpen)
		{
			database = new WeatherCacheDatabase(MainFragmentsActivity.this, "WeatherMapper", null, 1);
		}
		databaseOpen = true;

		if(prefs != null)
		{
			// A changed units setting forces every saved location to be requested again, then the
			// list is reloaded.
			if(!units.equals(prefs.getString("units", "US")))
			{
				units = prefs.getString("units", "US");
				refreshLocations(true);//requests every saved location again
				reloadFromDatabase();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// The city import writes through the shared handle, so it stays open until the import ends.
		if(databaseOpen && (cityImport == null || cityImport.getStatus() == AsyncTask.Status.FINISHED))
		{
			databaseOpen = false;
			database.close();
		}

		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		// Uses the same guard as onPause, so a running import keeps the handle open here too.
		if(databaseOpen && (cityImport == null || cityImport.getStatus() == AsyncTask.Status.FINISHED))
		{
			databaseOpen = false;
			database.close();
		}
		ActivityTracker.getInstance().activityStop(this);

		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		// Closes the handle whether or not an import is still running, and removes the updates
		// that onCreate may have requested.
		if(databaseOpen)
		{
			databaseOpen = false;
			database.close();
		}
		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);

		super.onDestroy();
	}

	public boolean removeLocation(WeatherLocation wl)
	{
		double lat = wl.latitude;
		double lng = wl.longitude;

		if(database != null)
		{
			if(prefs != null)
			{//remove saved date if it exists
				StringBuilder sb = new StringBuilder();
				// The "date" preference holds a leading part followed by "|lat^lng^value" entries.
				// The leading part is copied unchanged.
				String oldDate = prefs.getString("date", "");
				if(!oldDate.equals(""))
				{
					String[] parts = oldDate.split("\\|");
					sb.append(parts[0]);
					for(int i = 1; i < parts.length; i++)
					{
						// Each entry needs at least three ^-separated parts, because pair[2] is
						// read back when the entry is kept.
						String[] pair = parts[i].split("\\^");//latitude/longitude pair like 17.337892^-33.839332
						double checkLat = Double.parseDouble(pair[0]);
						double checkLng = Double.parseDouble(pair[1]);
						//compare within 0.0001 degree
						if(!(Math.abs(checkLat - lat) <= 0.0001) || !(Math.abs(checkLng - lng) <= 0.0001))
						{//keep entries that do not match the removed location
							sb.append("|" + pair[0] + "^" + pair[1] + "^" + pair[2]);
						}
					}
				}
				// Written even when nothing was stored before, in which case the empty builder
				// writes an empty string.
				prefs.edit().putString("date", sb.toString()).commit();
			}

			// The result is the database delete's own result. Without a database the method
			// returns false and the preference is left alone.
			return database.deleteWeatherEntry(wl);
		}
		return false;
	}

	public void reloadFromDatabase()
	{
		//do this when a new entry to database added, so update all accordingly
		if(database == null)
		{//must be reopened
			// Only a null handle is recreated here. A handle that was closed but is not null is
			// used as it is.
			database = new WeatherCacheDatabase(MainFragmentsActivity.this, "WeatherMapper", null, 1);
		}

		if(database != null)
		{
			try
			{
				// If this read throws, savedLocations and the fragments keep their previous lists,
				// and the exception is only printed.
				savedLocations = database.getWeatherEntries();
				if(mapFragment != null)
				{
					mapFragment.setLocations(savedLocations);	
				}
				if(listFragment != null)
				{
					listFragment.setLocations(savedLocations);
				}
				if(detailFragment != null)
				{
					detailFragment.updateAllWrappers(savedLocations);//passes all location objects to the Detail fragment as one
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Immutable value handed from the import thread to onProgressUpdate on the UI thread.
	 */
	static class ProgressUpdate {
		final int progress;
		final String message;

		ProgressUpdate(int progress, String msg)
		{
			this.progress = progress;
			this.message = msg;
		}
	}

	//imports the bundled city names into the database
	public class CityImportTask extends AsyncTask<Void, ProgressUpdate, Void>
	{
		private ProgressDialog progressScreen;
		private boolean started = false;

		public CityImportTask(MainFragmentsActivity main)
		{
			activity = main;
			// The dialog is built when the task is constructed, so the task has to be created on
			// the UI thread, as onCreate does.
			progressScreen = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute()
		{
			progressScreen.setMessage("Initializing database for city searches! It will take a few seconds...");
			progressScreen.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressScreen.setProgress(0);
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
			// closes it.
			progressScreen.setCancelable(false);
			progressScreen.setIndeterminate(false);
			progressScreen.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			try 
			{
				// The import waits two seconds before reading any rows.
				Thread.sleep(2000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

			publishProgress(new ProgressUpdate(0, ""));

			BufferedReader in = null;
			try
			{
				in = new BufferedReader(new InputStreamReader(getAssets().open("cityresults.txt")));
				// All rows go in one transaction. markTransactionSuccessful is reached only if the
				// whole file was read without an exception.
				database.beginTransaction();
				String line = in.readLine();
				int counter = 0;
				int progress = 0;
				while(line != null)
				{
					if(!line.trim().equals(""))
					{
						String[] parts = line.split("\\|");
						// Lines that do not split into exactly four fields are skipped and not
						// counted toward progress.
						if(parts.length == 4)
						{
							database.insertCityName(parts);
							//progress bar
							counter++;
							// Progress goes up by one for every 450 rows inserted. For example,
							// 900 rows give a progress of 2.
							if((counter % 450) == 0) 
							{
								progress++;
								publishProgress(new ProgressUpdate(progress, ""));
							}
						}
					}
					line = in.readLine();
				}
				in.close();
				database.markTransactionSuccessful();

			}
			catch(Exception ex)
			{
				ex.printStackTrace();	
			}

			finally
			{
				// In finally, so the transaction is ended whether or not the read failed.
				database.endTransaction();	
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(ProgressUpdate... args)
		{
			ProgressUpdate p = args[0];
			if(progressScreen != null) 
			{
				progressScreen.setProgress(p.progress);
			}
			if(p != null) 
			{
				// Both publishProgress calls in this task pass an empty message, so the dialog
				// keeps its initial text.
				if(p.message != null && !p.message.equals("")) 
				{
					progressScreen.setMessage(p.message);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if(progressScreen.isShowing())
			{
				progressScreen.dismiss();
			}
			// The "first" flag defaults to false, so only the first completed import shows the
			// intro; later rebuilds skip it.
			if(!prefs.getBoolean("first", false))
			{//show the intro popup once, after the first import
				prefs.edit().putBoolean("first", true).commit();
				showIntroPopup(activity);
			}
		}

		private MainFragmentsActivity activity;

		private void showIntroPopup(MainFragmentsActivity activity)
		{
			LayoutInflater factory = LayoutInflater.from(activity);
			final View alertDialogView = factory.inflate(R.layout.intro_popup, null);
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setView(alertDialogView);
			final AlertDialog ad = adb.create();

			Button show = (Button)alertDialogView.findViewById(R.id.marker_popup_detailed);

			// The button's listener is given this task and the dialog it belongs to.
			show.setOnClickListener(new DialogDismissListener(this, ad));

			// Back presses and taps outside do not close the intro.
			ad.setCancelable(false);
			ad.show();
		}
	}

	//accessors used by the listeners
	public static ImageView getGreenIndicator1(MainFragmentsActivity activity)
	{
		// These static accessors expose private state to listener classes in another package, and
		// each one is given the activity explicitly.
		return activity.greenIndicator1;
	}

	public static ImageView getGreenIndicator2(MainFragmentsActivity activity)
	{
		return activity.greenIndicator2;
	}

	public static ImageView getGreenIndicator3(MainFragmentsActivity activity)
	{
		return activity.greenIndicator3;
	}

	public static ImageView getGreenIndicator4(MainFragmentsActivity activity)
	{
		return activity.greenIndicator4;
	}

	public static ImageView getMapIcon(MainFragmentsActivity activity)
	{
		return activity.mapIcon;
	}

	public static ImageView getWeatherIcon(MainFragmentsActivity activity)
	{
		return activity.weatherIcon;
	}

	public static ImageView getNewLocationIcon(MainFragmentsActivity activity)
	{
		return activity.newLocationIcon;
	}

	public static long getLastRefresh(MainFragmentsActivity activity)
	{
		return activity.lastRefresh;
	}

	public static ArrayList<String> getCityEntries(MainFragmentsActivity activity) 
	{
		return activity.cityEntries;
	}

	public static void setCityEntries(MainFragmentsActivity activity, ArrayList<String> cityEntries) 
	{
		activity.cityEntries = cityEntries;
	}

	public static ArrayList<String> getCityNames(MainFragmentsActivity activity) 
	{
		return activity.cityNames;
	}

	public static void setCityNames(MainFragmentsActivity activity, ArrayList<String> cityNames) 
	{
		activity.cityNames = cityNames;
	}

	public static boolean isAddingLocation(MainFragmentsActivity activity) 
	{
		return activity.addingLocation;
	}

	public static void setAddingLocation(MainFragmentsActivity activity, boolean addingLocation) 
	{
		activity.addingLocation = addingLocation;
	}

	public static ArrayAdapter<String> getCityAdapter(MainFragmentsActivity activity) 
	{
		return activity.cityAdapter;
	}

	public static void setCityAdapter(MainFragmentsActivity activity, ArrayAdapter<String> cityAdapter) 
	{
		activity.cityAdapter = cityAdapter;
	}

	public static AutoCompleteTextView getSearchField(MainFragmentsActivity activity) 
	{
		return activity.searchField;
	}

	public static ImageButton getSearchButton(MainFragmentsActivity activity)
	{
		return activity.searchButton;
	}

	public static ImageView getLogo(MainFragmentsActivity activity)
	{
		return activity.logo;
	}

	public static double getLatitude(MainFragmentsActivity activity)
	{
		return activity.latitude;
	}

	public static void setLatitude(MainFragmentsActivity activity, double latitude)
	{
		activity.latitude = latitude;
	}

	public static double getLongitude(MainFragmentsActivity activity)
	{
		return activity.longitude;
	}

	public static void setLongitude(MainFragmentsActivity activity, double longitude)
	{
		activity.longitude = longitude;
	}

	public static SharedPreferences getPrefs(MainFragmentsActivity activity)
	{
		return activity.prefs;
	}

	public static void performSearch(MainFragmentsActivity activity)
	{
		// The only route to the private searchCity from outside this class.
		activity.searchCity();
	}

	public static void resetIcons(MainFragmentsActivity activity)
	{
		activity.resetModeIcons();
	}

	public static void restoreIcons(MainFragmentsActivity activity)
	{
		activity.restoreModeIcons();
	}

	public static void fadeInIndicator(MainFragmentsActivity activity, ImageView view)
	{
		// Goes through the same visibility check as fadeIn, so only an INVISIBLE view is animated.
		activity.fadeIn(view);
	}

	public static void fadeInIndicatorFast(MainFragmentsActivity activity, ImageView view)
	{
		activity.fadeInFast(view);
	}
	
	public ArrayList<WeatherLocation> getSavedLocations()
	{
		// Returns the live list, not a copy, and reloadFromDatabase later swaps the field to a new
		// list, so a caller holding this reference keeps the old one.
		return savedLocations;
	}
}
