package com.talridex.trashdigger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Invites the user to the store's page of our other apps. The market: link is tried first and the
 * web page is the fallback when no app handles it.
 */
public class MoreAppsDialog {

    private final Activity activity;

    public MoreAppsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(activity.getString(R.string.more_apps_title));
        dialog.setMessage(activity.getString(R.string.more_apps_message));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.more_apps_open),
                (d, which) -> openStore());
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.more_apps_close),
                (d, which) -> d.dismiss());
        dialog.show();
    }

    void openStore() {
        String link = activity.getString(R.string.more_apps_link);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link.replace("market://", "https://play.google.com/store/"))));
        }
    }
}
