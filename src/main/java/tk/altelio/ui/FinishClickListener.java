/*
 * Finishes the activity that hosts the given ExitDialog when the dialog's button is clicked.
 */
package tk.altelio.ui;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final ExitDialog dialog;
    
    FinishClickListener(ExitDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.getActivity().finish();
    }
}
