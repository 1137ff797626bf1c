/*
 * Fills the plans and transfers lists through their FABs, reopens the main screen and reads the
 * first row back. A last test stores a tag with a gain and then picks it from the cost screen's
 * tag search. The plans FAB shows a chooser first, which choose() handles, while the transfers FAB
 * opens its screen directly.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The plans and transfers lists, filled through the sections' FAB, and the tags picker. */
public class ListsTest extends ServerTestBase {

    /** Clicks the section's FAB and picks that item of the chooser it shows. */
    private static Activity choose(MainActivity main, int item) {
        main.findViewById(R.id.fab).performClick();
        // Idle so the dialog exists before getLatestAlertDialog reads it.
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(item);
        // Idle again so the picked item's screen has started before follow.
        idle();
        return follow(main);
    }

    @Test
    public void plansListShowsAPlannedCost() {
        addAccount("plan", "Cash", "1000", 0);
        MainActivity main = main("plan");
        section(main, R.id.nav_plan);
        // Item 1 of the plans chooser is the cost plan screen.
        Activity plan = choose(main, 1);
        assertEquals(AddCostPlan.class, plan.getClass());
        type(plan, R.id.addSumGainEditText, "90");
        plan.findViewById(R.id.radioCostButton1).performClick();
        // The month is zero-based, so 0 is January and the date read back ends in -01-01.
        pickDate(plan, 2030, 0, 1);
        menu(plan, R.id.hint_item);

        main = main("plan");
        section(main, R.id.nav_plan);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.planRecyclerView);
        // The row must be laid out, or the holder lookup gives null.
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("90.0", ((TextView) row.findViewById(R.id.gainItemText)).getText().toString());
        assertEquals("2030-01-01", ((TextView) row.findViewById(R.id.gainDateText)).getText().toString().substring(0, 10));
    }

    @Test
    public void transfersListShowsATransferBetweenAccounts() {
        addAccount("move", "Cash", "1000", 0);
        addAccount("move", "Card", "0", 0);
        MainActivity main = main("move");
        section(main, R.id.nav_transfer);
        main.findViewById(R.id.fab).performClick();
        Activity transfer = follow(main);
        select(transfer, R.id.spinner_transfer_to, 1);
        type(transfer, R.id.transferSumEditText, "100");
        type(transfer, R.id.commissionEditText, "1");
        // The total is sum plus commission, 100 + 1 = 101.00, shown with two decimals.
        assertEquals("101.00", ((EditText) transfer.findViewById(R.id.totalEditText)).getText().toString());
        menu(transfer, R.id.hint_item);

        main = main("move");
        section(main, R.id.nav_transfer);
        android.view.View row = ((ListView) main.findViewById(R.id.transferListView)).getChildAt(0);
        assertEquals("Cash", ((TextView) row.findViewById(R.id.transferItemFrom)).getText().toString());
        assertEquals("Card", ((TextView) row.findViewById(R.id.transferItemTo)).getText().toString());
        assertEquals("101.0", ((TextView) row.findViewById(R.id.transferItemSum)).getText().toString());
        // The commission comes out of the source only: Cash 1000 − 101 = 899, Card 0 + 100 = 100.
        assertEquals(899.0, db().getScoreData("move").get(0).getDiff(), 0);
        assertEquals(100.0, db().getScoreData("move").get(1).getDiff(), 0);
    }

    @Test
    public void tagsPickerAddsAKnownTag() {
        addAccount("tags", "Cash", "1000", 0);
        DialogAddGain gain = open(DialogAddGain.class, "login", "tags");
        type(gain, R.id.addSumGainEditText, "10");
        type(gain, R.id.tagsEditText, "#food");
        // Saving the gain records #food as a known tag.
        menu(gain, R.id.hint_item);

        DialogAddCost cost = open(DialogAddCost.class, "login", "tags");
        cost.findViewById(R.id.imageTagSearchButton).performClick();
        idle();
        ListView tags = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tagListView);
        // The first known tag is the one saved with the gain.
        assertEquals("#food", tags.getAdapter().getItem(0));
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        // endsWith, since the pick is appended to whatever the field already holds.
        assertTrue(((EditText) cost.findViewById(R.id.tagsEditText)).getText().toString().endsWith("#food"));
    }
}
