package unnamed;

/** 
 * Class for forecast data points. Only a couple of fields are read.
 */
class ForecastPoint {
	/**
	 * Public fields without accessors. Readers access them by name, so renames reach every user.
	 */
	public long time;
	public double precipIntensity;
}
