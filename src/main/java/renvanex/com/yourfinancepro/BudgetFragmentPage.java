package renvanex.com.yourfinancepro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Score;
import renvanex.com.yourfinancepro.model.Target;
import renvanex.com.yourfinancepro.model.Transfer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Фрагмент для отображения страницы счета.
 * <p/>
 * <h1>BudgetFragmentPage</h1>
 */

public class BudgetFragmentPage extends Fragment {

    private TextView gainTextView;
    private TextView costTextView;
    private TextView differenceTextView;
    private Score score;
    private String title;
    private ArrayList<Score> scores;
    private int pageNumber;
    // Объект для доступа к базе данных.
    private DBConnection db;

    /**
     * Only refreshes pageNumber from the arguments. Nothing is written into outState, so after
     * recreation the page is found again only through the "page" argument.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageNumber = getArguments().getInt("page");
        Log.d("PAGE", "onSaveInstanceState:" + pageNumber);
    }

    /**
     * Обновляет номер страницы, список счетов пользователя и название текущего счета.
     */
    @Override
    public void onResume() {
        // Reloads the account list every time the page comes back to the foreground, so the title
        // follows the current data. This throws if "page" is no longer a valid index into the
        // reloaded list.
        super.onResume();
        pageNumber = getArguments().getInt("page");
        scores = db.getScoreData(getArguments().getString("login"));
        title = scores.get(pageNumber).getName();
        Log.d("PAGE", "onResume:" + pageNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Destroy", "onDestroy: " + pageNumber);
    }

    /**
     * Создаем новый фрагмент. Получает подключение к базе данных и счет текущей страницы.
     * Отмечает достигнутые цели, проводит наступившие плановые операции и плановые переводы.
     *
     * @param savedInstanceState Состояние сохраненного экземпляра. Использует платформа, чтобы вернуть этот
     *                           фрагмент на предыдущее состояние, когда это требуется.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires the "login" and "page" arguments. "page" is a zero-based index into the user's
        // accounts, in the order that getScoreData returns them.
        super.onCreate(savedInstanceState);
        db = FinanceApplication.getInstance().getDBConnection();
        pageNumber = getArguments().getInt("page");
        // Active targets are compared with this page's balance only. Each target whose sum is at
        // most the balance is marked achieved and archived, and gets its own dialog under the same
        // tag. For example, with a balance of 500 and targets of 300 and 800, only the 300 target
        // is handled.
        ArrayList<Target> targets = db.getActiveTargets();
        ArrayList<Score> scoreData = db.getScoreData(getArguments().getString("login"));
        double currentSum = scoreData.get(pageNumber).getDiff();
        Log.d("DIFFERENCE", Double.toString(currentSum));
        for (Target target : targets) {
            double targetSum = target.getSum();
            if (targetSum <= currentSum) {
                db.achieveTarget(target.getName());
                db.setArchiveTarget(target.getName());
                DialogFragment fragment = new DialogTargetAchieve();
                fragment.show(getActivity().getSupportFragmentManager(), "dlgAchieveTarget");
            }
        }

        // валидация плана операций

        ArrayList<Operation> planOp = db.getPlanningOperations(getArguments().getString("login"));
        ArrayList<Transfer> planTransfers = db.getTransfers(getArguments().getString("login"));
        Date curDate = new Date();
        Log.d("SIZE_PLAN", Integer.toString(planOp.size()));
        for (Operation op : planOp) {
            String sd = op.getPlantime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(sd);
                // An operation whose plan time has not been reached is left untouched. A plan time
                // equal to now counts as due.
                if (curDate.getTime() >= date.getTime()) {
                    Log.d("CUR_DATE", Long.toString(curDate.getTime()));
                    Log.d("PLAN_DATE", Long.toString(date.getTime()));
                    Log.d("DATE", sd);
                    // Each realised plan adds its sum to the account's gain or cost by its type. A
                    // one-off plan is replaced by a regular entry (flag 0) at its original plan time.
                    if (op.getType() == 1) {
                        db.updateGainField(op.getScoreName(), op.getSum());
                    } else {
                        db.updateCostField(op.getScoreName(), op.getSum());
                    }
                    if (op.getIsPlanning() == 1) {
                        Log.d("ONE_PLAN", "YES");
                        db.deleteOperation(op);
                        db.insertOperation(op, getArguments().getString("login"), 0, op.getPlantime());
                    } else if (op.getIsPlanning() == 2) {
                        // перенос операции на следующий день
                        Calendar calendar = Calendar.getInstance();
                        // The next occurrence is counted from now, not from the old plan time, so
                        // missed days are not replayed. If the operation was due three days ago,
                        // it yields one regular entry and a new plan for tomorrow at the current
                        // clock time.
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        Date date2 = calendar.getTime();
                        String repeatDate = format.format(date2);
                        db.deleteOperation(op);
                        db.insertOperation(op, getArguments().getString("login"), 2, repeatDate);
                        db.insertOperation(op, getArguments().getString("login"), 0, op.getPlantime());
                        Log.d("REPEAT_DATE", repeatDate);
                    } else if (op.getIsPlanning() == 3) {
                        // This works like flag 2, except that the next plan is placed eight days
                        // after now.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, 8);
                        Date date2 = calendar.getTime();
                        String repeatDate = format.format(date2);
                        db.deleteOperation(op);
                        db.insertOperation(op, getArguments().getString("login"), 3, repeatDate);
                        db.insertOperation(op, getArguments().getString("login"), 0, op.getPlantime());
                        Log.d("REPEAT_DATE", repeatDate);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A planned transfer is realised as a planned operation is, once its plan time is reached:
        // a regular transfer (flag 0) moves both balances, and flags 2 and 3 get their next plan
        // 1 and 8 days ahead.
        for (Transfer transfer : planTransfers) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                if (transfer.getIsPlan() != 0 && curDate.getTime() >= format.parse(transfer.getPlantime()).getTime()) {
                    db.deleteTransfer(transfer);
                    if (transfer.getIsPlan() != 1) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, transfer.getIsPlan() == 2 ? 1 : 8);
                        db.insertTransfer(transfer.getScoreFrom(), transfer.getScoreTo(), transfer.getSum(), transfer.getDate(), transfer.getIsPlan(), getArguments().getString("login"), format.format(calendar.getTime()));
                    }
                    db.insertTransfer(transfer.getScoreFrom(), transfer.getScoreTo(), transfer.getSum(), transfer.getDate(), 0, getArguments().getString("login"), transfer.getPlantime());
                    db.updateCostField(transfer.getScoreFrom(), transfer.getSum());
                    db.updateGainField(transfer.getScoreTo(), transfer.getSum());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The page shows its account as it stands after the realisation.
        score = db.getScoreData(getArguments().getString("login")).get(pageNumber);
    }

    /**
     * Создает представление страницы. Пополняет графическое представление текстовых полей данными из счета.
     *
     * @param inflater           LayoutInflater для создания иерархии.
     * @param container          ViewGroup.
     * @param savedInstanceState Состояние сохраненного экземпляра xml представления.
     * @return RootView, сформированный файл xml.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The numbers come from the score snapshot taken in onCreate. onResume does not refresh
        // them.
        View rootView = inflater.inflate(R.layout.budget_fragment_page, container, false);
        gainTextView = (TextView) rootView.findViewById(R.id.gainTextView);
        gainTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf"));
        gainTextView.setText(Double.toString(score.getGain()));

        costTextView = (TextView) rootView.findViewById(R.id.costTextView);
        costTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf"));
        costTextView.setText(Double.toString(score.getCost()));

        differenceTextView = (TextView) rootView.findViewById(R.id.differenceTextView);
        differenceTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf"));
        // For an account named Cash with a balance of 1500, this shows "Cash  1500.0 " followed by
        // the currency.
        differenceTextView.setText(score.getName() + "  " + Double.toString(score.getDiff()) + " " +
                score.getCurrency());

        return rootView;
    }
}
