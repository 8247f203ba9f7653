/*
 * Plain data holder for wind speed, gust and direction in degrees.
 */
package unnamed;

public class Wind {
	public double speed;
	public double gust;
	public double deg;
}
