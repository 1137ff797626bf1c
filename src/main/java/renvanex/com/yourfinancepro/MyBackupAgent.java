/*
 * Registers what Android backup saves: the finance database file under the key "finance", and the
 * "mysettings" and default preference files under "prefs". requestBackup only tells BackupManager
 * that data changed, and the system runs the backup later.
 */
package renvanex.com.yourfinancepro;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.util.Log;

public class MyBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        // FileBackupHelper resolves names against the app's files directory, so this relative path
        // reaches the databases directory next to it.
        FileBackupHelper fileBackupHelper = new FileBackupHelper(this, "../databases/finance");
        addHelper("finance", fileBackupHelper);
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                "mysettings", getPackageName() + "_preferences");
        addHelper("prefs", helper);
    }

    public static void requestBackup(Context context) {
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
        Log.d("BACKUP", "ITS OK");
    }

    public static void restore(Context context) {
    }
}
