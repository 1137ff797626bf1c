/*
 * Puts records on the stub backend with direct form posts under a login that has nothing locally.
 * A sync is then started from the menu or by a pull on the gains list, and the test checks the
 * local database, the screens and the stored sync time. The balances show that transfers and
 * planned operations count toward each account's difference. A sync whose requests all fail, or a
 * pull that meets an unreadable operation, must leave the stored sync time where it was.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Records kept on the server come into a fresh install's database. */
public class SyncServerTest extends ServerTestBase {

    /**
     * Base URL of the sync endpoints on the stub backend; the registration and the duty record go
     * to other hosts.
     */
    private static final String SYNC = "https://finance-sync.example/";

    /**
     * Like the base class's main, but with the password given.
     */
    private static MainActivity main(String login, String password) {
        return open(MainActivity.class, "login", login, "password", password, "email", login + "@mail.example");
    }

    @Test
    public void synchFromMenuBringsEveryRecord() throws Exception {
        // The name parts sent here are what the sync later brings into the local user.
        post("https://finance.example/register.php", "username", "sync", "password", "pw",
                "name", "Иван", "surname", "Петров", "patrname", "Сергеевич");
        String date = "2026-12-01 10:00:00";
        post(SYNC + "insert_scores.php", "login", "sync", "name", "Cash", "cur", "RUB", "gain", "1000.0", "date", date);
        post(SYNC + "insert_scores.php", "login", "sync", "name", "Card", "cur", "RUB", "gain", "0.0", "date", date);
        post(SYNC + "insert_operations.php", "login", "sync", "scorename", "Cash", "category", "Такси", "main_category", "1",
                "comment", "", "sum", "200.0", "is_planning", "2", "type", "2", "date", date, "plantime", "2030-01-01 10:00:00");
        // Two transfers of 5 and 7 go from Cash to Card.
        for (String sum : new String[]{"5.0", "7.0"}) {
            post(SYNC + "insert_transfers.php", "login", "sync", "score_from", "Cash", "score_to", "Card", "sum", sum,
                    "is_planning", "0", "date", date);
        }
        post(SYNC + "insert_targets.php", "login", "sync", "name", "Car", "sum", "9000.0", "comment", "", "state", "0",
                "is_achieve", "0", "date", date);
        post("https://duties.example/insert_duty.php", "login", "sync", "person", "Иван", "sum", "50.0", "type", "1", "date", date);
        post(SYNC + "insert_limit.php", "login", "sync", "name", "Month", "scorename", "Cash", "sum", "300.0", "type", "0", "date", date);

        MainActivity main = main("sync", "pw");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Before the sync the pager has no pages, and after it the pager has two.
        assertEquals(0, pager.getAdapter().getCount());
        // Characters 11 and 12 hold the hour in a time laid out like the records' dates. At 15
        // o'clock a 24-hour pattern writes 15 there, where a 12-hour pattern writes 03.
        afternoon();
        menu(main, R.id.synch);
        assertEquals("15", lastSynch().substring(11, 13));
        // A layout pass through the pager, as the next touch brings.
        pager.measure(0, 0);
        assertEquals(2, pager.getAdapter().getCount());

        DBConnection db = db();
        assertEquals("Cash", db.getScoreData("sync").get(0).getName());
        // Cash ends at 1000 − 200 planned cost − 5 − 7 transferred = 788, and Card gets 5 + 7 =
        // 12.
        assertEquals(788.0, db.getScoreData("sync").get(0).getDiff(), 0);
        assertEquals(12.0, db.getScoreData("sync").get(1).getDiff(), 0);
        ArrayList<Operation> plans = db.getPlanningOperations("sync");
        assertEquals(1, plans.size());
        assertEquals("2030-01-01 10:00:00", plans.get(0).getPlantime());
        assertEquals(2, db.getTransfers("sync").size());
        assertEquals("Car", db.getTargets("sync").get(0).getName());
        assertEquals(1, db.getActiveDuty("sync").size());
        assertEquals(1, db.getLimits(0, "sync").size());
        User user = db.getUser("sync");
        assertEquals("Иван", user.getName());
        assertEquals("Сергеевич", user.getPatrname());

        // A second sync of the same records takes no planned operation twice.
        main.getSharedPreferences("mysettings", 0).edit().putString("lastsynch", "").commit();
        // With the sync time emptied, this second sync fetches every record again, and there must
        // still be one planned operation.
        menu(main, R.id.synch);
        assertEquals(1, db.getPlanningOperations("sync").size());
    }

    @Test
    public void failedSyncKeepsItsTimeAndTellsTheUser() {
        MainActivity main = main("sync-down", "pw");
        String before = lastSynch();
        serverDown();
        menu(main, R.id.synch);
        // The 404 answers leave the sync time untouched and show the sync error toast.
        assertEquals(before, lastSynch());
        assertEquals(main.getString(R.string.synch_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshOnGainsBringsOperations() throws Exception {
        post(SYNC + "insert_operations.php", "login", "pull", "scorename", "Cash", "category", "Премия", "main_category", "1",
                "comment", "", "sum", "75.0", "is_planning", "1", "type", "1", "date", "2026-12-01 10:00:00",
                "plantime", "2030-01-01 10:00:00");
        post(SYNC + "insert_operations.php", "login", "pull", "scorename", "Cash", "category", "Зарплата", "main_category", "1",
                "comment", "", "sum", "30.0", "is_planning", "0", "type", "1", "date", "2026-12-01 10:00:00", "plantime", "");
        // The account exists locally with a zero start, so its difference afterwards equals what
        // the pulled operations add.
        db().insertScore("Cash", "RUB", 0, 0, 0, "pull");
        MainActivity main = main("pull", "pw");
        // Opens the gains section, whose layout holds the refresh layout and the gains list.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gain));
        idle();

        // A pull shows the spinner and calls the listener the layout holds.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refreshLayout);
        // The app's listener is kept in a private field of SwipeRefreshLayout, and calling it
        // directly does what a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the later check that it is off shows the app turned
        // it off after the sync.
        refresh.setRefreshing(true);
        afternoon();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle();

        Operation pulled = db().getPlanningOperations("pull").get(0);
        assertEquals("Премия", pulled.getCategory());
        assertEquals("2030-01-01 10:00:00", pulled.getPlantime());
        assertFalse(refresh.isRefreshing());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.gainRecyclerView)).getAdapter().getItemCount());
        // The planned 75 plus the plain 30 on an account that started at zero gives 105.
        assertEquals(105.0, db().getScoreData("pull").get(0).getDiff(), 0);
        assertEquals("15", lastSynch().substring(11, 13));

        // Pulled again from the start, the planned operation is not taken twice; an operation
        // that can't be read keeps the sync time where it was.
        post(SYNC + "insert_operations.php", "login", "pull", "scorename", "Cash", "category", "Премия", "main_category", "1",
                "comment", "", "sum", "много", "is_planning", "0", "type", "1", "date", "2026-12-01 10:00:00", "plantime", "");
        // Emptying the sync time makes the next pull fetch every record again, including the one
        // whose sum can't be read.
        main.getSharedPreferences("mysettings", 0).edit().putString("lastsynch", "").commit();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle();
        assertEquals(1, db().getPlanningOperations("pull").size());
        // The sync time stays at the emptied value.
        assertEquals("", lastSynch());
    }
}
