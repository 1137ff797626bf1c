/*
 * Each test seeds the same row on the server by HTTP post and locally through db(), edits it on
 * its screen, and saves through the menu. It then reads the server's copy back to check that the
 * change arrived. The account and target tests first try to save with an empty required field and
 * expect the screen to stay open.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

/** Changes to personal data, an operation, an account and a target reach the server. */
public class EditsServerTest extends ServerTestBase {

    /**
     * Base path for the sync endpoints posted to below.
     */
    private static final String SYNC = "https://finance-sync.example/";
    /**
     * Used for every seeded row, on the server and locally, so both copies carry the same creation
     * time.
     */
    private static final String DATE = "2026-12-01 10:00:00";

    @Test
    public void personalData() throws Exception {
        post("https://finance.example/register.php", "username", "edit-me", "password", "pw", "name", "Анна");
        // The local user mirrors the registered one so the screen opens with it.
        db().insertUser("edit-me", "pw", "Анна", "", "", "", DATE);
        PersonalActivity screen = open(PersonalActivity.class, "login", "edit-me");
        type(screen, R.id.userNameEditText, "Мария");
        type(screen, R.id.userSurnameEditText, "Иванова");
        type(screen, R.id.userPatrnameEditText, "Петровна");
        menu(screen, R.id.hint_item);
        JSONObject data = post(SYNC + "get_data.php", "username", "edit-me", "password", "pw")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("Мария", data.getString("name"));
        assertEquals("Петровна", data.getString("patrname"));
    }

    @Test
    public void operation() throws Exception {
        post(SYNC + "insert_operations.php", "login", "edit-op", "scorename", "Cash", "category", "Зарплата",
                "main_category", "1", "comment", "", "sum", "100.0", "is_planning", "0", "type", "1", "date", DATE);
        db().insertScore("Cash", "RUB", 100, 0, 100, "edit-op");
        // This is the local copy of the posted operation: sum 100, type 1 and the same category.
        db().insertOperation("Cash", 100, "", 1, DATE, "Зарплата", 1, 0, "", "edit-op", "");
        // Position 0 selects this login's only operation.
        OperationViewEditActivity screen = open(OperationViewEditActivity.class, "login", "edit-op",
                "type", 1, "scorename", "Cash", "position", 0);
        type(screen, R.id.sumEditText, "300");
        type(screen, R.id.commentEditText, "премия");
        menu(screen, R.id.hint_item);
        // The newest server row for this login must carry the edited sum and comment.
        JSONObject operation = last("operations", "edit-op");
        assertEquals(300.0, operation.getDouble("sum"), 0);
        assertEquals("премия", operation.getString("comment"));
    }

    @Test
    public void account() throws Exception {
        post(SYNC + "insert_scores.php", "login", "edit-score", "name", "Cash", "cur", "RUB", "gain", "100.0", "date", DATE);
        db().insertScore("Cash", "RUB", 100, 0, 100, "edit-score");
        ViewScoreEditActivity screen = open(ViewScoreEditActivity.class, "login", "edit-score", "score", 0);
        type(screen, R.id.balanceEditText, "");
        menu(screen, R.id.hint_item);
        // An empty balance keeps the screen open instead of saving.
        assertFalse(screen.isFinishing());
        type(screen, R.id.balanceEditText, "100.0");
        type(screen, R.id.scoreNameEditText, "Wallet");
        afternoon();
        menu(screen, R.id.hint_item);
        // afternoon() sets the clock, and characters 11–13 of the last sync stamp (its hour) must
        // read 15, so the save stamped the sync with that clock.
        assertEquals("15", lastSynch().substring(11, 13));
        JSONObject score = last("scores", "edit-score");
        assertEquals("Wallet", score.getString("name"));
        assertEquals("RUB", score.getString("cur"));
    }

    @Test
    public void target() throws Exception {
        post(SYNC + "insert_targets.php", "login", "edit-target", "name", "Car", "sum", "9000.0", "comment", "",
                "state", "0", "is_achieve", "0", "date", DATE);
        db().insertTarget("Car", 9000, "", 0, 0, DATE, "edit-target");
        TargetViewEdit screen = open(TargetViewEdit.class, "login", "edit-target", "position", 0);
        type(screen, R.id.targetEditName, "House");
        type(screen, R.id.targetEditSum, "");
        menu(screen, R.id.hint_item);
        // An empty sum is refused the same way, and the edited name is kept for the retry.
        assertFalse(screen.isFinishing());
        type(screen, R.id.targetEditSum, "20000");
        menu(screen, R.id.hint_item);
        JSONObject target = last("targets", "edit-target");
        assertEquals("House", target.getString("name"));
        assertEquals(20000.0, target.getDouble("sum"), 0);
    }
}
