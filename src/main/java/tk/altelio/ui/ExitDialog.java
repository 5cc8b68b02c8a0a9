/*
 * Confirmation dialog: onCreateDialog builds an alert titled app_name, with the exit_confirm
 * message and one exit button whose click goes to a FinishClickListener holding this fragment.
 */
package tk.altelio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ExitDialog extends DialogFragment {

    static public ExitDialog newInstance() {
        return new ExitDialog();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.app_name).setMessage(ResourceIds.exit_confirm).setPositiveButton(ResourceIds.exit, new FinishClickListener(this));
        return builder.create();
    }
}
