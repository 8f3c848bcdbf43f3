/*
 * Creating this object at once builds the processes bottom sheet and shows it through the
 * activity's support fragment manager.
 */
package com.obvevex.photos.dialogs.procs_dialog;

import androidx.appcompat.app.AppCompatActivity;

public class ProcsDialog {
    public ProcsDialog(AppCompatActivity activity) {
        ProcsBSFragment procsDialog = ProcsBSFragment.newInstance();
        procsDialog.show(activity.getSupportFragmentManager(), "LocalProcsBSFragmentd");
    }
}
