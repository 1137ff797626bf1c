/*
 * Adds debts of both types through the FAB and checks the sums each filter shows as debts are paid
 * off; a debt under another login must stay active.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Debts: entered from the section's FAB, filtered, and marked paid off by long press. */
public class DebtsTest extends ServerTestBase {

    /**
     * Joins the sum shown in each laid-out row with spaces; an empty list gives an empty string.
     */
    private static String sums(ListView list) {
        StringBuilder sums = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sums.append(((TextView) list.getChildAt(i).findViewById(R.id.dutySum)).getText()).append(' ');
        }
        return sums.toString().trim();
    }

    private static void payOff(ListView list, int row) {
        list.getChildAt(row).performLongClick();
        idle();
        // Item 0 of the long-press dialog pays the debt off; idle lets each step's handlers run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
    }

    @Test
    public void filtersAndPayingOff() {
        DialogAddDuty others = open(DialogAddDuty.class, "login", "others");
        type(others, R.id.dutySumEditText, "50");
        menu(others, R.id.hint_item);
        MainActivity main = main("debts");
        section(main, R.id.nav_duty);
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.fab).performClick();
            Activity debt = follow(main);
            // i % 2 gives types 0, 1, 0 for sums 100, 200 and 300.
            select(debt, R.id.spinner_duty_type, i % 2);
            type(debt, R.id.dutySumEditText, Integer.toString(100 * (i + 1)));
            menu(debt, R.id.hint_item);
        }
        main = main("debts");
        section(main, R.id.nav_duty);
        ListView list = (ListView) main.findViewById(R.id.dutyListView);
        assertEquals("100.0 200.0 300.0", sums(list));
        assertEquals("Мне должны", ((TextView) list.getChildAt(1).findViewById(R.id.dutyTypeTextView)).getText().toString());

        payOff(list, 1);
        select(main, R.id.debt_filter_spinner, 2);
        // After the 200 is paid off, filter 2 shows the other two; paying off row 1, the 300,
        // leaves only 100.
        assertEquals("100.0 300.0", sums(list));
        payOff(list, 1);
        assertEquals("100.0", sums(list));
        select(main, R.id.debt_filter_spinner, 1);
        // Filter 1 lists exactly the two paid-off debts, and the debt under the other login stays
        // active.
        assertEquals("200.0 300.0", sums(list));
        assertEquals(1, db().getActiveDuty("others").size());
    }
}
