/*
 * Shows a message in an alert dialog titled with the app name, with a single OK button.
 */
package tk.altelio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AgreementDialog extends DialogFragment {

    static public AgreementDialog newInstance(String msg) {
        AgreementDialog f = new AgreementDialog();
        Bundle args = new Bundle();
        // The message is stored in the fragment arguments so onCreateDialog can read it back, also
        // when Android recreates the fragment.
        args.putString("msg", msg);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.app_name).setMessage(getArguments().getString("msg")).setPositiveButton("OK", new OkClickListener(this));
        return builder.create();
    }
}
