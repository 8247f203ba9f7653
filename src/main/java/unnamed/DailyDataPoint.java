package unnamed;

/** 
 * Class for forecast data points, one a day.
 */
public class DailyDataPoint {
	/**
	 * Public fields without accessors. Readers access them by name, so renames reach every user.
	 */
	public long time;
	public String summary;
	public String icon;
	public double temperatureMin;
	public double temperatureMax;
	public double precipIntensity;
	public double humidity;
	public double windSpeed;
	public double windBearing;
}
