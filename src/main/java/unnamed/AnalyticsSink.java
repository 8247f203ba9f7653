/*
 * Declares a start, stop and flush lifecycle for a receiver of analytics hits carrying parameters,
 * a timestamp, a path and commands.
 */
package unnamed;

import com.google.android.gms.analytics.internal.Command;

import java.util.List;
import java.util.Map;

interface AnalyticsSink {
    void stop();

    void sendHit(Map<String, String> params, long hitTime, String path, List<Command> commands);

    void flush();

    void start();
}
