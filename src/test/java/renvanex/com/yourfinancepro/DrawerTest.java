/*
 * Walks all twelve drawer sections in order, checking the toolbar title and what the FAB starts.
 * The FAB may start an add screen carrying the login, show a chooser dialog found by tag, or do
 * nothing.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;

import org.junit.Test;

/** Each drawer section opens under its title, and its FAB opens that section's add screen or chooser. */
public class DrawerTest extends ServerTestBase {

    @Test
    public void sectionsOpenWithTitleAndFabAction() {
        MainActivity main = main("drawer");
        // The titles array is read with the same index as sections, so both orders must agree.
        String[] titles = main.getResources().getStringArray(R.array.titles);
        int[] sections = {R.id.nav_budget, R.id.nav_gain, R.id.nav_cost, R.id.nav_score, R.id.nav_plan,
                R.id.nav_transfer, R.id.nav_target, R.id.nav_duty, R.id.nav_limit, R.id.nav_converter,
                R.id.nav_stats, R.id.nav_date_stats};
        // These arrays run parallel to sections: a non-null screen class expects that activity,
        // otherwise a non-null chooser tag expects that dialog, otherwise no activity may start.
        Class<?>[] screens = {null, DialogAddGain.class, DialogAddCost.class, DialogAddScore.class, null,
                DialogAddTransfer.class, DialogAddTarget.class, DialogAddDuty.class, null, null, null, null};
        String[] choosers = {"dlgTypeOp", null, null, null, "dlgAddPlan", null, null, null, "dlgTypeLimit", null, null, null};
        for (int i = 0; i < sections.length; i++) {
            section(main, sections[i]);
            assertEquals(titles[i], ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
            // Clears earlier starts so the intent read below can only come from this click.
            shadowOf(main).clearNextStartedActivities();
            main.findViewById(R.id.fab).performClick();
            idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                assertEquals("drawer", started.getStringExtra("login"));
            } else if (choosers[i] != null) {
                DialogFragment chooser = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(choosers[i]);
                assertNotNull(chooser);
                // Dismissed so the chooser does not stay over the next section.
                chooser.dismiss();
                idle();
            } else {
                assertNull(started);
            }
        }
    }
}
