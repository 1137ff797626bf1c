package renvanex.com.yourfinancepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * Starts the stub backend once and runs the app's background tasks in place, so that a click's
 * request has been answered when the test goes on; the phone's contacts hold one person. Data is
 * entered through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        System.clearProperty("stubserver.down");
    }

    /** Moves the clock to a zone where it is 15 o'clock now, an hour that 12- and 24-hour patterns write apart. */
    static void afternoon() {
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
                15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
    }

    /** The stub backend answers nothing but 404 until the test ends, as a server that can't be reached. */
    static void serverDown() {
        System.setProperty("stubserver.down", "true");
    }

    static String lastSynch() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).getString("lastsynch", "");
    }

    static DBConnection db() {
        return FinanceApplication.getInstance().getDBConnection();
    }

    /** Opens a screen with string or int extras given as name, value pairs. */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that this one started last. */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    static MainActivity main(String login) {
        return open(MainActivity.class, "login", login, "password", "pw", "email", login + "@mail.example");
    }

    static void addTarget(String login, String name, String sum) {
        DialogAddTarget target = open(DialogAddTarget.class, "login", login);
        type(target, R.id.targetName, name);
        type(target, R.id.targetSum, sum);
        menu(target, R.id.hint_item);
    }

    /** Picks a day in a plan screen's calendar. */
    static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.planGainDateText).performClick();
        idle();
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        calendar.updateDate(year, month, day);
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens a section from the drawer. */
    static void section(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Enters an account through its add screen, in the currency at that position. */
    static void addAccount(String login, String name, String sum, int currency) {
        DialogAddScore screen = open(DialogAddScore.class, "login", login);
        select(screen, R.id.spinner_add_score, currency);
        type(screen, R.id.scoreName, name);
        type(screen, R.id.beginSumEditText, sum);
        menu(screen, R.id.hint_item);
    }

    /** Enters a gain or a cost through its add screen, on the account and category at those positions. */
    static void addOperation(Class<? extends Activity> screen, String login, int account, int category, String sum) {
        Activity add = open(screen, "login", login);
        boolean gain = screen == DialogAddGain.class;
        select(add, R.id.spinner_gain, account);
        select(add, gain ? R.id.spinner_gain_category : R.id.spinner_category, category);
        type(add, gain ? R.id.addSumGainEditText : R.id.addSumCostEditText, sum);
        menu(add, R.id.hint_item);
    }

    /** A form POST to the stub backend, as the app sends one. */
    static JSONObject post(String url, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static JSONArray records(String list, String login) throws Exception {
        return post("https://finance-sync.example/getall_" + list + ".php", "username", login, "date", "").getJSONArray(list);
    }

    static JSONObject last(String list, String login) throws Exception {
        JSONArray records = records(list, login);
        return records.getJSONObject(records.length() - 1);
    }

    /** The phone's contacts, as DialogAddDuty reads them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
            cursor.addRow(new Object[]{1, "Иван"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
