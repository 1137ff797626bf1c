/*
 * Adds one account limit and one category limit through the limits FAB and checks each on its
 * pager page. It then books costs against the limited category until the total passes the limit,
 * and a notification appears that opens the main screen for the login.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Limits on accounts and categories; a cost past a category's limit notifies. */
public class LimitsTest extends ServerTestBase {

    /** Adds a limit from the section's FAB, on the account or category at that position. */
    private static void addLimit(int type, int position, String name, String sum) {
        // The type argument picks the chooser item: in the test below, 0 gave an account limit and
        // 1 a category limit.
        MainActivity main = main("limits");
        section(main, R.id.nav_limit);
        main.findViewById(R.id.fab).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        Activity limit = follow(main);
        select(limit, R.id.limit_spinner, position);
        type(limit, R.id.limitName, name);
        type(limit, R.id.limitSum, sum);
        menu(limit, R.id.hint_item);
    }

    /**
     * Switches page and idles so the page's list is laid out before its first row is read as name,
     * space, sum.
     */
    private static String firstRow(ViewPager pager, int page, int listId) {
        pager.setCurrentItem(page);
        idle();
        ListView list = (ListView) pager.findViewById(listId);
        return ((TextView) list.getChildAt(0).findViewById(R.id.nameLimitView)).getText() + " "
                + ((TextView) list.getChildAt(0).findViewById(R.id.sumLimitView)).getText();
    }

    @Test
    public void limitsOnTheirPagesAndCategoryLimitNotifies() {
        addAccount("limits", "Cash", "1000", 0);
        addAccount("limits", "Card", "1000", 0);
        addLimit(0, 1, "Карта", "500");
        addLimit(1, 2, "Кафе", "100");
        // The account limit is stored under the account's name, and Card is position 1.
        assertEquals(500.0, db().getLimitSum("Card"), 0);

        MainActivity main = main("limits");
        section(main, R.id.nav_limit);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals("Карта 500.0", firstRow(pager, 0, R.id.scoreListView));
        assertEquals("Кафе 100.0", firstRow(pager, 1, R.id.categoriesListView));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        addOperation(DialogAddCost.class, "limits", 0, 2, "60");
        // 60 stays under the limit of 100, so nothing is posted.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        addOperation(DialogAddCost.class, "limits", 0, 2, "50");
        // 50 more makes 110, past 100, and the first notification appears.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping it opens the main screen with the same login extra.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("limits", tap.getStringExtra("login"));
    }
}
