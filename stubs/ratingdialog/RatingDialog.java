// Stand-in for the rating dialog library's dialog and its builder: five stars, an optional Yes
// button and a closing cross, laid out in code.
package ratingdialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class RatingDialog extends DialogFragment {

    private String packageName;
    private String appName;
    private int backgroundColor = Color.WHITE;
    private int titleTextColor = Color.BLACK;
    private int accentColor = Color.BLUE;
    private String email;
    private int iconRes;
    private boolean showYesButton;
    private int yesButtonBackgroundColor = Color.WHITE;
    private int yesButtonBorderColor = Color.GRAY;
    private RatingDialogListener listener;

    public static class Builder {
        private final RatingDialog dialog = new RatingDialog();

        public Builder(String packageName, String appName) {
            dialog.packageName = packageName;
            dialog.appName = appName;
        }

        public Builder setBackgroundColor(int color) { dialog.backgroundColor = color; return this; }
        public Builder setTitleTextColor(int color) { dialog.titleTextColor = color; return this; }
        public Builder setAccentColor(int color) { dialog.accentColor = color; return this; }
        public Builder setEmail(String email) { dialog.email = email; return this; }
        public Builder setIcon(int resId) { dialog.iconRes = resId; return this; }
        public Builder setShowYesButton(boolean show) { dialog.showYesButton = show; return this; }
        public Builder setYesButtonBackgroundColor(int color) { dialog.yesButtonBackgroundColor = color; return this; }
        public Builder setYesButtonBorderColor(int color) { dialog.yesButtonBorderColor = color; return this; }
        public Builder setListener(RatingDialogListener listener) { dialog.listener = listener; return this; }

        public RatingDialog build() { return dialog; }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        int pad = dp(16);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(backgroundColor);
        root.setPadding(pad, pad / 2, pad, pad);

        TextView cross = new TextView(activity);
        cross.setText("\u2715");
        cross.setTextSize(20);
        cross.setTextColor(titleTextColor);
        cross.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        cross.setTag("close");
        cross.setOnClickListener(v -> {
            notifyListener(RatingDialogListener.Event.DISMISSED_WITH_CROSS, 0);
            dismiss();
        });
        FrameLayout top = new FrameLayout(activity);
        top.addView(cross, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        root.addView(top, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            root.addView(icon, new LinearLayout.LayoutParams(dp(64), dp(64)));
        }

        TextView title = new TextView(activity);
        title.setText(appName);
        title.setTextSize(20);
        title.setTextColor(titleTextColor);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(title);

        RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        stars.setProgressTintList(ColorStateList.valueOf(accentColor));
        stars.setTag("stars");
        root.addView(stars, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (showYesButton) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(yesButtonBackgroundColor);
            shape.setStroke(dp(2), yesButtonBorderColor);
            shape.setCornerRadius(dp(4));

            Button yes = new Button(activity);
            yes.setText("Yes");
            yes.setTextColor(titleTextColor);
            yes.setBackground(shape);
            yes.setTag("yes");
            yes.setOnClickListener(v -> submit(stars.getRating()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = pad;
            root.addView(yes, params);
        } else {
            stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> submit(rating));
        }
        return root;
    }

    /** Four stars or more go to the store listing, fewer to a mail to the address set. */
    private void submit(float rating) {
        Activity activity = getActivity();
        if (rating >= 4) {
            notifyListener(RatingDialogListener.Event.RATED_HIGH, rating);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else {
            notifyListener(RatingDialogListener.Event.RATED_LOW, rating);
            try {
                activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + (email == null ? "" : email))));
            } catch (ActivityNotFoundException ignored) {
                // No mail app: nothing to open.
            }
        }
        dismiss();
    }

    private void notifyListener(RatingDialogListener.Event event, float rating) {
        if (listener != null) listener.onEvent(event, rating);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
