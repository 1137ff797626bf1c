package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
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

    @Test
    public void listShowsProgressStateAndMainTarget() {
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

        car.performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.mainTargetImage).getVisibility());
        assertEquals(1, db().getTargets("targets").get(0).getState());
    }

    @Test
    public void targetViewAndEdit() {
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
    }
}
