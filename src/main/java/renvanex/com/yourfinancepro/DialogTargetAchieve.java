/*
 * Builds a one-button alert with the target-reached message; the OK button has no listener, so
 * pressing it only dismisses the dialog.
 */
package renvanex.com.yourfinancepro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user that a target has been reached.
 */
public class DialogTargetAchieve extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.target_achieved).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
