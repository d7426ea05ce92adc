// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process, served only as an AAR):
// the app's lifecycle is RESUMED while one of its activities is resumed, STARTED while one is
// started, else CREATED. ProcessLifecycleInitializer hands it the application at start.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner OWNER = new ProcessLifecycleOwner();

    private int startedActivities;
    private int resumedActivities;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            throw new UnsupportedOperationException("the app's lifecycle is only read here");
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            throw new UnsupportedOperationException("the app's lifecycle is only read here");
        }

        @Override
        public State getCurrentState() {
            if (resumedActivities > 0) {
                return State.RESUMED;
            }
            return startedActivities > 0 ? State.STARTED : State.CREATED;
        }
    };

    private ProcessLifecycleOwner() {}

    public static LifecycleOwner get() {
        return OWNER;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    static void attach(Application application) {
        OWNER.startedActivities = 0;
        OWNER.resumedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {
                OWNER.startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                OWNER.resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                OWNER.resumedActivities--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                OWNER.startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
