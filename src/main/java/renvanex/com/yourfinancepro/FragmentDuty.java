/*
 * Shows the debt records for the login passed in the fragment arguments, filtered by a spinner,
 * and lets the user run setDebtOff on a record from a long-press context menu. The spinner
 * position is stored in filter. setUpList uses filter to pick one of three database queries,
 * replaces records with the result and builds a new adapter over it. The context-menu handler
 * looks a record up by its list row, so records must be the same list the adapter currently shows.
 * Both the spinner choice and the context action reload from the database rather than editing the
 * list in place.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Duty;

import java.util.ArrayList;

public class FragmentDuty extends Fragment {
    private ListView listView;
    private DBConnection db;
    private ArrayList<Duty> records;
    /**
     * Index into the debt_filter array. The values 0, 1 and 2 map to getDuty, getDebtOff and
     * getActiveDuty. As an int field it starts at 0, so the first load uses getDuty.
     */
    private int filter;

    private Spinner spinner;

    /**
     * Item ID for the one context-menu entry. onContextItemSelected does not compare against it,
     * so any selected item takes the setDebtOff path.
     */
    private final static int ID_DELETE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_duty, container, false);
        // db must be set before setUpList runs, both below and from the spinner listener.
        db = FinanceApplication.getInstance().getDBConnection();
        String[] debtFilter = getActivity().getResources().getStringArray(R.array.debt_filter);
        spinner = (Spinner) root.findViewById(R.id.debt_filter_spinner);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_row, R.id.spinner_text, debtFilter));
        spinner.setSelection(0);
        // The spinner normally reports its initial selection after layout. The list is therefore
        // loaded once explicitly below and again by this callback.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position becomes the filter directly. A position above 2 matches no
                // case in setUpList, which leaves records as it was.
                filter = position;
                setUpList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView = (ListView) root.findViewById(R.id.dutyListView);
        setUpList();

        // Registering the list makes a long-press on a row open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);

        return root;

    }

    /**
     * Queries with the login from the arguments, then wraps the new list in a fresh adapter. If
     * filter is outside 0..2, the previous records list is shown again.
     */
    private void setUpList() {
        switch (filter) {
            case 0: records = db.getDuty(getArguments().getString("login")); break;
            case 1: records = db.getDebtOff(getArguments().getString("login")); break;
            case 2: records = db.getActiveDuty(getArguments().getString("login")); break;
        }
        listView.setAdapter(new DutyAdapter(getActivity(), records));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, ID_DELETE, 0, R.string.debt_off);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the row's index in the adapter, and the adapter wraps records itself. For
        // example, a long-press on the third row gives position 2, so the ID of records.get(2) is
        // updated and the list reloads under the current filter.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        db.setDebtOff(records.get(menuInfo.position).getID());
        setUpList();
        return true;
    }

    /**
     * Row adapter over a list of Duty, and the row IDs are just positions.
     */
    class DutyAdapter extends BaseAdapter {
        Context context;
        ArrayList<Duty> names;
        LayoutInflater inflater;

        DutyAdapter(Context context, ArrayList<Duty> names) {
            this.context = context;
            this.names = names;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return names.size();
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
                view = inflater.inflate(R.layout.duty_item, parent, false);
            }

            TextView dutyTypeTextView = (TextView) view.findViewById(R.id.dutyTypeTextView);
            TextView dutyName = (TextView) view.findViewById(R.id.dutyName);
            TextView dutyDateTextView = (TextView) view.findViewById(R.id.dutyDateTextView);
            TextView dutySum = (TextView) view.findViewById(R.id.dutySum);
            // The duty_type labels are read again for every row bound.
            String[] types = getActivity().getResources().getStringArray(R.array.duty_type);

            if (names.iterator().hasNext()) {
                dutyName.setText(names.get(position).getPersonName());
                int type = names.get(position).getType();
                // Type 0 shows the first label, and any other value, such as 1 or 2, shows the
                // second.
                if (type == 0) {
                    dutyTypeTextView.setText(types[0]);
                } else {
                    dutyTypeTextView.setText(types[1]);
                }
                // Double.toString shows a sum of 1500 as "1500.0", with no currency formatting.
                dutySum.setText(Double.toString(names.get(position).getSum()));
                dutyDateTextView.setText(names.get(position).getDate());
            }
            return view;
        }
    }

}
