/*
 * Drives the converter through its spinners and source field, checking the stored rates first and
 * then the converted text after each change.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

/** The converter takes the bank's rates and converts with them. */
public class ConverterServerTest extends ServerTestBase {

    @Test
    public void storesTheBanksRatesAndConverts() {
        MainActivity main = open(MainActivity.class, "login", "conv", "password", "pw");
        // Calls the drawer listener directly instead of tapping the menu item.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_converter));
        // Lets the rate fetch finish before the rates are read.
        idle();
        assertEquals(80.0, db().getCourse("USD"), 0);
        assertEquals(53.2, db().getCourse("JPY"), 0);

        ((Spinner) main.findViewById(R.id.spinnerCurrencyTo)).setSelection(10);
        idle();
        EditText from = (EditText) main.findViewById(R.id.curFromEditText);
        EditText to = (EditText) main.findViewById(R.id.curToEditText);
        from.setText("800");
        // 800 / 80 = 10.00 at the USD rate, shown with two decimals.
        assertEquals("10.00", to.getText().toString());

        // The yen is quoted per 100.
        ((Spinner) main.findViewById(R.id.spinnerCurrencyTo)).setSelection(33);
        idle();
        // 800 / 53.2 × 100 = 1503.76.
        assertEquals("1503.76", to.getText().toString());
        ((Spinner) main.findViewById(R.id.spinnerCurrencyFrom)).setSelection(33);
        idle();
        // Both sides now use the yen, so the value passes through as 800.00.
        assertEquals("800.00", to.getText().toString());

        // A partial number is passed over as an empty field is.
        from.setText(".");
        ((Spinner) main.findViewById(R.id.spinnerCurrencyFrom)).setSelection(10);
        ((Spinner) main.findViewById(R.id.spinnerCurrencyTo)).setSelection(11);
        // There is no assertion here: these changes only have to run without an exception.
        idle();

        // Only the rouble's row is named and coded as the rouble.
        try (Cursor usd = new DatabaseOpenHelper(main).getReadableDatabase()
                .rawQuery("SELECT name, code FROM currency WHERE chcode = ?", new String[]{"USD"})) {
            usd.moveToFirst();
            // The USD row's name and code columns both hold null.
            assertNull(usd.getString(0));
            assertTrue(usd.isNull(1));
        }
    }
}
