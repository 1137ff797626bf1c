/*
 * Shows the entries of the plan_type array and opens the add-gain, add-cost or add-transfer screen
 * for the tapped entry, passing on the login and email from its fragment arguments.
 */
package renvanex.com.yourfinancepro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogOperationChoice extends DialogFragment {

    /**
     * The tapped position picks the screen, so plan_type must list gain, cost and transfer in that
     * order, and any further entry matches no case and opens nothing. The caller must set
     * arguments before showing the dialog, since each case reads login and email from
     * getArguments.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.choose_planning_type))
                .setItems(R.array.plan_type, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent addGainIntent = new Intent(getContext(), DialogAddGain.class);
                                addGainIntent.putExtra("login", getArguments().getString("login"));
                                addGainIntent.putExtra("email", getArguments().getString("email"));
                                startActivity(addGainIntent);
                                dialog.dismiss();
                                break;
                            case 1:
                                Intent addCostIntent = new Intent(getContext(), DialogAddCost.class);
                                addCostIntent.putExtra("login", getArguments().getString("login"));
                                addCostIntent.putExtra("email", getArguments().getString("email"));
                                startActivity(addCostIntent);
                                dialog.dismiss();
                                break;
                            case 2:
                                Intent addTransferIntent = new Intent(getContext(), DialogAddTransfer.class);
                                addTransferIntent.putExtra("login", getArguments().getString("login"));
                                addTransferIntent.putExtra("email", getArguments().getString("email"));
                                startActivity(addTransferIntent);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        return builder.create();
    }
}
