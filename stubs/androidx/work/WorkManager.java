// Stand-in for androidx.work's WorkManager: one instance per application, made by
// initialize; enqueueUniqueWork runs the request's worker on a background thread, in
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

public class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final Configuration configuration;
    /**
     * One thread runs all queued work in turn and keeps it only in memory, while the library runs
     * work on a pool of threads and stores it in a database.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> uniqueWork = new HashMap<>();

    private WorkManager(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public static synchronized WorkManager getInstance(Context context) {
        // This stub throws unless initialize ran for this application, while the library can also
        // initialize itself on first use.
        if (instance == null || instance.context != context.getApplicationContext()) {
            throw new IllegalStateException("WorkManager is not initialized");
        }
        return instance;
    }

    public static synchronized void initialize(Context context, Configuration configuration) {
        if (instance != null && instance.context == context.getApplicationContext()) {
            throw new IllegalStateException("WorkManager is already initialized");
        }
        instance = new WorkManager(context.getApplicationContext(), configuration);
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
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
        if (previous != null && policy == ExistingWorkPolicy.REPLACE) {
            previous.cancel(true);
        }
    }
}
