package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallLeadsToStartScreen() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(FinanceActivity.class.getName(), next.getComponent().getClassName());

        FinanceActivity start = Robolectric.buildActivity(FinanceActivity.class, next).setup().get();
        assertEquals("Войти", ((Button) start.findViewById(R.id.signButton)).getText().toString());
        assertEquals("Регистрация", ((Button) start.findViewById(R.id.regButton)).getText().toString());
    }

    @Test
    public void savedLoginOpensBudget() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putString("login", "anna").putString("password", "secret").commit();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(FragmentBudget.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
