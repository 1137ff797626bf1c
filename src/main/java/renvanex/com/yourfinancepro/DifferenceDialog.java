/*
 * Shows a difference amount passed in its arguments and offers the add-gain screen when type is 1,
 * or the add-cost screen for any other type. Both screens receive the difference, login, email and
 * score from the same arguments. Cancel closes the dialog, while Ok starts the screen without
 * closing it.
 */
package renvanex.com.yourfinancepro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DifferenceDialog extends DialogFragment {

    private double difference;
    private int type;
    private String message;
    private TextView defTextView;
    private Button btnOk;
    private Button btnCancel;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.difference, null);
        builder.setTitle("").setView(view);

        // The caller must supply arguments; a missing diff or type reads as 0, and type 0 leads to
        // the cost branch.
        difference = getArguments().getDouble("diff");
        type = getArguments().getInt("type");

        if (type == 1) {
            // Example: a difference of 150.5 shows as the difference label, a space and 150.5,
            // then the add-gain prompt on the next line; Double.toString prints a whole 150 as
            // 150.0.
            message = getActivity().getString(R.string.difference_const) + " "
                    + Double.toString(difference)
                    + "\n" + getActivity().getString(R.string.add_new_gain);
        }
        else {
            message = getActivity().getString(R.string.difference_const) + " "
                    + Double.toString(difference)
                    + "\n" + getActivity().getString(R.string.add_new_cost);
        }
        defTextView = (TextView) view.findViewById(R.id.defTextView);
        defTextView.setText(message);
        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    Intent addGainIntent = new Intent(getActivity(), DialogAddGain.class);
                    addGainIntent.putExtra("diff", difference);
                    addGainIntent.putExtra("login", getArguments().getString("login"));
                    addGainIntent.putExtra("email", getArguments().getString("email"));
                    // score falls back to 0 when the caller put none in the arguments.
                    addGainIntent.putExtra("score", getArguments().getInt("score", 0));
                    startActivity(addGainIntent);
                }
                else {
                    Intent addCostIntent = new Intent(getActivity(), DialogAddCost.class);
                    addCostIntent.putExtra("diff", difference);
                    addCostIntent.putExtra("login", getArguments().getString("login"));
                    addCostIntent.putExtra("email", getArguments().getString("email"));
                    addCostIntent.putExtra("score", getArguments().getInt("score", 0));
                    startActivity(addCostIntent);
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }
}
