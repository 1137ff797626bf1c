/*
 * Shows a dialog listing the planning types from the plan_type array. Picking an entry opens the
 * matching plan-entry activity and passes along the "login" and "email" values from the fragment's
 * arguments.
 */
package renvanex.com.yourfinancepro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class DialogAddPlan extends DialogFragment{

    private FragmentManager fragmentManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        fragmentManager = getActivity().getSupportFragmentManager();
        // The item index follows the order of the plan_type array: 0 opens the gain plan, 1 the
        // cost plan and 2 the transfer plan. Any other index does nothing.
        builder.setTitle(getActivity().getResources().getString(R.string.choose_planning_type)).setItems(R.array.plan_type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case 0:
                        intent = new Intent(getActivity(), AddGainPlan.class);
                        // getArguments() has to hold both keys, because each branch reads them
                        // when an entry is tapped.
                        intent.putExtra("login", getArguments().getString("login"));
                        intent.putExtra("email", getArguments().getString("email"));
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    case 1:
                        intent = new Intent(getActivity(), AddCostPlan.class);
                        intent.putExtra("login", getArguments().getString("login"));
                        intent.putExtra("email", getArguments().getString("email"));
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    case 2:
                        intent = new Intent(getActivity(), AddTransferPlan.class);
                        intent.putExtra("login", getArguments().getString("login"));
                        intent.putExtra("email", getArguments().getString("email"));
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                }
            }
        });

        return builder.create();
    }
}
