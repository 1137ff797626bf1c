/*
 * Routes app start-up without showing a layout. It reads the saved login, password and email from
 * the "mysettings" preferences. If login and password are both non-empty, it opens MainActivity
 * with them as extras; otherwise it opens FinanceActivity. In either case it finishes, so it never
 * stays on the back stack.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class LoadActivity extends AppCompatActivity{

    private SharedPreferences settings;

    /**
     * MyNotification and MyBackupAgent use the "mysettings" and "login" literals directly, so
     * renaming these values means changing those files as well.
     */
    public static final String MY_PREFERENCES = "mysettings";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        String loginString = settings.getString(LOGIN, "");
        Log.d("USER_LOGIN", loginString);
        String password = settings.getString(PASSWORD, "");
        String email = settings.getString(EMAIL, "");
        // Missing keys default to "", so a user counts as signed in only when both login and
        // password were saved.
        if(!loginString.equals("") && !password.equals("")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("login", loginString);
            intent.putExtra("password", password);
            intent.putExtra("email", email);
            startActivity(intent);
            this.finish();
        } else{
            Intent mainIntent = new Intent(LoadActivity.this, FinanceActivity.class);
            LoadActivity.this.startActivity(mainIntent);
            LoadActivity.this.finish();}


    }

}
