package com.talridex.trashdigger;

import android.content.DialogInterface;

/**
 * Click listener that only dismisses the dialog; the activity argument is unused.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {


    DismissDialogListener(BasicScanResultActivity outerInst) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
