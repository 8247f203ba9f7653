package unnamed;

/**
 * Data class for a forecast block: a summary, an icon and its data points.
 */
public class DailyForecastResponse {
	public String summary;
	public String icon;
	/**
	 * Nothing here guarantees this is non-null; check it before indexing.
	 */
	public DailyDataPoint[] data;
}
