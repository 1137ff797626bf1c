/*
 * A floating action button behavior for a CoordinatorLayout. It lets the superclass react to a
 * Snackbar and shows or hides the button as its anchoring app bar collapses. The hide threshold
 * comes from a non-public AppBarLayout method reached by reflection, and any failure there leaves
 * the button as it was.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class FABBehavior extends FloatingActionButton.Behavior {

    public FABBehavior() {
        super();
    }

    /**
     * CoordinatorLayout calls this two-argument constructor when the behavior is named in a layout
     * XML. Both arguments are ignored.
     */
    public FABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // A Snackbar goes to the superclass, which moves the button out of its way. An app bar
        // only drives visibility, and the false returned then tells the coordinator that this
        // behavior did not move the child.
        if (dependency instanceof Snackbar.SnackbarLayout) {
            return super.onDependentViewChanged(parent, child, dependency);
        } else if (dependency instanceof AppBarLayout)
            updateFabVisibility(parent, (AppBarLayout) dependency, child);
        return false;
    }

    private boolean updateFabVisibility(CoordinatorLayout parent, AppBarLayout appBarLayout, FloatingActionButton child) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Only a fab anchored to the app bar is shown or hidden here.
        if (lp.getAnchorId() == appBarLayout.getId()) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // This is the button's top edge less its top margin. For example, a top of 200 with a
            // 16 margin gives 184, and the button hides once the app bar's minimum visible height
            // reaches 184 or more.
            int cHeight = child.getTop() - marginLayoutParams.topMargin;

            try {
                // Any exception from looking up or invoking the method is swallowed, so visibility
                // stays unchanged.
                Method method = AppBarLayout.class.getDeclaredMethod("getMinimumHeightForVisibleOverlappingContent");
                method.setAccessible(true);
                int minHeight = (Integer) method.invoke(appBarLayout);

                if (cHeight <= minHeight) {
                        child.hide();
                } else {
                    child.show();
                }

            } catch (Exception e) {
            }
            // True means the button was anchored to this app bar, whether or not its visibility
            // could be updated.
            return true;
        }
        return false;
    }
}
