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

    private static String sums(ListView list) {
        StringBuilder sums = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sums.append(((TextView) list.getChildAt(i).findViewById(R.id.dutySum)).getText()).append(' ');
        }
        return sums.toString().trim();
    }

    @Test
    public void filtersAndPayingOff() {
        MainActivity main = main("debts");
        section(main, R.id.nav_duty);
        for (int type = 0; type < 2; type++) {
            main.findViewById(R.id.fab).performClick();
            Activity debt = follow(main);
            select(debt, R.id.spinner_duty_type, type);
            type(debt, R.id.dutySumEditText, Integer.toString(100 * (type + 1)));
            menu(debt, R.id.hint_item);
        }
        main = main("debts");
        section(main, R.id.nav_duty);
        ListView list = (ListView) main.findViewById(R.id.dutyListView);
        assertEquals("100.0 200.0", sums(list));
        assertEquals("Мне должны", ((TextView) list.getChildAt(1).findViewById(R.id.dutyTypeTextView)).getText().toString());

        list.getChildAt(1).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        select(main, R.id.debt_filter_spinner, 1);
        assertEquals("200.0", sums(list));
        select(main, R.id.debt_filter_spinner, 2);
        assertEquals("100.0", sums(list));
    }
}
