/*
 * Lists the limit_type entries and opens DialogAddLimit with the tapped position as its type,
 * along with the login and email from the fragment arguments.
 */
package renvanex.com.yourfinancepro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

public class DialogTypeLimit extends DialogFragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.choose_limit_type))
                .setItems(R.array.limit_type, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), DialogAddLimit.class);
                        // The raw list position is passed on, so what each type means to
                        // DialogAddLimit depends on the order of the limit_type array; the first
                        // entry becomes type 0.
                        i.putExtra("type", which);
                        i.putExtra("login", getArguments().getString("login"));
                        i.putExtra("email", getArguments().getString("email"));
                        Log.d("TYPE:", Integer.toString(which));
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
