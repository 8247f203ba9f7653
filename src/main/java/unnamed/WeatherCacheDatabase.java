/*
 * Caches weather results and a city-name lookup table in one SQLite database that is opened when
 * the object is built. WeatherCache rows hold coordinates, a time, a title and raw JSON, which
 * getWeatherEntries parses back into WeatherResponse objects. CityNames rows, keyed by city and
 * admin name together, feed the prefix search in findCityNames. Bulk loads can be wrapped in
 * beginTransaction, then markTransactionSuccessful, then endTransaction. The city table can be
 * rebuilt with dropTable followed by recreateCityNamesTable.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * Database wrapper class -- holds all relevant database operations.
 */
public class WeatherCacheDatabase extends SQLiteOpenHelper {
	private Context context;
	
	/**
	 * The one handle every method uses. It is taken in the constructor, which runs onCreate when
	 * the database file is new.
	 */
	private SQLiteDatabase database;
	/**
	 * Set by beginTransaction and checked by endTransaction, so endTransaction does nothing if no
	 * transaction was begun.
	 */
	private boolean transactionOpen;
	
	public WeatherCacheDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		database = this.getWritableDatabase();
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE WeatherCache "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "latitude REAL, "
				+ "longitude REAL,"
				+ "time INTEGER, "
				+ "title TEXT, "
				+ "jsonresults TEXT);");
		db.execSQL("CREATE TABLE CityNames "
				+ "(cityname TEXT, "
				+ "adminname TEXT,"
				+ "latitude REAL, "
				+ "longitude REAL, "
				+ "PRIMARY KEY (cityname, adminname));");		
	}
	
	public void recreateCityNamesTable() {
		// Uses the same schema as onCreate. CREATE TABLE here has no IF NOT EXISTS, so it throws
		// if CityNames still exists; call dropTable("CityNames") first.
		database.execSQL("CREATE TABLE CityNames "
				+ "(cityname TEXT, "
				+ "adminname TEXT,"
				+ "latitude REAL, "
				+ "longitude REAL, "
				+ "PRIMARY KEY (cityname, adminname));");		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// currently no updates are needed.
	}
	
	public boolean insertWeatherEntry(double latitude, double longitude, long time, String title, String jsonResults) {
		ContentValues cv = new ContentValues();
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("time", time);
		cv.put("title", title);
		cv.put("jsonresults", jsonResults);
		
		long result = database.insert("WeatherCache", null, cv);
		// SQLiteDatabase.insert returns -1 when the row could not be written, which becomes false
		// here.
		return (result != -1);
	}
	
	/**
	 * @param values - in order {cityname, adminname, latitude, longitude}
	 * @return	true if the insert succeeded
	 */
	public boolean insertCityName(String[] values) {
		boolean result = true;
		ContentValues cv = new ContentValues();
		cv.put("cityname", values[0]);
		cv.put("adminname", values[1]);
		// Coordinates arrive as strings. The REAL column affinity stores numeric text as numbers.
		cv.put("latitude", values[2]);
		cv.put("longitude", values[3]);
		
		if (database.isOpen()) {
			// A second row with the same (cityname, adminname) breaks the composite primary key.
			// insert then returns -1, so duplicates give false and do not overwrite the existing
			// row.
			long insertResult = database.insert("CityNames", null, cv);
			result = (insertResult != -1);
		} else {
			result = false;
		}
		return result;
	}
	
	public boolean updateWeatherEntry(
			int oldEntryId,
			long time,
			String title,
			String jsonResults) {
		boolean result = true;
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		cv.put("title", title);
		cv.put("jsonresults", jsonResults);
		if (database.isOpen()) {
			// Only time, title and JSON change. Coordinates stay as stored. The result is false
			// when no row has that _id or the database is closed.
			int affected = database.update("WeatherCache", cv, "_id=?", new String[] {String.valueOf(oldEntryId)});
			result = (affected > 0);
		} else {
			result = false;
		}
		return result;
	}
	
	public boolean deleteWeatherEntry(WeatherLocation entry) {
		// Matches by id or by exact coordinates, so one call can remove several rows that share a
		// location even if their ids differ.
		String sql = "_id=? OR (latitude=? AND longitude=?)";
		int affected = database.delete("WeatherCache", sql, new String[] {String.valueOf(entry.id), String.valueOf(entry.latitude), String.valueOf(entry.longitude)});
		return affected > 0;
	}
	
	public ArrayList<WeatherLocation> getWeatherEntries() {
		ArrayList<WeatherLocation> results = new ArrayList<WeatherLocation>();
		
		if (database.isOpen()) {
			String[] sel = {"_id", "latitude", "longitude", "time", "title", "jsonresults"};
			// No selection and no order, so every cached row comes back in SQLite's own order.
			Cursor c = database.query("WeatherCache", sel, null, null, null, null, null);
			if (c.moveToFirst()) {
				int idIndex = c.getColumnIndex("_id");
				int latIndex = c.getColumnIndex("latitude");
				int longIndex = c.getColumnIndex("longitude");
				int timeIndex = c.getColumnIndex("time");
				int titleIndex = c.getColumnIndex("title");
				int jsonResultsIndex = c.getColumnIndex("jsonresults");
				
				do {
					int id = c.getInt(idIndex);
					double latitude = c.getDouble(latIndex);
					double longitude = c.getDouble(longIndex);
					long time = c.getLong(timeIndex);
					String title = c.getString(titleIndex);
					String jsonResults = c.getString(jsonResultsIndex);
					
					WeatherResponse weather = null;
					// Turns doubled single quotes back into one, so a stored title "Joe''s" is
					// shown as "Joe's".
					title = title.replace("''", "'");
					Gson gson = new GsonBuilder().create();
					// The stored JSON is kept as well and handed to WeatherLocation next to the
					// parsed object.
					weather = gson.fromJson(jsonResults, WeatherResponse.class);
					
					WeatherLocation next = new WeatherLocation(
							id,
							latitude,
							longitude,
							time,
							title,
							weather,
							jsonResults);
					
					results.add(next);
				} while (c.moveToNext());
			}
			
			c.close();
		}
		
		// Empty when the database is closed or the table has no rows.
		return results;
	}
	
	/**
	 * Retrieves city names similar to the given input.
	 * 
	 * @param text			One or more characters
	 * @param resultsLimit	The maximum number of results to return.
	 * @return 				A list of city names that begin with the given text, and their admin names and latitudes, and longitudes.
	 */
	public ArrayList<String> findCityNames(String text, int resultsLimit) {
		ArrayList<String> results = new ArrayList<String>();
		
		// ordered by cityname, descending.
		String[] sel = {"cityname", "adminname", "latitude", "longitude"};
		String where = "cityname LIKE ?";
		// The trailing % makes this a prefix match: "Ber" matches "Berlin" and "Bern". Any % or _
		// typed by the user also acts as a wildcard.
		String[] whereArgs = {text + "%"};
		Cursor c = database.query("CityNames", sel, where, whereArgs, null, null, "cityname DESC", String.valueOf(resultsLimit));
		if (c.moveToFirst()) {
			int cityNameIndex = c.getColumnIndex("cityname");
			int adminNameIndex = c.getColumnIndex("adminname");
			int latIndex = c.getColumnIndex("latitude");
			int longitudeIndex = c.getColumnIndex("longitude");
			
			do {
				String cityName = c.getString(cityNameIndex);
				String adminName = c.getString(adminNameIndex);
				double latitude = c.getDouble(latIndex);
				double longitude = c.getDouble(longitudeIndex);
				// Each result packs all four columns into one pipe-separated string, e.g.
				// "Bern|Bern|46.95|7.45", which callers must split themselves.
				String result = cityName + "|" + adminName + "|" + latitude + "|" + longitude;
				results.add(result);
			} while (c.moveToNext());
		}
		
		c.close();
		return results;
	}
	
	@Override
	public void close() {
		// Closes only the handle opened in the constructor. Afterwards, methods that check isOpen
		// return false or an empty list.
		if (database.isOpen()) database.close();
	}
	
	public void markTransactionSuccessful() {
		if (database.isOpen()) {
			// Without this call, endTransaction rolls back every write made since
			// beginTransaction.
			database.setTransactionSuccessful();
		}
	}
	
	public void endTransaction() {
		if (transactionOpen) {
			database.endTransaction();
		}
	}
	
	public void beginTransaction() {
		transactionOpen = true;
		database.beginTransaction();
	}
	
	public long countCityNames() {
		// Row count of the table, used to see whether the city list has been loaded.
		return DatabaseUtils.queryNumEntries(database, "CityNames");
	}
	
	public long countWeatherEntries() {
		return DatabaseUtils.queryNumEntries(database, "WeatherCache");
	}
	
	public void dropTable(String tableName) {
		// The name is put straight into the SQL. IF EXISTS makes dropping a missing table a no-op.
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
	}
}
