/*
 * Contract for checking whether data is available and counting how many daily data points match.
 */
package unnamed;

import java.util.List;

interface LocationCounter {
    boolean hasData();
    int countMatches(List<DailyDataPoint> data);
}
