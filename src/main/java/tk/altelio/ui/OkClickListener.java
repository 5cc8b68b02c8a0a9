/*
 * Handles the AgreementDialog OK button. It does nothing itself, so the click only dismisses the
 * dialog.
 */
package tk.altelio.ui;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final AgreementDialog dialog;
    
    OkClickListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }

}
