/*
 * Budget screen for one login. A ViewPager shows one page for each of the user's scores, and a
 * RecyclerView lists all of their operations. The "login" argument keys every database query.
 * onResume reloads the score data that backs the pager count and notifies the pager, while the
 * operation list is loaded only once in onCreateView. Each pager page is a separate fragment that
 * receives the login and its page index.
 */
package renvanex.com.yourfinancepro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Score;

import java.util.ArrayList;

public class FragmentBudget extends Fragment {

    private int pos = 0;
    private ViewPager viewPager;
    private DBConnection db;
    private ArrayList<String> records;
    /**
     * Holds the score data behind the pager: its size is the page count.
     */
    private ArrayList<Score> data;
    private MyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_budget, container, false);

        db = FinanceApplication.getInstance().getDBConnection();

        // The fragment must be created with a "login" argument, because every query here and in
        // the pages reads it.
        records = db.getScores(getArguments().getString("login"));
        data = db.getScoreData(getArguments().getString("login"));

        viewPager = (ViewPager) root.findViewById(R.id.pager);

        // The child fragment manager makes the pages belong to this fragment instead of the
        // activity.
        adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Up to three pages on each side of the current one are kept alive. For example, while on
        // page 0, pages 1 to 3 stay created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        RecyclerView gainListView = (RecyclerView) root.findViewById(R.id.gainRecyclerView);
        gainListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        gainListView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity());
        gainListView.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setMoveDuration(1000);
        gainListView.setItemAnimator(itemAnimator);

        // The list of operations is loaded only here. refresh reloads the pager data but not this
        // list.
        gainListView.setAdapter(new GainRecyclerAdapter(db.getAllOperations(getArguments().getString("login"))));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the adapter already exists when refresh uses it.
        // The reload also runs each time the user returns to this screen.
        refresh();
    }

    /**
     * Reloads this login's scores and tells the pager, so that accounts added meanwhile (by a sync
     * or another screen) get their pages.
     */
    void refresh() {
        data = db.getScoreData(getArguments().getString("login"));
        adapter.notifyDataSetChanged();
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager mgr) {
            super(mgr);
        }

        @Override
        public int getCount() {
            // The scores loaded last; refresh reloads them and notifies the pager.
            return (data.size());
        }

        @Override
        public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for a page only at a position it has no fragment for
                // yet. The page index tells the new page which score to show.
                Fragment fragment = new BudgetFragmentPage();
                Bundle bundle = new Bundle();
                bundle.putString("login", getArguments().getString("login"));
                bundle.putInt("page", position);
                fragment.setArguments(bundle);

            return (fragment);
        }
    }

    class GainRecyclerAdapter extends RecyclerView.Adapter<GainRecyclerAdapter.ViewHolder> {

        ArrayList<Operation> operations;

        public GainRecyclerAdapter(ArrayList<Operation> operations) {
            this.operations = operations;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item,   parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Operation operation = operations.get(position);
            // Operations of type 1 show their sum in the primary colour, and every other type
            // shows it in red.
            if (operation.getType() == 1) {
                holder.gainItemText.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.gainItemText.setTextColor(Color.RED);
            }
            // The sum is printed with Double.toString, so a sum of 250 shows as "250.0".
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

            /**
             * The holder calls the enclosing fragment's getActivity, so it must be built while the
             * fragment is attached. Each of the four text views loads Roboto Light from the
             * assets.
             */
            public ViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                scoreGainTextView = (TextView) view.findViewById(R.id.scoreGainTextView);
                scoreGainTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainItemText = (TextView) view.findViewById(R.id.gainItemText);
                gainItemText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainCategoryText = (TextView) view.findViewById(R.id.gainCategoryTextView);
                gainCategoryText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                gainDateText = (TextView) view.findViewById(R.id.gainDateText);
                gainDateText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
            }

            @Override
            public void onClick(View v) {

            }
        }
    }
}
