/*
 * Lists the login's targets, each with a progress bar toward its sum, a main-target marker and an
 * achieved or not-achieved icon. Tapping a row opens TargetView with the login, email and row
 * position. A long press opens a context menu whose single item makes that target the main one.
 * onCreateContextMenu saves the row in pos and onContextItemSelected reads it, so the two must run
 * in that order.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Score;
import renvanex.com.yourfinancepro.model.Target;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FragmentTarget extends Fragment {

    /**
     * Id of the single context menu item added in onCreateContextMenu.
     */
    private static final int ID_ADD = 100;
    private ListView listView;
    private ArrayList<Target> targets;
    private DBConnection db;
    private TargetAdapter adapter;
    /**
     * Row chosen by the last long press; set in onCreateContextMenu and read in
     * onContextItemSelected.
     */
    private int pos;

    @Override
    public void onCreate(Bundle savedInstanceState){
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_target, container, false);

        db = FinanceApplication.getInstance().getDBConnection();

        // Loaded each time the view is built; the adapter holds this list, and getItem and the
        // progress sum read from it.
        targets = db.getTargets(getArguments().getString("login"));

        listView = (ListView) v.findViewById(R.id.listView);

        setUpList();

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getContext(), TargetView.class);
                intent.putExtra("login", getArguments().getString("login"));
                intent.putExtra("email", getArguments().getString("email"));
                // The row index is passed rather than a target id.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        // Enables long-press menus on the rows, handled by the two context menu methods below.
        registerForContextMenu(listView);

        return v;

    }

    /**
     * Builds a new adapter over the current targets field; it runs again after targets is reloaded
     * so the list shows the new data.
     */
    private void setUpList(){
        adapter = new TargetAdapter(getActivity(), targets);
        listView.setAdapter(adapter);
    }

    class TargetAdapter extends BaseAdapter {

        Context context;
        ArrayList<Target> targets;
        LayoutInflater inflater;

        TargetAdapter(Context context, ArrayList<Target> targets) {
            // сохранение параметров конструктора в поля класса
            this.context = context;
            this.targets = targets;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            // The count comes from a new query on each call rather than from the targets list held
            // by this adapter.
            return db.getTargets(getArguments().getString("login")).size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return targets.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // используем свой макет
            View view = convertView;
            // A recycled row is reused when one is given; a new row is inflated only when there is
            // none.
            if (view == null) {
                view = inflater.inflate(R.layout.target_progress_item, parent, false);
            }

            Target targetData = getTarget(position);

            // заполняем View в пункте списка данными
            TextView targetItemName = (TextView) view.findViewById(R.id.targetItemName);

            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            ImageView mainTargetImage = (ImageView) view.findViewById(R.id.mainTargetImage);

            ImageView achieveTarget = (ImageView) view.findViewById(R.id.achieveImageView);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);

            // The first entry of the login's score data supplies the balance used for every row's
            // progress.
            ArrayList<Score> scores = db.getScoreData(getArguments().getString("login"));
            BigDecimal scoreDiff = new BigDecimal(scores.get(0).getDiff());

            Log.d("DIFF", Double.toString(scoreDiff.doubleValue()));

            BigDecimal sum = new BigDecimal(targets.get(position).getSum());

            Log.d("SUM", Double.toString(sum.doubleValue()));

            // The balance's share of the target sum, rounded to two places and scaled to a 0 to 100
            // range. For example, 456 of 1000 gives 0.46, which becomes 46. ProgressBar clamps
            // anything above its max of 100.
            BigDecimal progress = scoreDiff.divide(sum, 2, BigDecimal.ROUND_HALF_UP);
            Log.d("PROGRESS", Double.toString(progress.doubleValue()));

            // A negative ratio is clamped to 0 by ProgressBar, in the same way values above 100
            // are clamped.
            progressBar.setProgress((int)Math.round(progress.doubleValue() * 100));

            targetItemName.setText(targetData.getName());
            // State 1 marks the main target; INVISIBLE keeps the icon's space so the rows line up.
            if(targetData.getState() == 1) {
                mainTargetImage.setVisibility(View.VISIBLE);
            } else {
                mainTargetImage.setVisibility(View.INVISIBLE);
            }
            // An achieve value of 1 or more shows the good drawable, and anything lower shows the
            // bad one.
            if(targetData.getAchieve() >= 1){
                achieveTarget.setImageDrawable(getResources().getDrawable(R.drawable.good));
            } else {
                achieveTarget.setImageDrawable(getResources().getDrawable(R.drawable.bad));
            }

            return view;
        }

        // цель по позиции
        Target getTarget(int position) {
            return ((Target) getItem(position));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Long presses on listView carry AdapterContextMenuInfo, which gives the row position.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        pos = acmi.position;
        menu.add(0, ID_ADD, 0, R.string.main_target);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // This login's targets are cleared first and then the target at pos is marked. The list is
        // reloaded and gets a new adapter so the mark redraws. The menu has one item, so its id is
        // not checked.
        db.clearTargets(getArguments().getString("login"));
        db.setMainTarget(targets.get(pos).getID());
        targets = db.getTargets(getArguments().getString("login"));
        setUpList();
        return true;
    }

}
