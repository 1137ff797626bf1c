/*
 * Shows the logged-in user's planned operations as a vertical list. onCreateView inflates the
 * layout, takes the shared database connection from FinanceApplication, and loads the planning
 * operations for the "login" argument. It then sets up the RecyclerView with dividers and a linear
 * layout manager, and calls setUpList, which reloads the records and attaches the adapter.
 * PlanRecyclerAdapter binds each Operation's sum, category, score name and plan time, plus a fixed
 * label, into a plan_item row. Its ViewHolder looks up each row's text views once and gives them
 * the Roboto Light font.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;

import java.util.ArrayList;

public class FragmentPlan extends Fragment {

    private DBConnection db;
    private ArrayList<Operation> records;
    private RecyclerView planRecyclerView;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the fragment as contributing to the host's options menu, so menu callbacks are
        // delivered to it.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_plan, container, false);
        db = FinanceApplication.getInstance().getDBConnection();
        // The fragment must be created with an arguments bundle that holds a "login" string; that
        // value selects whose planned operations are loaded.
        records = db.getPlanningOperations(this.getArguments().getString("login"));
        planRecyclerView = (RecyclerView) view.findViewById(R.id.planRecyclerView);
        planRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // a full relayout on updates.
        planRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this.getActivity());
        planRecyclerView.setLayoutManager(linearLayoutManager);
        setUpList();

        return view;
    }

    /**
     * Reloads the records through fillData and passes that same list object to a new adapter, so
     * the adapter shows exactly what was just read.
     */
    private void setUpList() {
        fillData();
        planRecyclerView.setAdapter(new PlanRecyclerAdapter(records));
    }

    /**
     * Replaces the records field with a new list from the database for the current "login"
     * argument.
     */
    private void fillData() {
        records = db.getPlanningOperations(this.getArguments().getString("login"));
    }

    /**
     * Row count and row contents both come from the list given to the constructor.
     */
    class PlanRecyclerAdapter extends RecyclerView.Adapter<PlanRecyclerAdapter.ViewHolder> {

        ArrayList<Operation> operations;

        public PlanRecyclerAdapter(ArrayList<Operation> operation) {
            this.operations = operation;
        }

        @Override
        public PlanRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.plan_item, parent, false);
            PlanRecyclerAdapter.ViewHolder viewHolder = new PlanRecyclerAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PlanRecyclerAdapter.ViewHolder holder, int position) {
            // The position lies in the range 0 to getItemCount() - 1, so it indexes the list
            // directly.
            Operation operation = operations.get(position);
            // Double.toString produces the plain double form, so a sum of 1500 is shown as
            // "1500.0".
            holder.gainItemText.setText(Double.toString(operation.getSum()));
            holder.gainCategoryText.setText(operation.getCategory());
            holder.scoreGainTextView.setText(operation.getScoreName());
            holder.gainDateText.setText(operation.getPlantime());
            // Every row shows the same resource string; only the other four fields vary per
            // operation.
            holder.planOnText.setText(getResources().getString(R.string.plan_on_text));
        }

        @Override
        public int getItemCount() {
            return operations.size();
        }

        /**
         * Runs once per created row, not per bind, so each view lookup and font setup happens once
         * for each recycled row view; getActivity() must be non-null, meaning the fragment is
         * attached.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView gainItemText, scoreGainTextView, gainDateText, gainCategoryText, planOnText;

            public ViewHolder(View itemView) {
                super(itemView);
                // The holder is the click listener for the whole row view.
                itemView.setOnClickListener(this);
                scoreGainTextView = (TextView) itemView.findViewById(R.id.scoreGainTextView);
                scoreGainTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainItemText = (TextView) itemView.findViewById(R.id.gainItemText);
                gainItemText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainCategoryText =(TextView) itemView.findViewById(R.id.gainCategoryTextView);
                gainCategoryText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainDateText =(TextView) itemView.findViewById(R.id.gainDateText);
                gainDateText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                planOnText = (TextView) itemView.findViewById(R.id.plan_on_text);
                planOnText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
            }

            @Override
            public void onClick(View v) {
                // DialogAddGain is started only when the clicked view's id equals R.id.fab; a
                // click on a view with any other id does nothing.
                if(v.getId() == R.id.fab){
                    Intent intent = new Intent(getContext(), DialogAddGain.class);
                    startActivity(intent);
                }
            }
        }
    }

}
