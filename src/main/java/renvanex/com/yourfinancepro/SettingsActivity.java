/*
 * Binds two switches to integer flags in the private "mysettings" preferences, writing 1 or 0 on
 * each change. Two buttons open the personal data screen or the Excel export screen, forwarding
 * the login from this screen's intent.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Settings: auto-sync on start and auto-backup, stored as 0 or 1 in the "mysettings"
 * preferences, and the ways to the personal data and Excel export screens.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String MY_PREFERENCES = "mysettings";
    public static final String AUTOSYNCH = "autosynch";
    public static final String AUTOBACKUP = "autobackup";

    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settings = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);

        Switch autoSynchSwitch = (Switch) findViewById(R.id.autoSynchSwitch);
        // A missing key reads as 0, so both switches start off on a first run.
        autoSynchSwitch.setChecked(settings.getInt(AUTOSYNCH, 0) == 1);
        autoSynchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves in the background. The value is stored as an int, so other code must
                // read this key with getInt.
                settings.edit().putInt(AUTOSYNCH, isChecked ? 1 : 0).apply();
            }
        });

        Switch autoBackupSwitch = (Switch) findViewById(R.id.autoBackupSwitch);
        autoBackupSwitch.setChecked(settings.getInt(AUTOBACKUP, 0) == 1);
        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.edit().putInt(AUTOBACKUP, isChecked ? 1 : 0).apply();
                if (isChecked) {
                    // Turning backup on also asks for a backup at once; turning it off only stores
                    // 0.
                    MyBackupAgent.requestBackup(SettingsActivity.this);
                }
            }
        });

        findViewById(R.id.personalButton).setOnClickListener(this);
        findViewById(R.id.excelButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the two buttons registered above reach here, so any other id means the Excel
        // button.
        if (v.getId() == R.id.personalButton) {
            intent = new Intent(this, PersonalActivity.class);
            // Only the personal screen gets the email; both screens get the login.
            intent.putExtra("email", getIntent().getStringExtra("email"));
        } else {
            intent = new Intent(this, ExcelExportActivity.class);
        }
        intent.putExtra("login", getIntent().getStringExtra("login"));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
