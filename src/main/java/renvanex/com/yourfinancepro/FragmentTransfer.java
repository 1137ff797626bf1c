/*
 * Shows one user's transfers as a list. onCreateView takes the shared database connection and
 * loads the transfers for the "login" argument into records. It then hands that list to the inner
 * adapter, which inflates one transfer_item row per entry. The adapter reads the fragment's db and
 * arguments directly, so it works only while attached to this fragment, after onCreateView has
 * run. The fragment needs an arguments bundle holding a "login" string; if getArguments() returns
 * null, loading fails with a NullPointerException.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Transfer;

import java.util.ArrayList;

public class FragmentTransfer extends Fragment{
    private ListView transferListView;
    private DBConnection db;
    private ArrayList<Transfer> records;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this fragment for options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transfer, container, false);
        db = FinanceApplication.getInstance().getDBConnection();
        transferListView = (ListView)root.findViewById(R.id.transferListView);
        // fillData must run before setUpList, because the adapter is built over records; in the
        // other order it would receive null.
        fillData();
        setUpList();
        return root;
    }


    private void setUpList() {
        transferListView.setAdapter(new TransferAdapter(getActivity(), records));
    }


    private void fillData(){
        // Replaces records with a fresh database query for the user named in the arguments bundle.
        records = db.getTransfers(getArguments().getString("login"));
    }

    // адаптер
    class TransferAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transfer> names;
        LayoutInflater inflater;
        TransferAdapter(Context context,ArrayList<Transfer> names) {
            this.context = context;
            this.names = names;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from a new database query rather than from names. It therefore
            // equals names.size() only while the stored transfers are unchanged since fillData,
            // and getView indexes names with every position below this count.
            return db.getTransfers(getArguments().getString("login")).size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are just list positions, so they change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Reuses a recycled row when the ListView offers one, and inflates transfer_item only
            // when there is none.
            if (view == null) {
                view = inflater.inflate(R.layout.transfer_item, parent, false);
            }

            TextView transferItemFrom = (TextView) view.findViewById(R.id.transferItemFrom);
            // Typefaces are created from asset files on every getView call: medium for the two
            // account names, light for the sum and its label.
            transferItemFrom.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
            TextView transferItemTo = (TextView) view.findViewById(R.id.transferItemTo);
            transferItemTo.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
            TextView transferItemSum = (TextView) view.findViewById(R.id.transferItemSum);
            transferItemSum.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
            TextView transferSumLabel = (TextView) view.findViewById(R.id.transferSumLabel);
            transferSumLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));


            // Text is set only when names has at least one element; for an empty list the row
            // keeps whatever text its layout or recycled view already had.
            if (names.iterator().hasNext()) {
                transferItemFrom.setText(names.get(position).getScoreFrom());
                transferItemTo.setText(names.get(position).getScoreTo());
                // The sum is shown through Double.toString, so a value of 1500 appears as
                // "1500.0".
                transferItemSum.setText(Double.toString(names.get(position).getSum()));
            }

            return view;
        }
    }

}
