// Stand-in for androidx.work's WorkManager (P_2): one instance per application, made by
// i(Context, c_2); f(name, policy, request) runs the request's worker on a background thread, in
// the configured process only.
package androidx.work;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class P_2 {
    private static P_2 instance;

    private final Context context;
    private final c_2 configuration;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> uniqueWork = new HashMap<>();

    private P_2(Context context, c_2 configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public static synchronized P_2 h(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            throw new IllegalStateException("WorkManager is not initialized");
        }
        return instance;
    }

    public static synchronized void i(Context context, c_2 configuration) {
        if (instance != null && instance.context == context.getApplicationContext()) {
            throw new IllegalStateException("WorkManager is already initialized");
        }
        instance = new P_2(context.getApplicationContext(), configuration);
    }

    public synchronized void f(String uniqueWorkName, k_2 policy, A_2 request) {
        if (configuration.processName != null && !configuration.processName.equals(Application.getProcessName())) {
            return;
        }
        if (configuration.logLevel <= Log.INFO) {
            Log.i("WorkManager", "Enqueued " + uniqueWorkName + " (" + policy + ")");
        }
        Future<?> previous = uniqueWork.put(uniqueWorkName, executor.submit(() -> {
            try {
                Worker worker = request.workerClass
                        .getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.inputData));
                worker.doWork();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
        if (previous != null && policy == k_2.REPLACE) {
            previous.cancel(true);
        }
    }
}
