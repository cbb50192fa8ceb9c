package com.talridex.trashdigger;

import android.content.DialogInterface;

/**
 * Click listener that only dismisses the dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
