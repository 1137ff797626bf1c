/*
 * Drives the register, sign-in and restore-password screens against the stub backend from
 * ServerTestBase. Each test checks both the screen that opens next and what the backend holds
 * afterwards. post() sets up users directly on the backend, and serverDown() leaves later calls
 * without a reply.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in and restore password against the stub backend. */
public class AccountServerTest extends ServerTestBase {

    @Test
    public void registerOpensMainScreenAndSignsInLater() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.loginEditText, "olga");
        type(register, R.id.passEditText, "pw1");
        type(register, R.id.emailEditText, "olga@mail.example");
        type(register, R.id.userNameEditText, "Ольга");
        type(register, R.id.userSurnameEditText, "Котова");
        type(register, R.id.userPatrnameEditText, "Сергеевна");
        // The fields include non-Latin names, so the checks on the personal screen at the end
        // prove they survive the UTF-8 form and the server round trip.
        register.findViewById(R.id.nextButton).performClick();
        // The register task runs in the background; idle lets it and onPostExecute finish before
        // the started activity is read.
        idle();

        Activity main = follow(register);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("olga", main.getIntent().getStringExtra("login"));
        // Signing in with the same password shows that the registration was stored, not only that
        // the screen moved on.
        assertEquals(1, post("https://finance.example/login.php", "username", "olga", "password", "pw1").getInt("success"));
        PersonalActivity personal = open(PersonalActivity.class, "login", "olga");
        assertEquals("Ольга", ((EditText) personal.findViewById(R.id.userNameEditText)).getText().toString());
        assertEquals("Котова", ((EditText) personal.findViewById(R.id.userSurnameEditText)).getText().toString());
        assertEquals("Сергеевна", ((EditText) personal.findViewById(R.id.userPatrnameEditText)).getText().toString());
    }

    @Test
    public void registerTakenLoginOrEmptyFieldsShowErrors() throws Exception {
        // Registers this login first, so the last attempt below fails on a taken name rather than
        // on a missing field.
        post("https://finance.example/register.php", "username", "taken", "password", "x");
        RegisterActivity register = open(RegisterActivity.class);
        // With every field empty, the login check fires first. The password error appears only
        // once a login is typed, because RegisterActivity checks the two fields in that order.
        register.findViewById(R.id.nextButton).performClick();
        assertEquals(register.getString(R.string.add_sum_warning), ((EditText) register.findViewById(R.id.loginEditText)).getError());

        type(register, R.id.loginEditText, "taken");
        register.findViewById(R.id.nextButton).performClick();
        assertEquals(register.getString(R.string.add_sum_warning), ((EditText) register.findViewById(R.id.passEditText)).getError());

        type(register, R.id.passEditText, "y");
        register.findViewById(R.id.nextButton).performClick();
        idle();
        // The server refuses the taken login, and RegisterActivity puts register_error on the
        // login field for any reply other than success 1.
        assertEquals(register.getString(R.string.register_error), ((EditText) register.findViewById(R.id.loginEditText)).getError());
    }

    @Test
    public void signInOpensMainScreenAndWrongPasswordShowsError() throws Exception {
        post("https://finance.example/register.php", "username", "petr", "password", "right", "email", "petr@mail.example");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.loginEditText, "petr");
        type(login, R.id.passEditText, "wrong");
        login.findViewById(R.id.nextButton).performClick();
        idle();
        // A wrong password keeps the screen open, with the error on the password field.
        assertEquals(login.getString(R.string.not_match_password), ((EditText) login.findViewById(R.id.passEditText)).getError());

        type(login, R.id.passEditText, "right");
        login.findViewById(R.id.nextButton).performClick();
        idle();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The email given at registration comes back through sign-in and reaches the main screen
        // as an extra.
        assertEquals("petr@mail.example", main.getStringExtra("email"));

        // No reply at all tells of the network.
        serverDown();
        // The form is the same as in the successful sign-in; only the backend has changed.
        login.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals(login.getString(R.string.no_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restorePasswordTellsKnownFromUnknownLogin() throws Exception {
        post("https://finance.example/register.php", "username", "vera", "password", "p");
        ForgetPasswordActivity restore = open(ForgetPasswordActivity.class);
        type(restore, R.id.loginEditText, "vera");
        restore.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals(restore.getString(R.string.restore_pass_msg), ShadowToast.getTextOfLatestToast());

        type(restore, R.id.loginEditText, "nobody");
        restore.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals("Пользователь с данным логином не зарегистрирован", ShadowToast.getTextOfLatestToast());

        serverDown();
        restore.findViewById(R.id.nextButton).performClick();
        idle();
        // After serverDown, the same restore request shows the no-network toast instead of either
        // server answer.
        assertEquals(restore.getString(R.string.no_network_error), ShadowToast.getTextOfLatestToast());
    }
}
