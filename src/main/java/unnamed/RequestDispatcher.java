/*
 * Contract for a request worker that exposes a Runnable queue and a worker thread, takes request
 * parameters, and accepts callbacks for raw configuration strings and for request configuration.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

interface RequestDispatcher {
    public void start();

    public LinkedBlockingQueue<Runnable> getQueue();

    public void setParams(Map<String, String> params);

    public void setConfig(StringCallback callback);

    public Thread getWorkerThread();

    interface StringCallback {
        void onResult(String rawConfig);
    }

    void setRequestConfigCallback(ConfigLoader.RequestConfigCallback requestConfigCallback);
}
