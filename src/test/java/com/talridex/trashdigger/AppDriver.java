package com.talridex.trashdigger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Does the system's part for tests and the launcher: starts activities the way the system does,
 * lets queued work and background threads run, and reads what a screen shows.
 */
class AppDriver {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for, or gives null when it asked for none. */
    @SuppressWarnings("unchecked")
    static Activity followNext(Activity from, long waitMillis) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, waitMillis);
        if (started[0] == null) return null;
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return open(screen, started[0]);
    }

    /** Runs the main looper's queued work until the condition holds or the time is up. */
    static boolean waitFor(BooleanSupplier condition, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
    }

    /** The texts of every shown TextView (buttons included), one a line. */
    static String visibleTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.append(visibleTexts(group.getChildAt(i)));
        }
        return texts.toString();
    }
}
