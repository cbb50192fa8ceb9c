/*
 * Counts started activities of the current application and replays the transitions as ON_START and
 * ON_STOP to observers that Lifecycling wraps.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX's ProcessLifecycleOwner (its library ships only as an AAR). It counts the
 * started activities of the application: the first start moves the process to STARTED and
 * dispatches ON_START, the last stop moves it back to CREATED with ON_STOP. Observers are wrapped
 * by lifecycle-common's Lifecycling, which finds generated adapters such as
 * AppOpenManager_LifecycleAdapter.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {

    private static ProcessLifecycleOwner instance;

    private final Application application;
    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private int startedCount = 0;

    /** One owner for the running application. */
    public static synchronized ProcessLifecycleOwner get() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new ProcessLifecycleOwner(application);
        }
        return instance;
    }

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0) lifecycle.moveTo(Lifecycle.State.STARTED, Lifecycle.Event.ON_START);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // ON_STOP is sent as soon as the count reaches zero and the state never becomes
                // RESUMED, whereas AndroidX delays ON_STOP briefly and also sends ON_RESUME and
                // ON_PAUSE.
                if (--startedCount == 0) lifecycle.moveTo(Lifecycle.State.CREATED, Lifecycle.Event.ON_STOP);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private class ProcessLifecycle extends Lifecycle {
        private final List<LifecycleObserver> observers = new ArrayList<>();
        private final List<LifecycleEventObserver> wrapped = new ArrayList<>();
        private State state = State.CREATED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            observers.add(observer);
            wrapped.add(eventObserver);
            eventObserver.onStateChanged(ProcessLifecycleOwner.this, Event.ON_CREATE);
            if (state == State.STARTED) eventObserver.onStateChanged(ProcessLifecycleOwner.this, Event.ON_START);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            int index = observers.indexOf(observer);
            if (index < 0) return;
            observers.remove(index);
            wrapped.remove(index);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(State newState, Event event) {
            state = newState;
            for (LifecycleEventObserver observer : new ArrayList<>(wrapped)) {
                observer.onStateChanged(ProcessLifecycleOwner.this, event);
            }
        }
    }
}
