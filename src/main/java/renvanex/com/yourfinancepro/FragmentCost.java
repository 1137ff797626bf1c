/*
 * Lists the operations returned by db.getCost for a login and the account chosen in a spinner, in
 * a RecyclerView with dividers. The fragment needs a "login" argument, which picks both the
 * accounts for the spinner and the operations for the list. Selecting an account stores its name
 * in scorename and rebuilds the list with a new adapter. Tapping a row opens OperationView with
 * the login, email, account filter and the row's position.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;

import java.util.ArrayList;

public class FragmentCost extends Fragment {

    private RecyclerView costListView;
    private LinearLayoutManager linearLayoutManager;
    private DBConnection db;
    private ArrayList<Operation> records;
    private ArrayList<String> scores;
    private Spinner filterScoreSpinner;
    private String scorename;
    private TextView addCostTextLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets this fragment contribute items to the options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cost, container, false);
        db = FinanceApplication.getInstance().getDBConnection();
        // The fragment must be created with a "login" argument; getArguments() is read again on
        // every list load and row tap.
        scores = db.getScores(getArguments().getString("login"));
        addCostTextLabel = (TextView) rootView.findViewById(R.id.addCostTextLabel);
        addCostTextLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
        costListView = (RecyclerView) rootView.findViewById(R.id.costRecyclerView);
        costListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Tells the RecyclerView that changes to its items don't change its own size, which avoids
        // a relayout of the view.
        costListView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        costListView.setLayoutManager(linearLayoutManager);

        filterScoreSpinner = (Spinner) rootView.findViewById(R.id.filterScoreSpinner);
        // Spinner entries are account names in the order db.getScores returns them, indexed by
        // position in onItemSelected.
        filterScoreSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_row, R.id.spinner_text, scores));
        filterScoreSpinner.setSelection(0);
        filterScoreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scorename = scores.get(position);
                // Each selection reloads from the database and replaces the adapter rather than
                // updating the old one.
                setUpList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs before the spinner reports its first selection, so this first load queries with
        // scorename still null; the selection callback then loads again for the first account.
        setUpList();
        return rootView;
    }

    private void setUpList() {
        fillData();
        costListView.setAdapter(new CostRecyclerAdapter(records));
    }

    private void fillData() {
        records = db.getCost(getArguments().getString("login"), scorename);
    }

    /**
     * Binds each Operation to a row that shows its sum, category, account name and date.
     */
    class CostRecyclerAdapter extends RecyclerView.Adapter<CostRecyclerAdapter.ViewHolder> {
        ArrayList<Operation> operations;

        public CostRecyclerAdapter(ArrayList<Operation> operations) {
            this.operations = operations;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Operation operation = operations.get(position);
            // The sum is shown through Double.toString without rounding, so 12.5 appears as 12.5
            // rather than 12.50.
            holder.gainItemText.setText(Double.toString(operation.getSum()));
            holder.gainCategoryText.setText(operation.getCategory());
            holder.scoreGainTextView.setText(operation.getScoreName());
            holder.gainDateText.setText(operation.getDate());

        }

        @Override
        public int getItemCount() {
            return operations.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView scoreGainTextView;
            TextView gainItemText;
            TextView gainCategoryText;
            TextView gainDateText;

            public ViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                scoreGainTextView = (TextView) view.findViewById(R.id.scoreGainTextView);
                // The font is loaded from assets anew for each of the four views in every holder.
                scoreGainTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainItemText = (TextView) view.findViewById(R.id.gainItemText);
                // Sums in this list are always drawn in red.
                gainItemText.setTextColor(Color.RED);
                gainItemText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainCategoryText = (TextView) view.findViewById(R.id.gainCategoryTextView);
                gainCategoryText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainDateText = (TextView) view.findViewById(R.id.gainDateText);
                gainDateText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OperationView.class);
                intent.putExtra("login", getArguments().getString("login"));
                intent.putExtra("email", getArguments().getString("email"));
                // type 2 and the current scorename are sent with the tapped row's position, which
                // counts within the filtered list on screen, not across all operations.
                intent.putExtra("type", 2);
                intent.putExtra("scorename",scorename);
                intent.putExtra("position", getPosition());
                startActivity(intent);
            }
        }
    }

}
