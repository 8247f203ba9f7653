/*
 * Contract for accepting analytics hits with parameters, time, path and commands, plus setting a
 * dispatch interval and forcing a dispatch.
 */
package unnamed;

import com.google.android.gms.analytics.internal.Command;

import java.util.Collection;
import java.util.Map;

interface HitDispatcher {
    void sendHit(Map<String, String> params, long hitTimeMs, String path, Collection<Command> commands);

    void setInterval(long dispatchIntervalMs);

    void dispatch();
}
