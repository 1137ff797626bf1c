/*
 * Builds accounts through the add screens, then walks from the main screen's accounts list into an
 * account and its edit screen. The saved results are checked through db(). The edit and
 * bookDifference helpers chain these steps. Rows are indexes into the list, which follows the
 * order of getScoreData.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Score;

import org.junit.Test;

/** Accounts: the list, the account screen and its edit. */
public class AccountsTest extends ServerTestBase {

    /** Opens the account at that row of the accounts section, then its edit screen. */
    private static Activity edit(String login, int row) {
        MainActivity main = main(login);
        section(main, R.id.nav_score);
        ListView list = (ListView) main.findViewById(R.id.scoreListView);
        // performItemClick needs both the row view and its position; the row number is passed as
        // both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        Activity view = follow(main);
        // The edit screen opens from the account screen's floating edit button, not from the list.
        view.findViewById(R.id.fabEdit).performClick();
        return follow(view);
    }

    @Test
    public void listOpensTheAccountAndRenamesIt() {
        addAccount("rename", "Cash", "1000", 0);
        addAccount("rename", "Card", "500", 0);
        MainActivity main = main("rename");
        section(main, R.id.nav_score);
        ListView list = (ListView) main.findViewById(R.id.scoreListView);
        // Two accounts for this login give exactly two rows.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity view = follow(main);
        assertEquals("Card", ((TextView) view.findViewById(R.id.nameTextView)).getText().toString());
        // The balance shows as the double sum followed by the currency code, so a typed 500
        // becomes "500.0 RUB".
        assertEquals("500.0 RUB", ((TextView) view.findViewById(R.id.scoreViewBalance)).getText().toString());

        view.findViewById(R.id.fabEdit).performClick();
        Activity edit = follow(view);
        type(edit, R.id.scoreNameEditText, "Savings");
        menu(edit, R.id.hint_item);
        // get(1) is the second account created, matching row 1 tapped above; hint_item is the save
        // entry.
        assertEquals("Savings", db().getScoreData("rename").get(1).getName());
    }

    @Test
    public void newCurrencyConvertsTheAmountsOnSavingAtTheDaysRates() {
        // Spinner position 10 is the one the checks below expect to be USD. The cost of 20 leaves
        // a diff of 100 − 20 = 80.
        addAccount("money", "Dollars", "100", 10);
        addOperation(DialogAddCost.class, "money", 0, 0, "20");

        Activity edit = edit("money", 0);
        assertEquals(10, ((Spinner) edit.findViewById(R.id.currencySpinner)).getSelectedItemPosition());
        // Saving without changes must keep the currency, which checks the position-to-code mapping
        // on its own.
        menu(edit, R.id.hint_item);
        assertEquals("USD", db().getScoreData("money").get(0).getCurrency());

        edit = edit("money", 0);
        select(edit, R.id.currencySpinner, 33);
        // Cancelling after choosing position 33 must leave the account in dollars with its diff of
        // 80.
        menu(edit, R.id.fragment_item_cancel);
        assertEquals(80.0, db().getScoreData("money").get(0).getDiff(), 0);

        edit = edit("money", 0);
        select(edit, R.id.currencySpinner, 33);
        menu(edit, R.id.hint_item);
        Score yen = db().getScoreData("money").get(0);
        // After saving in JPY, the gain of 100 and the cost of 20 become 15037.59 and 3007.52, a
        // factor of about 150.376. The expected diff of 12030.08 is one cent above 15037.59 −
        // 3007.52 = 12030.07, so the diff is not worked out from the two rounded amounts.
        assertEquals(15037.59, yen.getGain(), 0);
        assertEquals(3007.52, yen.getCost(), 0);
        assertEquals(12030.08, yen.getDiff(), 0);
        assertEquals("JPY", yen.getCurrency());
    }

    /** Sets the balance in the edit screen and answers yes to booking the difference. */
    private static Activity bookDifference(String login, int row, String balance) {
        Activity edit = edit(login, row);
        type(edit, R.id.balanceEditText, balance);
        menu(edit, R.id.hint_item);
        // The question is a dialog fragment tagged "dlgDiff". btnOk on its dialog accepts booking
        // the difference, which starts an add screen.
        DialogFragment ask = (DialogFragment) ((AppCompatActivity) edit).getSupportFragmentManager().findFragmentByTag("dlgDiff");
        ask.getDialog().findViewById(R.id.btnOk).performClick();
        return follow(edit);
    }

    @Test
    public void changedBalanceIsBookedOnThatAccount() {
        addAccount("diff", "Cash", "1000", 0);
        addAccount("diff", "Card", "500", 0);
        // Card holds 500. Setting it to 700 books +200 as income, so a gain screen opens.
        Activity gain = bookDifference("diff", 1, "700");
        assertEquals(DialogAddGain.class, gain.getClass());
        menu(gain, R.id.hint_item);
        // The balance is now 700, so setting 600 books −100 as a cost.
        Activity cost = bookDifference("diff", 1, "600");
        assertEquals(DialogAddCost.class, cost.getClass());
        menu(cost, R.id.hint_item);

        // Cash at row 0 stays at 1000 and Card ends at 600, so each booking lands only on the
        // edited account.
        assertEquals(1000.0, db().getScoreData("diff").get(0).getDiff(), 0);
        assertEquals(600.0, db().getScoreData("diff").get(1).getDiff(), 0);
    }
}
