package unnamed;

/**
 * The forecast service's answer; only its daily block is read.
 */
public class ForecastResponse {
	public DailyForecastResponse daily;
}
