/*
 * Shows the GPS status bottom sheet: constructing the object adds a new sheet to the activity's
 * fragment manager under a fixed tag.
 */
package com.obvevex.photos.dialogs.status_dialog;

import androidx.appcompat.app.AppCompatActivity;

public class StatusDialog {

    public StatusDialog(AppCompatActivity activity) {
        StatusBSFragment statusBSFragment = StatusBSFragment.newInstance();
        statusBSFragment.show(activity.getSupportFragmentManager(), "StatusBSFragment");
    }
}
