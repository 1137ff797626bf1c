/*
 * Shows the limits of kind 0 for the login in the fragment arguments as rows of name and sum.
 * onCreateView reads the list once and gives it to LimitAdapter. getCount takes its size from a
 * new query on each call, while getView reads names from the list held since creation. The
 * context-menu callbacks add nothing and mark every selection as handled.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Limit;

import java.util.ArrayList;

public class FragmentLimitGain extends Fragment {
    private ListView scoreListView;
    private ArrayList<Limit> scoreLimits;
    private DBConnection db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_limit_gain, container, false);
        db = FinanceApplication.getInstance().getDBConnection();
        scoreListView = (ListView) root.findViewById(R.id.scoreListView);

        // Passes kind 0 to getLimits, while FragmentLimitCategories passes 1 with the same row
        // layout.
        scoreLimits = db.getLimits(0, getArguments().getString("login"));

        scoreListView.setAdapter(new LimitAdapter(getContext(), scoreLimits));

        return root;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true without checking the item, so any selection is consumed here.
        return true;
    }

    class LimitAdapter extends BaseAdapter {
        Context context;
        ArrayList<Limit> names;
        LayoutInflater inflater;

        LimitAdapter(Context context, ArrayList<Limit> names) {
            this.context = context;
            this.names = names;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Queries the database on every call. ListView asks for the count often, and getView
            // below calls it again for its log line.
            return db.getLimits(0, getArguments().getString("login")).size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.limit_item, parent, false);
            }

            TextView nameLimitView = (TextView) view.findViewById(R.id.nameLimitView);
            // A new Typeface is created from the asset for both text views each time a row is
            // bound.
            nameLimitView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
            TextView sumLimitView = (TextView) view.findViewById(R.id.sumLimitView);
            sumLimitView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));

            Log.d("SIZE", Integer.toString(getCount()));

            nameLimitView.setText(names.get(position).getName());
            // Double.toString shows a sum of 300 as "300.0".
            sumLimitView.setText(Double.toString(names.get(position).getSum()));

            return view;
        }
    }
}
