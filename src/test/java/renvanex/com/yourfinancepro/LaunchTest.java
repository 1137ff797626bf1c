/*
 * Covers where the loading screen sends the user. With nothing saved it goes to the start screen.
 * With a login saved in preferences it goes to the main screen, including after a first run that
 * ends with adding an account, and there the budget section opens by default.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends ServerTestBase {

    @Test
    public void freshInstallLeadsToStartScreen() {
        // setup() runs the activity through create, start and resume, so its redirect has already
        // happened.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(FinanceActivity.class.getName(), next.getComponent().getClassName());
        // The loading screen closes itself after redirecting.
        assertTrue(load.isFinishing());

        FinanceActivity start = Robolectric.buildActivity(FinanceActivity.class, next).setup().get();
        assertEquals("Войти", ((Button) start.findViewById(R.id.signButton)).getText().toString());
        assertEquals("Регистрация", ((Button) start.findViewById(R.id.regButton)).getText().toString());
    }

    @Test
    public void savedLoginOpensBudget() {
        // commit() writes synchronously, so the saved login is in place before the loading screen
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putString("login", "anna").putString("password", "secret").commit();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The budget fragment is the main screen's default section.
        assertEquals(FragmentBudget.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void savedLoginStaysAfterTheFirstRunAccountPrompt() {
        Activity prompt = follow(main("first"));
        // A login with no account is first prompted to add one.
        assertEquals(DialogAddScore.class, prompt.getClass());
        type(prompt, R.id.scoreName, "Cash");
        type(prompt, R.id.beginSumEditText, "100");
        menu(prompt, R.id.hint_item);
        // Follows the screen that the save opens, which finishes the first run.
        follow(prompt);

        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pw", next.getStringExtra("password"));
    }
}
