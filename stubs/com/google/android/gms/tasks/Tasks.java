// Stand-in for Google Play services' Tasks: finished tasks for the other stand-ins to return.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Exception getException() {
                return null;
            }
        };
    }

    public static <TResult> Task<TResult> forException(final Exception exception) {
        return new Task<TResult>() {
            @Override
            public TResult getResult() {
                // A failed task gives null here, whereas Play services' getResult throws a
                // RuntimeExecutionException wrapping the exception.
                return null;
            }

            @Override
            public Exception getException() {
                return exception;
            }
        };
    }
}
