// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process, served only as an AAR):
// the app's lifecycle is RESUMED while one of its activities is resumed, STARTED while one is
// started, else CREATED. It watches the app's activities once an AppCompatActivity is created.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner OWNER = new ProcessLifecycleOwner();

    private Application application;
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            // Observers are refused here, while the library's process lifecycle lets them be added
            // and tells them of each change.
            throw new UnsupportedOperationException("the app's lifecycle is only read here");
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            throw new UnsupportedOperationException("the app's lifecycle is only read here");
        }

        @Override
        public State getCurrentState() {
            // The state drops as soon as the last activity pauses or stops, while the library
            // waits a short delay before moving down.
            if (!resumed.isEmpty()) {
                return State.RESUMED;
            }
            return started.isEmpty() ? State.CREATED : State.STARTED;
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

    /** Watches the activities of this application from now on. */
    public static void attach(Application application) {
        if (OWNER.application == application) {
            return;
        }
        OWNER.application = application;
        OWNER.started.clear();
        OWNER.resumed.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {
                OWNER.started.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                OWNER.resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                OWNER.resumed.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                OWNER.started.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
