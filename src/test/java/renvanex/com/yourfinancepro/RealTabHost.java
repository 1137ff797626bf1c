package renvanex.com.yourfinancepro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Named in robolectric.properties: lets Android's own TabHost and TabSpec run in place of
 * Robolectric's stand-ins, which keep tabs to themselves and find no TabWidget before the view is
 * attached.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
