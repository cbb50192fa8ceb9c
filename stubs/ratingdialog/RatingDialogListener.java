// Stand-in for the rating dialog library's listener: told how the rating dialog ended.
package ratingdialog;

import android.os.Parcelable;

public interface RatingDialogListener extends Parcelable {

    /** How the dialog ended; callers compare toString() with the constant's name. */
    enum Event { DISMISSED_WITH_CROSS, RATED_HIGH, RATED_LOW }

    /** rating is 0 for DISMISSED_WITH_CROSS, otherwise the stars given. */
    void onEvent(Event event, float rating);
}
