// Stand-in for androidx.work's Worker: built with its context and parameters, doWork runs on
// WorkManager's background thread.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context context;
    private final WorkerParameters parameters;

    public Worker(Context context, WorkerParameters workerParams) {
        this.context = context;
        this.parameters = workerParams;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public final Data getInputData() {
        return parameters.inputData;
    }

    public abstract Result doWork();

    public static class Result {
        private Result() {}

        public static Result success() {
            return new Result();
        }
    }
}
