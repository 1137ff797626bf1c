/*
 * Checks the budget screen and the handling of due plans against both the main screen's views and
 * the local database from db(). Each test seeds rows under its own login, opens the main screen
 * with main(login), then reads the outcome. The asserted balances therefore show that plans dated
 * yesterday are already applied when the checks run.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Score;
import renvanex.com.yourfinancepro.model.Transfer;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The budget section: a page per account, the operations, due plans and reached targets. */
public class BudgetTest extends ServerTestBase {

    /**
     * The page's view must exist, and an id that is not a TextView fails the cast.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Indexes the child fragments of the fragment in R.id.container; the tests take index 0 as the
     * first account's page.
     */
    private static Fragment page(MainActivity main, int number) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(number);
    }

    @Test
    public void pagePerAccountAndOperationsList() {
        addAccount("budget", "Cash", "1000", 0);
        addAccount("budget", "Card", "500", 0);
        addOperation(DialogAddGain.class, "budget", 0, 0, "200");
        addOperation(DialogAddCost.class, "budget", 1, 0, "50");
        MainActivity main = main("budget");

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        Fragment cash = page(main, 0);
        // The 1000 opening plus the 200 gain gives 1200.0; the cost of 50 went to Card, so Cash's
        // cost is 0.0.
        assertEquals("Cash  1200.0 RUB", text(cash, R.id.differenceTextView));
        // The gain total includes the opening 1000 as well, which matches the two rows in the gain
        // list.
        assertEquals("1200.0", text(cash, R.id.gainTextView));
        assertEquals("0.0", text(cash, R.id.costTextView));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.gainRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void duePlansAreRealisedByTheirKind() {
        addAccount("plans", "Cash", "1000", 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Kinds 0, 1 and 2 get sums 100, 200 and 300.
        int[] radios = {R.id.radioCostButton1, R.id.radioCostButton2, R.id.radioCostButton3};
        for (int kind = 0; kind < 3; kind++) {
            AddCostPlan plan = open(AddCostPlan.class, "login", "plans");
            type(plan, R.id.addSumGainEditText, Integer.toString(100 * (kind + 1)));
            plan.findViewById(radios[kind]).performClick();
            // Calendar.MONTH is zero-based and goes in unchanged.
            pickDate(plan, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
            menu(plan, R.id.hint_item);
        }

        MainActivity main = main("plans");
        // All three plans are due: 1000 − 600 = 400.
        assertEquals("Cash  400.0 RUB", text(page(main, 0), R.id.differenceTextView));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_YEAR, 1);
        String tomorrow = day.format(next.getTime());
        next.add(Calendar.DAY_OF_YEAR, 7);
        String inEightDays = day.format(next.getTime());
        // Two plans remain: the 200 one is next due tomorrow and the other tomorrow plus 7; only
        // the date part of plantime is compared.
        ArrayList<Operation> plans = db().getPlanningOperations("plans");
        assertEquals(2, plans.size());
        assertEquals(tomorrow, plans.get(0).getPlantime().substring(0, 10));
        assertEquals(200.0, plans.get(0).getSum(), 0);
        assertEquals(inEightDays, plans.get(1).getPlantime().substring(0, 10));
        // One cost row for each plan applied once.
        assertEquals(3, db().getCost("plans").size());
        Score cash = db().getScoreData("plans").get(0);
        assertEquals(600.0, cash.getCost(), 0);
        assertEquals(400.0, cash.getDiff(), 0);
    }

    @Test
    public void duePlannedTransfersMoveBothBalances() {
        addAccount("moves", "Cash", "1000", 0);
        addAccount("moves", "Card", "0", 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 10);
        // Two plans start yesterday and are due; the third, ten days out, must not move money.
        Object[][] plans = {{R.id.radioTransferButton1, yesterday}, {R.id.radioTransferButton2, yesterday},
                {R.id.radioTransferButton1, later}};
        for (Object[] kind : plans) {
            AddTransferPlan plan = open(AddTransferPlan.class, "login", "moves");
            select(plan, R.id.spinner_transfer_to, 1);
            type(plan, R.id.addSumGainEditText, "100");
            plan.findViewById((Integer) kind[0]).performClick();
            Calendar day = (Calendar) kind[1];
            pickDate(plan, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            menu(plan, R.id.hint_item);
        }

        main("moves");
        // Cash loses 2 × 100 and Card gains it.
        assertEquals(800.0, db().getScoreData("moves").get(0).getDiff(), 0);
        assertEquals(200.0, db().getScoreData("moves").get(1).getDiff(), 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String next = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        // Rows with isPlan 0 are realised transfers; a row with isPlan 2 must be next due
        // tomorrow, and any other row must be 1.
        int regular = 0;
        for (Transfer transfer : db().getTransfers("moves")) {
            if (transfer.getIsPlan() == 0) {
                regular++;
            } else if (transfer.getIsPlan() == 2) {
                assertEquals(next, transfer.getPlantime().substring(0, 10));
            } else {
                assertEquals(1, transfer.getIsPlan());
            }
        }
        assertEquals(2, regular);
        // Two realised transfers plus two plan rows.
        assertEquals(4, db().getTransfers("moves").size());
    }

    @Test
    public void reachedTargetIsAchievedWithADialog() {
        addAccount("goal", "Cash", "1000", 0);
        // A target of 800 against a balance of 1000 is already reached, so opening shows the
        // dlgAchieveTarget dialog and sets achieve to 2.
        addTarget("goal", "Phone", "800");

        MainActivity main = main("goal");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dlgAchieveTarget"));
        assertEquals(2, db().getTargets("goal").get(0).getAchieve());
    }
}
