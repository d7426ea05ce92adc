// Stand-in for Google Play services' Task: a finished result or failure, handed to listeners on
// the main thread. Made by Tasks.forResult / Tasks.forException.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class Task<TResult> {
    public abstract TResult getResult();

    public abstract Exception getException();

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (getException() == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(getResult()));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (getException() != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(getException()));
        }
        return this;
    }
}
