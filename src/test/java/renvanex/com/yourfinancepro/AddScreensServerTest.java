/*
 * For each add screen, fills the form through the UI, saves with the hint_item menu entry, and
 * checks the posted fields. It reads the newest record of the matching backend table for the login
 * with last(). Other tests cover what saving must not do: empty or partial input, closing without
 * saving, and a backend that gives no reply. Each test uses its own login so records from other
 * tests do not mix in. The account helper puts accounts into the local database directly.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Spinner;

import renvanex.com.yourfinancepro.model.Operation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Each add screen stores its record and posts it to the stub backend. */
public class AddScreensServerTest extends ServerTestBase {

    /**
     * Setup goes through db() instead of the add screen; the add tests below need an existing
     * account to book against.
     */
    private static void account(String login, String... names) {
        for (String name : names) {
            db().insertScore(name, "RUB", 1000, 0, 1000, login);
        }
    }

    @Test
    public void account() throws Exception {
        afternoon();
        addAccount("add-score", "Card", "1500", 0);
        JSONObject score = last("scores", "add-score");
        assertEquals("Card", score.getString("name"));
        assertEquals("RUB", score.getString("cur"));
        assertEquals(1500.0, score.getDouble("gain"), 0);
        // Characters 11–12 of a "yyyy-MM-dd HH:mm:ss" stamp are the hour, so "15" shows the stamp
        // keeps the time of day set by afternoon().
        assertEquals("15", score.getString("date").substring(11, 13));

        // A second account of the same name keeps the screen open with its error.
        DialogAddScore again = open(DialogAddScore.class, "login", "add-score");
        type(again, R.id.scoreName, "Card");
        type(again, R.id.beginSumEditText, "10");
        // Saving a duplicate name must neither finish the screen nor add a second account.
        menu(again, R.id.hint_item);
        assertFalse(again.isFinishing());
        assertEquals(1, db().getScores("add-score").size());
    }

    @Test
    public void failedUploadKeepsTheSyncTimeAndTellsTheUser() {
        account("down", "Cash");
        // Stores a known last sync time, so the check below can show that failed uploads leave it
        // alone; commit writes synchronously, before any screen runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).edit()
                .putString("lastsynch", "2026-01-01 10:00:00").commit();
        serverDown();
        // Four saves happen while the server is down: an account, a target, a debt and a limit.
        addAccount("down", "Card", "10", 0);
        addTarget("down", "Car", "5000");
        DialogAddDuty debt = open(DialogAddDuty.class, "login", "down");
        type(debt, R.id.dutySumEditText, "300");
        menu(debt, R.id.hint_item);
        // Type 0 is the account limit, which needs the existing Cash account to pick.
        DialogAddLimit limit = open(DialogAddLimit.class, "login", "down", "type", 0);
        type(limit, R.id.limitName, "Month");
        type(limit, R.id.limitSum, "500");
        menu(limit, R.id.hint_item);
        assertEquals("2026-01-01 10:00:00", lastSynch());
        // There is one toast per failed save, four in all, and the last one is the sync error.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.synch_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gain() throws Exception {
        account("add-gain", "Cash");
        addOperation(DialogAddGain.class, "add-gain", 0, 0, "250");
        JSONObject operation = last("operations", "add-gain");
        // The operation type tells income from expense: "1" here and "2" in the cost test below.
        assertEquals("1", operation.getString("type"));
        assertEquals("Cash", operation.getString("scorename"));
        assertEquals("Зарплата", operation.getString("category"));
        assertEquals(250.0, operation.getDouble("sum"), 0);
    }

    @Test
    public void cost() throws Exception {
        account("add-cost", "Cash");
        addOperation(DialogAddCost.class, "add-cost", 0, 0, "120");
        JSONObject operation = last("operations", "add-cost");
        assertEquals("2", operation.getString("type"));
        assertEquals("Транспорт", operation.getString("category"));
        assertEquals("1", operation.getString("main_category"));
        assertEquals(120.0, operation.getDouble("sum"), 0);
    }

    @Test
    public void emptyRequiredFieldKeepsTheScreenOpen() {
        account("empty", "Cash", "Card");
        // Every screen in the loop is opened with the same extras, including the "type" extra that
        // the limit screen reads.
        for (Class<? extends Activity> screen : Arrays.asList(DialogAddScore.class, DialogAddGain.class,
                DialogAddCost.class, DialogAddTransfer.class, DialogAddTarget.class, DialogAddDuty.class,
                DialogAddLimit.class, AddGainPlan.class, AddCostPlan.class, AddTransferPlan.class)) {
            Activity add = open(screen, "login", "empty", "type", 0);
            menu(add, R.id.hint_item);
            assertFalse(screen.getSimpleName(), add.isFinishing());
            // No started activity means the refused save did not hand off to a next screen either.
            assertNull(screen.getSimpleName(), shadowOf(add).getNextStartedActivity());
        }
        // With all these saves refused, no gain was stored for the login.
        assertTrue(db().getGain("empty").isEmpty());
    }

    @Test
    public void closingReportsNoSaveAndAPartialNumberKeepsAPlanOpen() {
        account("close", "Cash", "Card");
        for (Class<? extends Activity> screen : Arrays.asList(DialogAddGain.class, DialogAddCost.class, DialogAddTransfer.class)) {
            Activity add = open(screen, "login", "close");
            menu(add, android.R.id.home);
            // Closing with the up arrow starts an activity whose "success" extra is 0; the default
            // of -1 would mean the extra was missing.
            assertEquals(screen.getSimpleName(), 0, shadowOf(add).getNextStartedActivity().getIntExtra("success", -1));
        }
        for (Class<? extends Activity> screen : Arrays.asList(AddGainPlan.class, AddCostPlan.class)) {
            Activity plan = open(screen, "login", "close");
            // A lone "." does not parse as a number, so the plan screen must reject it and stay
            // open.
            type(plan, R.id.addSumGainEditText, ".");
            menu(plan, R.id.hint_item);
            assertFalse(screen.getSimpleName(), plan.isFinishing());
        }
        // A commission typed before the sum waits for it.
        AddTransferPlan transfer = open(AddTransferPlan.class, "login", "close");
        // With no sum typed yet, the total field stays empty instead of showing a value from the
        // commission alone.
        type(transfer, R.id.commissionEditText, "2");
        assertEquals("", ((EditText) transfer.findViewById(R.id.totalEditText)).getText().toString());
        // None of the actions above stored an operation.
        assertTrue(db().getAllOperations("close").isEmpty());
    }

    @Test
    public void eachPhotoGetsAFileOfItsOwn() {
        account("photos", "Cash");
        // Two of the saves come from the same screen class, so files must differ per save, not
        // just per screen.
        for (Class<? extends Activity> screen : Arrays.asList(DialogAddGain.class, DialogAddGain.class, DialogAddCost.class)) {
            Activity add = open(screen, "login", "photos");
            // onActivityResult is called directly with a small bitmap under "data", the extra a
            // camera thumbnail result carries.
            Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
            if (add instanceof DialogAddGain) {
                ((DialogAddGain) add).onActivityResult(0, Activity.RESULT_OK, camera);
            } else {
                ((DialogAddCost) add).onActivityResult(0, Activity.RESULT_OK, camera);
            }
            type(add, add instanceof DialogAddGain ? R.id.addSumGainEditText : R.id.addSumCostEditText, "10");
            menu(add, R.id.hint_item);
        }
        Set<String> files = new HashSet<String>();
        for (Operation operation : db().getAllOperations("photos")) {
            files.add(operation.getLink());
        }
        // Three operations with three distinct links means no photo file was reused.
        assertEquals(3, files.size());
    }

    @Test
    public void transfer() throws Exception {
        account("add-transfer", "Наличные", "Карта");
        DialogAddTransfer screen = open(DialogAddTransfer.class, "login", "add-transfer");
        ((Spinner) screen.findViewById(R.id.spinner_transfer_to)).setSelection(1);
        // The to-account spinner now points at the second account; idle lets the selection
        // listener run before the sum is typed.
        idle();
        type(screen, R.id.transferSumEditText, "100");
        // A commission typed and cleared again leaves the plain sum.
        type(screen, R.id.commissionEditText, "10");
        // Clearing the commission must bring the amount back to the plain 100 checked below.
        type(screen, R.id.commissionEditText, "");
        menu(screen, R.id.hint_item);
        JSONObject transfer = last("transfers", "add-transfer");
        assertEquals("Наличные", transfer.getString("score_from"));
        assertEquals("Карта", transfer.getString("score_to"));
        assertEquals(100.0, transfer.getDouble("sum"), 0);
    }

    @Test
    public void target() throws Exception {
        afternoon();
        addTarget("add-target", "Car", "5000");
        JSONObject target = last("targets", "add-target");
        assertEquals("15", target.getString("date").substring(11, 13));
        assertEquals("Car", target.getString("name"));
        assertEquals(5000.0, target.getDouble("sum"), 0);
        // A new target is posted as not achieved.
        assertEquals("0", target.getString("is_achieve"));
    }

    @Test
    public void debt() throws Exception {
        DialogAddDuty screen = open(DialogAddDuty.class, "login", "add-debt");
        // The person field is left untouched, so the posted person is the screen's default.
        type(screen, R.id.dutySumEditText, "300");
        menu(screen, R.id.hint_item);
        JSONObject debt = last("duties", "add-debt");
        assertEquals("Иван", debt.getString("person"));
        assertEquals(300.0, debt.getDouble("sum"), 0);
        assertEquals("1", debt.getString("state"));
    }

    @Test
    public void limit() throws Exception {
        account("add-limit", "Cash");
        DialogAddLimit screen = open(DialogAddLimit.class, "login", "add-limit", "type", 0);
        type(screen, R.id.limitName, "Month");
        type(screen, R.id.limitSum, "500");
        // afternoon() runs after typing and before saving, so the hour check shows the date is
        // taken at save time.
        afternoon();
        menu(screen, R.id.hint_item);
        JSONObject limit = last("limits", "add-limit");
        assertEquals("15", limit.getString("date").substring(11, 13));
        assertEquals("Month", limit.getString("name"));
        // Cash is the login's only account, so it is the one the limit is tied to.
        assertEquals("Cash", limit.getString("scorename"));
        assertEquals(500.0, limit.getDouble("sum"), 0);
    }

    @Test
    public void plannedGain() throws Exception {
        account("plan-gain", "Cash");
        AddGainPlan screen = open(AddGainPlan.class, "login", "plan-gain");
        type(screen, R.id.addSumGainEditText, "700");
        // The second radio button gives is_planning "2"; the cost and transfer tests below show
        // button 1 giving "1" and button 3 giving "3".
        screen.findViewById(R.id.radioButton2).performClick();
        // Months are zero-based as in Calendar, so month 0 comes out as "01" in plantime through
        // DialogCalendar's pattern.
        pickDate(screen, 2030, 0, 1);
        menu(screen, R.id.hint_item);
        JSONObject operation = last("operations", "plan-gain");
        assertEquals("1", operation.getString("type"));
        assertEquals("2", operation.getString("is_planning"));
        assertEquals("1", operation.getString("main_category"));
        assertTrue(operation.getString("plantime").startsWith("2030-01-01"));
    }

    @Test
    public void plannedCost() throws Exception {
        account("plan-cost", "Cash");
        AddCostPlan screen = open(AddCostPlan.class, "login", "plan-cost");
        // The cost plan screen reuses the addSumGainEditText id for its sum field.
        type(screen, R.id.addSumGainEditText, "90");
        screen.findViewById(R.id.radioCostButton1).performClick();
        pickDate(screen, 2030, 0, 1);
        menu(screen, R.id.hint_item);
        JSONObject operation = last("operations", "plan-cost");
        assertEquals("2", operation.getString("type"));
        assertEquals("1", operation.getString("is_planning"));
        assertTrue(operation.getString("plantime").startsWith("2030-01-01"));
    }

    @Test
    public void plannedTransfer() throws Exception {
        account("plan-transfer", "Наличные", "Карта");
        AddTransferPlan screen = open(AddTransferPlan.class, "login", "plan-transfer");
        ((Spinner) screen.findViewById(R.id.spinner_transfer_to)).setSelection(1);
        type(screen, R.id.addSumGainEditText, "40");
        // The third radio button is expected to post is_planning as "3".
        screen.findViewById(R.id.radioTransferButton3).performClick();
        pickDate(screen, 2030, 0, 1);
        menu(screen, R.id.hint_item);
        JSONObject transfer = last("transfers", "plan-transfer");
        assertEquals("Карта", transfer.getString("score_to"));
        assertEquals("3", transfer.getString("is_planning"));
        assertTrue(transfer.getString("plantime").startsWith("2030-01-01"));
    }
}
