package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Targets: progress and state in the list, the main target by long press, the view and its edit. */
public class TargetsTest extends ServerTestBase {

    /** Long-presses the target at that row and makes it the main one. */
    private static void markMain(ListView list, int row) {
        list.getChildAt(row).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
    }

    /** Another login's target, made its main one, stands before this login's on the phone. */
    private static void otherLoginsMainTarget() {
        addAccount("others", "Cash", "50", 0);
        addTarget("others", "Boat", "100");
        MainActivity main = main("others");
        section(main, R.id.nav_target);
        markMain((ListView) main.findViewById(R.id.listView), 0);
    }

    @Test
    public void listShowsProgressStateAndMainTarget() {
        otherLoginsMainTarget();
        addAccount("targets", "Cash", "1000", 0);
        addTarget("targets", "Car", "4000");
        addTarget("targets", "Phone", "800");
        MainActivity main = main("targets");
        section(main, R.id.nav_target);
        ListView list = (ListView) main.findViewById(R.id.listView);
        View car = list.getChildAt(0);
        assertEquals(25, ((ProgressBar) car.findViewById(R.id.progressBar)).getProgress());
        assertEquals(R.drawable.bad, shadowOf(((ImageView) car.findViewById(R.id.achieveImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.good, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.achieveImageView)).getDrawable())
                .getCreatedFromResId());
        assertEquals(View.INVISIBLE, car.findViewById(R.id.mainTargetImage).getVisibility());

        markMain(list, 0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.mainTargetImage).getVisibility());
        assertEquals(1, db().getTargets("targets").get(0).getState());
        assertEquals(1, db().getTargets("others").get(0).getState());
    }

    @Test
    public void targetViewAndEdit() {
        addTarget("others", "Boat", "100");
        addAccount("targets", "Cash", "1000", 0);
        addTarget("targets", "Car", "4000");
        MainActivity main = main("targets");
        section(main, R.id.nav_target);
        ListView list = (ListView) main.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity view = follow(main);
        assertEquals("Car", ((TextView) view.findViewById(R.id.targetViewName)).getText().toString());
        assertEquals("4000.0", ((TextView) view.findViewById(R.id.targetViewSum)).getText().toString());

        view.findViewById(R.id.fabEdit).performClick();
        Activity edit = follow(view);
        type(edit, R.id.targetEditName, "House");
        type(edit, R.id.targetEditSum, "20000");
        menu(edit, R.id.hint_item);
        assertEquals("House", db().getTargets("targets").get(0).getName());
        assertEquals(20000.0, db().getTargets("targets").get(0).getSum(), 0);
        assertEquals("Boat", db().getTargets("others").get(0).getName());
    }
}
