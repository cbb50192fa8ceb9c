package androidx.appcompat.app;

/**
 * Stand-in for AppCompat's ActionBar, handing on to the framework action bar.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        if (bar != null) bar.hide();
    }
}
