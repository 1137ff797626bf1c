/*
 * Opens a gain and a cost from their section lists, then edits each and checks the stored row and
 * the account balance. The edit screen is reached from the operation screen's edit button.
 * Cancelling it must leave the balance as it is, while saving replaces the old sum rather than
 * adding to it. The category spinners on the edit screen are preset from the operation and reload
 * subcategories when the category changes.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;

import org.junit.Test;

/** Gains and costs: the lists by account, the operation screen and its edit with the balance following. */
public class OperationsTest extends ServerTestBase {

    /** Taps the first row of the section's list and follows the screens it opens. */
    private static OperationView tapFirstRow(MainActivity main, int listId) {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        // The holder must be laid out, and the screen opened must be an OperationView or the cast
        // fails.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return (OperationView) follow(main);
    }

    private static double balance(String login) {
        return db().getScoreData(login).get(0).getDiff();
    }

    @Test
    public void gainOpensAndItsEditMovesTheBalance() {
        addAccount("gains", "Cash", "1000", 0);
        // The 1000 opening plus 200 gives 1200.
        addOperation(DialogAddGain.class, "gains", 0, 0, "200");
        MainActivity main = main("gains");
        section(main, R.id.nav_gain);

        OperationView view = tapFirstRow(main, R.id.gainRecyclerView);
        assertEquals("200.0", ((TextView) view.findViewById(R.id.sumView)).getText().toString());
        assertEquals("Зарплата", ((TextView) view.findViewById(R.id.categoryName)).getText().toString());

        view.findViewById(R.id.fabEdit).performClick();
        menu(follow(view), R.id.fragment_item_cancel);
        assertEquals(1200.0, balance("gains"), 0);

        view.findViewById(R.id.fabEdit).performClick();
        Activity edit = follow(view);
        type(edit, R.id.sumEditText, "300");
        type(edit, R.id.commentEditText, "аренда");
        select(edit, R.id.spinner_gain_category, 1);
        select(edit, R.id.spinner_gain_subcategory, 1);
        menu(edit, R.id.hint_item);

        // The 300 replaces the 200: 1000 + 300 = 1300, not 1500.
        assertEquals(1300.0, balance("gains"), 0);
        Operation gain = db().getGain("gains").get(0);
        assertEquals(300.0, gain.getSum(), 0);
        assertEquals("Сдача в аренду", gain.getCategory());
        // Category position 1 with subcategory 1 is stored as Сдача в аренду under main category
        // 2.
        assertEquals(2, gain.getMainCategory());
        // Saving starts a further screen that carries an email extra for this login.
        assertEquals("gains@mail.example", shadowOf(edit).getNextStartedActivity().getStringExtra("email"));
    }

    @Test
    public void costsListByAccountAndEditOffersTheCategorysSubcategories() {
        addAccount("costs", "Cash", "1000", 0);
        addAccount("costs", "Card", "500", 0);
        // A cost of 100 on Cash, which the account filter must hide.
        addOperation(DialogAddCost.class, "costs", 0, 0, "100");
        // A second cost, on Card with category and subcategory 1, goes in by hand.
        Activity add = open(DialogAddCost.class, "login", "costs");
        select(add, R.id.spinner_gain, 1);
        select(add, R.id.spinner_category, 1);
        select(add, R.id.spinner_cost_subcategory, 1);
        type(add, R.id.addSumCostEditText, "3450.50");
        menu(add, R.id.hint_item);
        MainActivity main = main("costs");
        section(main, R.id.nav_cost);
        // Account filter index 1 leaves only Card's cost of 3450.50.
        select(main, R.id.filterScoreSpinner, 1);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.costRecyclerView)).getAdapter().getItemCount());

        OperationView view = tapFirstRow(main, R.id.costRecyclerView);
        assertEquals("Card", ((TextView) view.findViewById(R.id.scoreName)).getText().toString());
        assertEquals("Топливо", ((TextView) view.findViewById(R.id.categoryName)).getText().toString());

        view.findViewById(R.id.fabEdit).performClick();
        Activity edit = follow(view);
        // The edit screen presets the operation's category position, 1.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spinner_gain_category)).getSelectedItemPosition());
        select(edit, R.id.spinner_gain_category, 11);
        Spinner subcategories = (Spinner) edit.findViewById(R.id.spinner_gain_subcategory);
        // Choosing category 11 reloads the subcategory list.
        assertEquals("Билеты", subcategories.getAdapter().getItem(1));
        menu(edit, R.id.fragment_item_cancel);

        view.findViewById(R.id.fabEdit).performClick();
        edit = follow(view);
        type(edit, R.id.sumEditText, "3000");
        menu(edit, R.id.hint_item);
        // 3000 replaces 3450.50 on Card: 500 − 3000 = −2500.
        assertEquals(-2500.0, db().getScoreData("costs").get(1).getDiff(), 0);
        Operation cost = db().getCost("costs", "Card").get(0);
        assertEquals("Топливо", cost.getCategory());
        // The category survives an edit of the sum only.
        assertEquals(2, cost.getMainCategory());
    }
}
