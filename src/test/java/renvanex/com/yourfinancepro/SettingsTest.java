/*
 * Drives the settings screen and the main screen's options menu as a user would, each test under
 * its own login. A screen is reached by clicking a menu item or button and then building whatever
 * activity that click started. Results are checked in the shared preferences, the local database,
 * the exported workbook file, or the intents the screens hand to other apps.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Settings and the main screen's menu. */
public class SettingsTest extends ServerTestBase {

    /**
     * This is the same preferences file that lastSynch reads, and the switch values and the login
     * are checked in it.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    /**
     * Settings is reached only through the main screen's menu, so the main screen is opened for
     * the login first.
     */
    private static Activity settings(String login) {
        MainActivity main = main(login);
        menu(main, R.id.action_settings);
        return follow(main);
    }

    @Test
    public void switchesAndPersonalData() {
        Activity settings = settings("prefs");
        // One click on each switch is expected to store 1 under its key, where 0 is the default
        // for a missing key, and to flag the backup data as changed.
        settings.findViewById(R.id.autoSynchSwitch).performClick();
        settings.findViewById(R.id.autoBackupSwitch).performClick();
        assertEquals(1, preferences().getInt("autosynch", 0));
        assertEquals(1, preferences().getInt("autobackup", 0));
        assertTrue(shadowOf(new BackupManager(settings)).isDataChanged());

        settings.findViewById(R.id.personalButton).performClick();
        Activity personal = follow(settings);
        type(personal, R.id.userNameEditText, "Анна");
        // Saving the personal screen writes the name into the local user for this login and is
        // expected to start SettingsActivity next.
        menu(personal, R.id.hint_item);
        assertEquals("Анна", db().getUser("prefs").getName());
        assertEquals(SettingsActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoSyncRunsOnStartOnlyWhenOn() throws Exception {
        // The account exists only on the stub backend, so only a sync can bring it into the local
        // database.
        post("https://finance-sync.example/insert_scores.php", "login", "auto", "name", "Cash", "cur", "RUB", "gain", "10.0",
                "date", "2026-12-01 10:00:00");
        Activity settings = settings("auto");
        // The switch is still off here, so the main screen opened on the way to settings has
        // pulled nothing.
        assertEquals(0, db().getScoreData("auto").size());
        settings.findViewById(R.id.autoSynchSwitch).performClick();
        // A main screen opened after the switch went on is expected to sync at start, which brings
        // Cash in as the first account.
        main("auto");
        assertEquals("Cash", db().getScoreData("auto").get(0).getName());
    }

    @Test
    public void excelExportWritesEveryTickedSheetAndOffersTheFile() throws Exception {
        addAccount("excel", "Cash", "1000", 0);
        addOperation(DialogAddGain.class, "excel", 0, 0, "300");
        addOperation(DialogAddCost.class, "excel", 0, 0, "50");
        Activity settings = settings("excel");
        settings.findViewById(R.id.excelButton).performClick();
        Activity export = follow(settings);
        // Each box is clicked once, and the workbook is then expected to hold exactly two sheets,
        // one for gains and one for costs.
        export.findViewById(R.id.gainCheckBox).performClick();
        export.findViewById(R.id.costCheckBox).performClick();
        menu(export, R.id.hint_item);

        File file = new File(export.getFilesDir(), "finance.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
            assertEquals(2, workbook.getNumberOfSheets());
            Sheet gains = workbook.getSheet("Доходы");
            // Row 0 holds each sheet's one record: column 2 of the gains sheet is the 300 entered,
            // and column 1 of the costs sheet names the category at position 0.
            assertEquals(300.0, gains.getRow(0).getCell(2).getNumericCellValue(), 0);
            assertEquals("Транспорт", workbook.getSheet("Расходы").getRow(0).getCell(1).getStringCellValue());
        }
        // The export starts a chooser that wraps the share intent in EXTRA_INTENT. Its stream must
        // be a content URI that reads back as many bytes as the file holds, and the intent must
        // carry the read grant.
        Intent offer = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri offered = offer.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", offered.getScheme());
        assertEquals(file.length(), export.getContentResolver().openInputStream(offered).readAllBytes().length);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, offer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void helpRateShareAboutAndSignOut() {
        MainActivity main = main("menus");
        menu(main, R.id.action_help);
        Activity help = follow(main);
        type(help, R.id.messageEditText, "Спасибо");
        menu(help, R.id.hint_item);
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Спасибо", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        menu(main, R.id.action_rate);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        menu(main, R.id.share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        main.findViewById(R.id.aboutUsButton).performClick();
        assertEquals("1.0", ((TextView) follow(main).findViewById(R.id.versionTextView)).getText().toString());

        menu(main, R.id.action_sign_out);
        // Sign-out leaves the login stored as an empty string; a removed key would return the null
        // default.
        assertEquals("", preferences().getString("login", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main("back");
        // The first back press only shows the exit toast, and the second one finishes the screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
