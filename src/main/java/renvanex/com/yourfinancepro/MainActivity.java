/*
 * Main screen after sign-in. onCreate takes the login and email from the launching intent and
 * opens a Dropbox session, reusing a stored token when one exists. It then makes sure a local user
 * row exists and saves the credentials to preferences. On first run it also sets the sync time to
 * the epoch and opens the add-account screen. The drawer swaps one of twelve fragments into the
 * container and stores its index in choice, and the floating button reads choice to pick which add
 * screen to open. A sync runs at start when autosync is on, or from the menu. It starts seven
 * AsyncTasks; each posts the login and the last sync time to a server script and writes the
 * returned JSON rows into the local database. The tasks share synchDate, newSynchDate, synchFailed
 * and one progress dialog.
 */
package renvanex.com.yourfinancepro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Transfer;
import renvanex.com.yourfinancepro.model.User;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer listener so that onNavigationItemSelected gets the taps from the
 * navigation view, which is hooked up near the end of onCreate.
 */
public class MainActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Dropbox
	 */
    private static final String DROPBOX_NAME = "dropbox_prefs";
    // file folder on Dropbox
    private static final String DROPBOX_FILE_DIR = "/YourFinance/";
    /**
     * Built in onCreate over a session that carries the stored access token when there is one;
     * onResume reads this session back to finish a pending sign-in.
     */
    private DropboxAPI mApi;
    /**
     * Besides building the AppKeyPair, this key and the secret below serve as the preference names
     * under which onResume saves the token's key and secret, and under which onCreate reads them
     * back.
     */
    final static public String DROPBOX_APP_KEY = " Dropbox App Key here";
    final static public String DROPBOX_APP_SECRET = " Dropbox App Secret";
    /**
     * Passed to both session constructors in onCreate, so sessions with and without a token use
     * the same access type.
     */
    final static public Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
    /**
     * Time in milliseconds of the last back press. onBackPressed exits only when the previous
     * press came less than 2000 ms earlier. The field is static, so its value outlives this
     * activity instance.
     */
    private static long back_pressed;

    /**
     * Local row for the signed-in login. When getUser finds none, onCreate inserts one from the
     * intent extras.
     */
    private User user;
    
    /**
     * Opened over MY_PREFERENCES in onCreate and read by the sync tasks, onPause and onResume.
     */
    private SharedPreferences settings;
    /**
     * Shared editor field. Each writer first takes a new settings.edit() and then applies it, so a
     * batch from one method never mixes with another's.
     */
    private SharedPreferences.Editor editor;
    public static final String MY_PREFERENCES = "mysettings";
    /**
     * Preference name of the first-load counter. Zero or absent means first run; onCreate raises
     * it to 1, and onPause writes the field back.
     */
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    /**
     * Autosync flag; only the value 1 starts a sync from onCreate.
     */
    public static final String AUTOSYNCH = "autosynch";
    /**
     * Last sync time, stored as "yyyy-MM-dd HH:mm:ss" and sent as the date parameter by every sync
     * task. It is first set to the epoch and moved forward only by a sync in which no task failed.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";
    /**
     * Auto-backup flag, read only on first run; the value 1 requests a backup.
     */
    public static final String AUTOBACKUP = "autobackup";
    
    /**
     * One dialog for a whole sync. RequestTask creates and shows it in onPreExecute, and each of
     * the seven tasks dismisses it in onPostExecute.
     */
    private ProgressDialog dialog;
    
    /**
     * Local database, taken from the application singleton. onCreate and every sync task write
     * through it.
     */
    private DBConnection db;
  
    /**
     * In-memory copy of the first-load counter. onResume reloads it and onPause saves it.
     */
    private int count;
    

    private TextView loginTextView;
    private String login;
    private String name;
    private String surname;
    private String patrname;
    private TextView emailTextView;
    private String email;
    private Toolbar toolbar;

    /**
     * Typed as FragmentBudget rather than Fragment because RequestTask calls its refresh() after a
     * sync.
     */
    private FragmentBudget fragmentBudget;
    private Fragment fragmentGain;
    private Fragment fragmentCost;
    private Fragment fragmentScore;
    private Fragment fragmentTransfer;
    private Fragment fragmentPlan;
    private Fragment fragmentTarget;
    private Fragment fragmentDuty;
    private Fragment fragmentLimit;
    private Fragment fragmentConverter;
    private Fragment fragmentStats;
    private Fragment fragmentStatsDate;
    /**
     * Toolbar titles indexed by choice, from 0 for the budget page to 11 for the date stats page.
     * The array therefore needs at least twelve entries.
     */
    private String titles[];
    private FragmentManager fragmentManager;
    private ImageButton aboutUsButton;
    private Context context;
    private FloatingActionButton fab;
    /**
     * Index of the page shown in the drawer. It starts at 0 to match the budget page that onCreate
     * shows. The button's switch handles 0 to 8 only; on the converter and the two stats pages (9
     * to 11) a tap does nothing.
     */
    private int choice;
    
    /**
     * Loaded from AUTOSYNCH in onCreate; the value 1 starts the sync there.
     */
    private int autoSynch;
    /**
     * Loaded from AUTOBACKUP only in the first-run branch.
     */
    private int autoBackup;
    
    /**
     * Last parsed JSON arrays, one per sync task. They are written from the background threads.
     * The transfers task stores its array here as well.
     */
    private JSONArray scores;
    private JSONArray operations;
    private JSONArray targets;
    private JSONArray duties;
    private JSONArray limits;
    private JSONArray data;
    
    /**
     * Last successful sync time, read from preferences when a sync starts. All seven tasks send it
     * as their date parameter.
     */
    private String synchDate;
    /** The start of the running sync, and whether any of its tasks failed. */
    private String newSynchDate;
    private boolean synchFailed;
    
    /**
     * Analytics tracker from the application. onCreate and the add-gain button each send a
     * screen-view hit through it.
     */
    private Tracker tracker;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or those lookups return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//analytics
		tracker = FinanceApplication.getInstance()
				.getDefaultTracker();

		// Names the screen, then sends one screen-view hit for this activity.
		tracker.setScreenName("Main Activity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		/**
	     * Toolbar
	     */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so onCreateOptionsMenu inflates its items into it and
        // the drawer toggle below can attach to it.
        setSupportActionBar(toolbar);
         
        /**
         * Login
         */
        loginTextView = (TextView) findViewById(R.id.loginTextView);
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        
        // Every screen that reopens this one passes the login and email extras; the budget page
        // and the add screens depend on them.
        Intent intent = getIntent();
        if (intent != null) {
            login = intent.getStringExtra("login");
            Log.d("Login", login);
            loginTextView.setText(login);
            //get info about user email
            email = intent.getStringExtra("email");
            emailTextView.setText(email);
        }
        
        /**
    	 * Dropbox
    	 */
        AppKeyPair appKeys = new AppKeyPair(DROPBOX_APP_KEY,
        		DROPBOX_APP_SECRET);
        // With both the token key and the secret stored, the session starts already signed in.
        // Otherwise it has no token, and onResume saves one once authenticationSuccessful reports
        // a finished sign-in.
        AndroidAuthSession session;
        // create prefs to store access token
        SharedPreferences prefs = getSharedPreferences(DROPBOX_NAME, MODE_PRIVATE);
        String key = prefs.getString(DROPBOX_APP_KEY, null);
        String secret = prefs.getString(DROPBOX_APP_SECRET, null);
        if (key != null && secret != null) {
        	AccessTokenPair token = new AccessTokenPair(key, secret);
        	session = new AndroidAuthSession(appKeys, ACCESS_TYPE, token);
        } else {
        	session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
        }
        // Keeps the session inside the client. onResume gets it back through mApi.getSession()
        // instead of keeping a separate field.
        mApi = new DropboxAPI<>(session);
        
        /**
         * DATABASE
         */
        db = FinanceApplication.getInstance().getDBConnection();
        // A null result means this login has no local row yet, for example the first sign-in on
        // this phone.
        user = db.getUser(login);
        if (user == null) {
            Date lastSession = new Date();
            // Same pattern as every other time stored in this class. For example, 5 seconds past
            // 14:03 on a given day becomes "<year>-<month>-<day> 14:03:05".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String lastSessionTime = dateFormat.format(lastSession);
        	// The names given at registration; a sign-in hands none, and the sync fills them in.
        	db.insertUser(getIntent().getStringExtra("login"), getIntent().getStringExtra("password"), getIntent().getStringExtra("name"),
        	        getIntent().getStringExtra("surname"), getIntent().getStringExtra("patrname"), email, lastSessionTime);
        }
        
        // Loaded before any drawer tap, because onNavigationItemSelected reads titles[choice].
        titles = getResources().getStringArray(R.array.titles);
        
        /**
    	 * Shared preferences
    	 */
        settings = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		// Saves the session's login and email. The next three steps write them through one editor,
		// and apply() commits that batch.
		editor =  settings.edit();
		editor.putString(LOGIN, login);
		// The add screens reopen this screen without the password; the saved one stays until sign out.
		if (getIntent().getStringExtra("password") != null)
			editor.putString(PASSWORD, getIntent().getStringExtra("password"));
		editor.putString(EMAIL, getIntent().getStringExtra("email"));
		// apply() updates the in-memory preferences at once, so the email read just below already
		// sees the value written here.
		editor.apply();

		//Load email from SharedPreferences
		emailTextView.setText(settings.getString(EMAIL, ""));
		
		//Load count from SharedPreferences
		count = settings.getInt(MY_PREFERENCES_FIRST_LOAD, 0);
        Log.d("COUNTER", Integer.toString(count));

        // Missing key reads as 0, so autosync stays off until the settings screen stores 1.
        autoSynch = settings.getInt(AUTOSYNCH, 0);
        Log.d("AUTOSYNCH", Integer.toString(autoSynch));
        Log.d("MAIN_SYNCH_TIME", settings.getString(LAST_SYNCH_TIME, ""));

        // Sync at start: the same seven-task start as the menu's sync item.
        if (autoSynch == 1) {
        	synchDate = settings.getString(LAST_SYNCH_TIME, "");
        	Log.d("SYNCH_TIME", synchDate);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The sync time moves to this start once the last task has ended with no failure.
			newSynchDate = dateFormat.format(new Date());
			Log.d("NEW_UPDATE_SYNCH", newSynchDate);
			synchFailed = false;
			// Tasks start in this order. Only RequestTask shows the progress dialog and only
			// RequestDataTask reports the outcome, so RequestDataTask is started last.
			new RequestTask().execute("https://finance-sync.example/getall_scores.php");
			new RequestTransferTask().execute("https://finance-sync.example/getall_transfers.php");
			new RequestOperationsTask().execute("https://finance-sync.example/getall_operations.php");
			new RequestTargetsTask().execute("https://finance-sync.example/getall_targets.php");
			new RequestDutyTask().execute("https://finance-sync.example/getall_duties.php");
			new RequestLimitTask().execute("https://finance-sync.example/getall_limits.php");
			new RequestDataTask().execute("https://finance-sync.example/get_data.php");
        }
        
        //if count = 0, create default score
        if (count == 0) {
        	// New editor, because the one above was already applied. The pre-increment makes both
        	// the field and the stored counter 1, so the next start skips this branch.
        	editor = settings.edit();
		    editor.putInt(MY_PREFERENCES_FIRST_LOAD, ++count);
		    
		    // create default Synch Date
		    String date = "1970-01-01 00:00:00";
		    Date defaultDate = null;
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				defaultDate = dateFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Only the first run writes this default; later runs leave LAST_SYNCH_TIME to the sync
			// tasks.
			editor.putString(LAST_SYNCH_TIME, dateFormat.format(defaultDate));
			
	        // Login written again in this batch; this apply() commits the counter, the sync time
	        // and the login together.
	        editor.putString(LOGIN, login);
	        editor.apply();
	        
    		autoBackup = settings.getInt(AUTOBACKUP, 0);
	        Log.d("AUTOBACKUP", Integer.toString(autoBackup));
	        
	        // A backup is requested only here, so only on first run and only when the flag is 1.
	        if (autoBackup == 1)
				MyBackupAgent.requestBackup(this);
	        
	        // Names given at registration. They are kept in fields only; a sign-in passes none.
	        name = getIntent().getStringExtra("name");
	        surname = getIntent().getStringExtra("surname");
	        patrname = getIntent().getStringExtra("patrname");
	        
	        // ask the user for the default score
	        Intent addScoreIntent = new Intent(MainActivity.this, DialogAddScore.class);
			// Opens the add-account screen with the login and email, so that a new user starts by
			// creating an account.
			addScoreIntent.putExtra("login", login);
			addScoreIntent.putExtra("email", email);
			startActivity(addScoreIntent);
		}

        // Stored here, after the first-run branch, which may already have started the add-account
        // screen.
        context = this;

        fab = (FloatingActionButton) findViewById(R.id.fab);  
        fab.setVisibility(View.VISIBLE);
        fab.setBottom(15);
        // The switch below sends a tap to the add screen for the current page. Activities get
        // login and email as intent extras; dialog fragments get them as arguments.
        fab.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// choice is set by onNavigationItemSelected and starts at 0. Values 9 to 11 match
        		// no case, so the button does nothing on those pages.
        		switch(choice){
        			case 0:{
        				// The budget page asks first which kind of operation to add, through a
        				// chooser dialog, instead of opening one add screen.
        				DialogFragment dlgTypeOp = new DialogOperationChoice();
        				Bundle args = new Bundle();
        				args.putString("login", login);
        				args.putString("email", email);
        				dlgTypeOp.setArguments(args);
                        dlgTypeOp.show(getSupportFragmentManager(), "dlgTypeOp");
                     	break;
                     	}
        			case 1:{
                    	Intent addGainIntent = new Intent(MainActivity.this, DialogAddGain.class);
                        addGainIntent.putExtra("login", login);
                        addGainIntent.putExtra("email", email);
                        
                        //sending analytics data
                        tracker = FinanceApplication.getInstance()
                				.getDefaultTracker();

                        tracker.setScreenName("Dialog add gain");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        
                        startActivity(addGainIntent);
                        break;
                        }
                    case 2:{
                    	Intent addCostIntent = new Intent(MainActivity.this, DialogAddCost.class);
                        addCostIntent.putExtra("login", login);
                        addCostIntent.putExtra("email", email);
                        startActivity(addCostIntent);
                        break;
                        }
                    case 3:{
                    	Intent addScoreIntent = new Intent(MainActivity.this, DialogAddScore.class);
                        addScoreIntent.putExtra("login", login);
                        addScoreIntent.putExtra("email", email);
                        startActivity(addScoreIntent);
                        break;
                        }
                    case 4:{	
                        DialogFragment dlgAddPlan = new DialogAddPlan();
    					Bundle args = new Bundle();
    					args.putString("login", login);
    					args.putString("email", email);
    					dlgAddPlan.setArguments(args);
                        dlgAddPlan.show(getSupportFragmentManager(), "dlgAddPlan");
                        break;
                        }
                    case 5:{
                    	fab.setVisibility(View.VISIBLE);
                    	// The transfer screen runs as an activity. When a transfer is added, this
                    	// activity is reopened with success 1 and type 3.
                    	Intent addTransferIntent = new Intent(MainActivity.this, DialogAddTransfer.class);
                		addTransferIntent.putExtra("login", login);
                		addTransferIntent.putExtra("email", email);
                		startActivity(addTransferIntent);			
                    	break;
                    	}
                    case 6:{		
                    	fab.setVisibility(View.VISIBLE);
                    	Intent addTargetIntent = new Intent(MainActivity.this, DialogAddTarget.class);
            			addTargetIntent.putExtra("login", login);
            			addTargetIntent.putExtra("email", email);
            			startActivity(addTargetIntent);	
                    	break;
                    	}
                    case 7:{
                    	fab.setVisibility(View.VISIBLE);
                    	// Starts the add-duty activity with the same two extras as the other add
                    	// screens.
                    	Intent addDutyIntent = new Intent(MainActivity.this, DialogAddDuty.class);
            			addDutyIntent.putExtra("login", login);
            			addDutyIntent.putExtra("email", email);
            			startActivity(addDutyIntent);
            			editor = settings.edit();
        	    		//set synchronization date
        	    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        				String date = dateFormat.format(new Date());
        				editor.putString(LAST_SYNCH_TIME, date);
        				Log.d("NEW_UPDATE_SYNCH", date);
                    	break;
                    	}
                    case 8:{
                    	// The limit page first asks for the limit type, through a dialog fragment.
                    	DialogFragment dlgTypeLimit = new DialogTypeLimit();
    					Bundle args = new Bundle();
    					args.putString("login", login);
    					args.putString("email", email);
    					dlgTypeLimit.setArguments(args);
                     	dlgTypeLimit.show(getSupportFragmentManager(), "dlgTypeLimit");
                     	break;
                    	}
        		}
            }
        }); 
        
        // The add screens reopen this activity with these extras. Default 0 means a plain launch
        // shows no message.
        int result = getIntent().getIntExtra("success", 0);
        int type = getIntent().getIntExtra("type", 0);
        // Only success 1 shows a message. Type 1 means a gain, 2 a cost and 3 a transfer; any
        // other type shows nothing. For example, success 1 with type 2 shows the new-cost
        // snackbar.
        if (result == 1) {
            if (type == 1) {
                Snackbar.make(fab, getString(R.string.new_gain_add), Snackbar.LENGTH_LONG).show();
            }
            else if (type == 2) {
                Snackbar.make(fab, getString(R.string.new_cost_add), Snackbar.LENGTH_LONG).show();
            }
            else if (type == 3) {
                Snackbar.make(fab, getString(R.string.new_transfer_add), Snackbar.LENGTH_LONG).show();
            }
        }
         
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's menu button. syncState() then sets the icon to match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
 
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps go to onNavigationItemSelected, which also updates choice for the button.
        navigationView.setNavigationItemSelectedListener(this);
         
        // Every fragment gets the login and email from this one bundle.
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("email", email);
        // All twelve pages are built once per activity instance. Each drawer switch puts the same
        // instance back, so the page keeps its fields.
        fragmentBudget = new FragmentBudget();
        fragmentBudget.setArguments(args);

        fragmentGain = new FragmentGain();
        fragmentGain.setArguments(args);

        fragmentCost = new FragmentCost();
        fragmentCost.setArguments(args);

        fragmentScore = new FragmentScore();
        fragmentScore.setArguments(args);

        fragmentTransfer = new FragmentTransfer();
        fragmentTransfer.setArguments(args);

        fragmentPlan = new FragmentPlan();
        fragmentPlan.setArguments(args);

        fragmentTarget = new FragmentTarget();
        fragmentTarget.setArguments(args);

        fragmentDuty = new FragmentDuty();
        fragmentDuty.setArguments(args);

        fragmentLimit = new FragmentLimit();
        fragmentLimit.setArguments(args);
        
        fragmentConverter = new FragmentConverter();
        fragmentConverter.setArguments(args);
        
        fragmentStats = new FragmentStats();
        fragmentStats.setArguments(args);

        fragmentStatsDate = new FragmentStatsDate();
        fragmentStatsDate.setArguments(args);

        fragmentManager = getSupportFragmentManager();
        // The budget page is shown first, which matches the starting value 0 of choice.
        fragmentManager.beginTransaction().replace(R.id.container, fragmentBudget).commit();

        aboutUsButton = (ImageButton) findViewById(R.id.aboutUsButton);
        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
                // Opens the about screen; it gets no extras.
                startActivity(intent);
            }
        });
	}

    @Override
    protected void onPause() {
        // Saves the in-memory counter each time the activity leaves the foreground.
        super.onPause();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(MY_PREFERENCES_FIRST_LOAD, count);
        editor.apply();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	AndroidAuthSession session = (AndroidAuthSession) mApi.getSession();
        // True only after a Dropbox sign-in has just come back to this activity.
        if (session.authenticationSuccessful()) {
        	try {
        		// finishAuthentication must run before getAccessTokenPair, because it is the call
        		// that gives the session its token.
        		session.finishAuthentication();
        		TokenPair tokens = session.getAccessTokenPair();
        		SharedPreferences prefs = getSharedPreferences(DROPBOX_NAME, MODE_PRIVATE);
        		SharedPreferences.Editor edt = prefs.edit();
        		// Saves the token under the same preference names that onCreate reads. The next
        		// start then builds a session that is already signed in.
        		edt.putString(DROPBOX_APP_KEY, tokens.key);
        		edt.putString(DROPBOX_APP_SECRET,tokens .secret);
        		// commit() writes at once and blocks, unlike the apply() calls elsewhere in this
        		// class.
        		edt.commit();
        	    } catch (IllegalStateException e) {
        	    	// The session's IllegalStateException shows a short toast; no token is stored.
        	    	Toast.makeText(this,"Error during Dropbox authentication",Toast.LENGTH_SHORT).show();
        	    }
        }
    	// Only reloads when the key exists, so a missing key leaves the field as it was.
    	if (settings.contains(MY_PREFERENCES_FIRST_LOAD)) {
    		count = settings.getInt(MY_PREFERENCES_FIRST_LOAD, 0);
    	}
    }
	
	@Override
	public void onBackPressed() {
		// Needs two presses within 2000 ms. Example: a press at 10000 ms stores 10000 and shows
		// the toast. A press at 11500 ms passes 12000 > 11500 and exits. A press at 12500 ms
		// instead would fail the test and show the toast again.
		if (back_pressed + 2000 > System.currentTimeMillis())
			super.onBackPressed();
        else Toast.makeText(getBaseContext(), getResources().getString(R.string.exit_message), Toast.LENGTH_SHORT).show();
        // Recorded after every press, whether or not it exits, so each press starts a new 2000 ms
        // window.
        back_pressed = System.currentTimeMillis();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu show.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings and help screens get the login and email; rate, share, sign-out and sync
		// need no extras.
		int id = item.getItemId();
		switch (id) {
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("login", login);
			intent.putExtra("email", email);
			startActivity(intent);
			break;
		case R.id.action_help:
			Intent helpIntent = new Intent(this, HintView.class);
			helpIntent.putExtra("login", login);
			helpIntent.putExtra("email", email);
			startActivity(helpIntent);
			break;
		case R.id.action_rate:
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=com.renvanex.yourfinance"));
            startActivity(rateIntent);
			break;
		case R.id.share:
        	Intent share = new Intent(Intent.ACTION_SEND); 
        	// Plain text with a subject and a link. createChooser lets the user pick the app that
        	// sends it.
        	share.setType("text/plain");
        	share.putExtra(Intent.EXTRA_SUBJECT, "Я пользуюсь Your Finance!"); 

        	share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.renvanex.yourfinance"); 
        	startActivity(Intent.createChooser(share, getString(R.string.app_name)));
			break;	    
            case R.id.action_sign_out:
                /** Removing the session and log out **/
                MainActivity.this.finish();
                Intent loginIntent = new Intent(this, LoginActivity.class);
                editor = settings.edit();
        		// Clears the saved login, password and email.
        		editor.putString(LOGIN, "");
        		editor.putString(PASSWORD, "");
        		editor.putString(EMAIL, null);
                editor.apply();
                startActivity(loginIntent);
                break;
            case R.id.synch:
            	// Manual sync: the same setup and task order as the autosync start in onCreate. It
            	// runs whatever the autosync flag holds.
            	synchDate = settings.getString(LAST_SYNCH_TIME, "");
            	Log.d("SYNCH_TIME", synchDate);
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		// The sync time moves to this start once the last task has ended with no failure.
    		newSynchDate = dateFormat.format(new Date());
    		Log.d("NEW_UPDATE_SYNCH", newSynchDate);
    		synchFailed = false;
    			new RequestTask().execute("https://finance-sync.example/getall_scores.php");
    			new RequestTransferTask().execute("https://finance-sync.example/getall_transfers.php");
    			new RequestOperationsTask().execute("https://finance-sync.example/getall_operations.php");
    			new RequestTargetsTask().execute("https://finance-sync.example/getall_targets.php");
    			new RequestDutyTask().execute("https://finance-sync.example/getall_duties.php");
    			new RequestLimitTask().execute("https://finance-sync.example/getall_limits.php");
    			new RequestDataTask().execute("https://finance-sync.example/get_data.php");
                break;
		}
		// Every branch falls through to here and returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Stays null for any id not matched below, and the method then returns false.
		Fragment fragment = null;
		int id = item.getItemId();
		// Each page sets choice to its index in titles; the button reads the same value for its
		// add screen.
		if (id == R.id.nav_budget) {
			fragment = fragmentBudget;
			choice = 0;
		} else if (id == R.id.nav_gain) {
			fragment = fragmentGain;
			// The gain branch runs one extra replace here; the shared step below replaces again
			// with the same fragment.
			getSupportFragmentManager().beginTransaction().replace(
			        R.id.container, fragment).commit();
			choice = 1;
		} else if (id == R.id.nav_cost) {
			fragment = fragmentCost;
			choice = 2;
		} else if (id == R.id.nav_score) {
			fragment = fragmentScore;
			choice = 3;
		} else if (id == R.id.nav_plan) {
			fragment = fragmentPlan;
			choice = 4;
		} else if (id == R.id.nav_transfer) {
	        fragment = fragmentTransfer;
	        choice = 5;
	    } else if (id == R.id.nav_target) {
	        fragment = fragmentTarget;
			choice = 6;
	    } else if (id == R.id.nav_duty) {
	        fragment = fragmentDuty;
	        choice = 7;
	    } else if (id == R.id.nav_limit) {
	    	fragment = fragmentLimit;
	        choice = 8;
	    } else if (id == R.id.nav_converter) {
	    	fragment = fragmentConverter;
	        choice = 9;
	    } else if (id == R.id.nav_stats) {
	    	fragment = fragmentStats;
	        // Example: the stats item sets choice to 10, so the toolbar shows titles[10] and the
	        // stats fragment fills the container.
	        choice = 10;
	    }
        else if(id == R.id.nav_date_stats) {
            fragment = fragmentStatsDate;
            choice = 11;
        }

        if (fragment != null) {
			// Title and page change together only when a known item was tapped.
			toolbar.setTitle(titles[choice]);
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
 
			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			// Closes the drawer after the swap, so the new page is in view.
			drawer.closeDrawer(GravityCompat.START);
		} else {
		    // false tells the navigation view that the tap was not handled.
		    return false;
		}
		return true;
	}
	
    /**
     * RequestTask
     *
     */
    class RequestTask extends AsyncTask<String, String, String>{
         
        /**
         * Fetches the accounts. Like the other sync tasks it posts username and date as a form,
         * parses the JSON reply and inserts each returned row. Any exception on the way marks the
         * sync as failed.
         */
        @Override
        protected String doInBackground(String... uri) {
             
            try {
                // Each task builds its own client. BasicResponseHandler returns the body as a
                // string and throws for a status of 300 or above.
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler <String> res = new BasicResponseHandler();
                HttpPost postMethod = new HttpPost(uri[0]);                
                
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				String date;
                
                nameValuePairs.add(new BasicNameValuePair("username", login));
                nameValuePairs.add(new BasicNameValuePair("date", synchDate));
                
                try {
                    // Encodes the form as UTF-8, so logins in any script reach the server
                    // unchanged.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                //Execute and get the response.
                String response = null;
                try {
                    response = hc.execute(postMethod, res);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
	        	Log.d("RESPONSE", response.toString());
                // The reply must be a JSON object with an integer success. If the key is missing,
                // getInt throws and the outer catch marks the sync failed.
                JSONObject json = new JSONObject(response);
                int success = json.getInt("success");
                Log.d("JSON_RESPONSE", Integer.toString(success));

                // A success other than 1 inserts nothing and throws nothing, so it does not count
                // as a failure.
                if (success == 1) {
                    Log.d("SUCCESS", "OK");
                        // Each row carries name, cur, gain, cost, diff, date and time. The amounts
                        // come as strings: "120.50" becomes 120.5.
                        scores = json.getJSONArray("scores");

                        // looping through all scores
                        for (int i = 0; i < scores.length(); i++) {
                    	    JSONObject c = scores.getJSONObject(i);
                    	    
                    	    // Storing each json item in variable
                    	    String name = c.getString("name");
                            Log.d("NAME", name);                    	    
                    	    String cur = c.getString("cur");
                    	    String gain = c.getString("gain");
                    	    String cost = c.getString("cost");
                    	    String diff = c.getString("diff");
                    	    date = c.getString("date");
                    	    String time = c.getString("time");
                    	    Log.d("DATE_S", date);
                    	    Log.d("TIME_S", time);
                    	    // Every returned row goes to insertScore. The date and time are only
                    	    // logged.
                    	    db.insertScore(name, cur, Double.parseDouble(gain), Double.parseDouble(cost), 
                    	    		Double.parseDouble(diff), login);
                        }
                }
             } catch (Exception e) {
                // Any exception sets the shared flag, for example a missing key or an amount that
                // parseDouble cannot read. The flag then stops RequestDataTask from moving the
                // sync time.
                synchFailed = true;
                System.out.println("Exp="+e);
            }
            // The result is never used; all output goes to the database and the fields.
            return null;
        }
        
        protected void onPostExecute(String result) {
            // The synced accounts get their pages in the Budget shown.
            if (fragmentBudget.isResumed()) {
                fragmentBudget.refresh();
            }

            // Dismisses the dialog this task created in onPreExecute.
            dialog.dismiss();
            super.onPostExecute(result);
        }
        
        @Override
	    protected void onPreExecute() {
	        // Creates the shared dialog on the UI thread, before any task's background work. The
	        // user can cancel it with back.
	        dialog = new ProgressDialog(MainActivity.this);
	        dialog.setMessage("Синхронизация...");
	        dialog.setIndeterminate(true);
	        dialog.setCancelable(true);
	        dialog.show();
	        super.onPreExecute();
	    }
    }
    
    /**
     * Fetches transfers. Plain transfers move both account balances; planned ones are stored only
     * when their plan time is new on this phone.
     */
    class RequestTransferTask extends AsyncTask<String, String, String>{
        
        @Override
       protected String doInBackground(String... uri) {
            
           try {
               DefaultHttpClient hc = new DefaultHttpClient();
               ResponseHandler <String> res = new BasicResponseHandler();
               HttpPost postMethod = new HttpPost(uri[0]);                
               
               // Add your data
               List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				String date;
               
               nameValuePairs.add(new BasicNameValuePair("username", login));
               nameValuePairs.add(new BasicNameValuePair("date", synchDate));
               
               try {
                   postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
               
               //Execute and get the response.
               String response = null;
               try {
                   response = hc.execute(postMethod, res);
               } catch (IOException e) {
                   e.printStackTrace();
               }
               
	        	Log.d("RESPONSE", response.toString());
               JSONObject json = new JSONObject(response);
               int success = json.getInt("success");
               Log.d("JSON_RESPONSE", Integer.toString(success));

               if (success == 1) {
                   Log.d("SUCCESS", "OK");
                       // Stores the transfer rows in the same field as the accounts.
                       scores = json.getJSONArray("transfers");

                       // looping through all transfers
                       for (int i = 0; i < scores.length(); i++) {
                   	    JSONObject c = scores.getJSONObject(i);
                   	    
                   	    // Storing each json item in variable
                   	    String scoreFrom = c.getString("score_from");
                           
                   	    String scoreTo = c.getString("score_to");
                   	    String sum = c.getString("sum");
                        date = c.getString("date");
                        // is_planning arrives as a string. "0" means a plain transfer, and any
                        // other value a planned one.
                        String isPlanning = c.getString("is_planning"); 
                   	    String time = c.getString("time");
                   	    String plantime = c.getString("plantime");
                   	    
                   	    Log.d("DATE_S", date);
                   	    Log.d("TIME_S", time);
                        // Read again for each row, so a planned row inserted earlier in this loop
                        // also counts as already present.
                        ArrayList<Transfer> transfers = db.getTransfers(login);
                        // Plain transfers all arrive; a planned one only when its plan time is new.
                        if (isPlanning.equals("0") || !checkPlanTransfer(transfers, plantime))
                            db.insertTransfer(scoreFrom, scoreTo, Double.parseDouble(sum), time, Integer.parseInt(isPlanning), login, plantime);                 
                        // A plain transfer moves both balances, as the operations' sync moves them.
                        if (isPlanning.equals("0")) {
                            // Example: a plain transfer with sum "50" from A to B adds 50 to A's
                            // cost and 50 to B's gain. A planned transfer does not move either
                            // balance.
                            db.updateCostField(scoreFrom, Double.parseDouble(sum));
                            db.updateGainField(scoreTo, Double.parseDouble(sum));
                        }
                    }
               }
            } catch (Exception e) {
               synchFailed = true;
               System.out.println("Exp="+e);
           }
           return null;
       }

       /**
        * Scans in order and returns true at the first transfer whose plan time equals the given
        * one. An empty list gives false.
        */
       private boolean checkPlanTransfer(ArrayList<Transfer> transfers, String plantime)
       {
           for(Transfer transfer : transfers)
           {
               if (transfer.getPlantime().equals(plantime))
               {
                   Log.d("OPERATION_PLANTIME", transfer.getPlantime());
                   return true;
               }
           }
           return false;
       }

       protected void onPostExecute(String result) {

           // Dismisses the dialog RequestTask created; this task has none of its own.
           dialog.dismiss();
           super.onPostExecute(result);
       }
       
       @Override
	    protected void onPreExecute() {
	        // No dialog here; the one shown by RequestTask covers the whole sync.
	        super.onPreExecute();
	    }
    }
    
    /**
     * Fetches operations. Each stored operation moves its account's gain or cost total, and a
     * planned operation is skipped when its plan time already exists locally.
     */
    class RequestOperationsTask extends AsyncTask<String, String, String>{
        
        @Override
       protected String doInBackground(String... uri) {
            
           try {
               DefaultHttpClient hc = new DefaultHttpClient();
               ResponseHandler <String> res = new BasicResponseHandler();
               HttpPost postMethod = new HttpPost(uri[0]);                
               
               // Add your data
               List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

               nameValuePairs.add(new BasicNameValuePair("username", login));
               nameValuePairs.add(new BasicNameValuePair("date", synchDate));
               
               try {
                   postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
               
               //Execute and get the response.
               String response = null;
               try {
                   response = hc.execute(postMethod, res);
               } catch (IOException e) {
                   e.printStackTrace();
               }
               
	        	Log.d("RESPONSE", response.toString());
               JSONObject json = new JSONObject(response);
               int success = json.getInt("success");
               Log.d("JSON_RESPONSE", Integer.toString(success));

               if (success == 1) {
                   Log.d("SUCCESS", "OK");
                       // Each row has scorename, category, main_category, comment, sum,
                       // is_planning, type, time, date and plantime. The numeric fields are sent
                       // as strings and parsed here.
                       operations = json.getJSONArray("operations");

                       // looping through all operations
                       for (int i = 0; i < operations.length(); i++) {
                   	    JSONObject c = operations.getJSONObject(i);
                   	    
                   	    // Storing each json item in variable
                   	    String scoreName = c.getString("scorename");
                           
                   	    String category = c.getString("category");
                   	    int main_category = Integer.parseInt(c.getString("main_category"));
                        String comment = c.getString("comment");

                   	    // A non-numeric sum throws here, which ends the loop and marks the sync
                   	    // failed. Rows already stored stay in the database.
                   	    double sum = Double.parseDouble(c.getString("sum"));
                        int is_planning = Integer.parseInt(c.getString("is_planning"));
                   	    int type = Integer.parseInt(c.getString("type"));
                   	    String time = c.getString("time");
                   	    Log.d("TIME:", time);
                   	    Log.d("DATE: ", c.getString("date"));
                   	    String plantime = c.getString("plantime");
                   	    Log.d("PLANTIME", plantime);
                        
                        
                        // A planned operation whose plan time is on the phone already is not taken again.
                        ArrayList<Operation> operationsPlan = db.getAllOperations(login);
                        // Plain operations (is_planning 0) are always stored. A planned one is
                        // skipped when checkPlanOperation finds its plan time; for example, two
                        // rows with plan time P store only the first.
                        if (is_planning != 0 && checkPlanOperation(operationsPlan, plantime))
                            continue;
                        
                        db.insertOperation(scoreName, sum, comment, type, time, category, main_category, is_planning, "", login, plantime);
                        // Type 1 adds the sum to the account's gain and type 2 to its cost. Any
                        // other type is stored without a balance change.
                        if(type == 1)
                            db.updateGainField(scoreName, sum);
                        else if (type == 2)
                            db.updateCostField(scoreName, sum);
                    }
               }
            } catch (Exception e) {
               synchFailed = true;
               System.out.println("Exp="+e);
           }
           return null;
       }

        /**
         * Returns true at the first operation with an equal plan time, and false for an empty list
         * or when none matches.
         */
        private boolean checkPlanOperation(ArrayList<Operation> operations, String plantime){
            for(Operation operation : operations){
                if (operation.getPlantime().equals(plantime)){
                    Log.d("OPERATION_PLANTIME", operation.getPlantime());
                    return true;
                }
            }
            return false;
        }

       protected void onPostExecute(String result) {

           // Dismisses the shared dialog, as every sync task does when it ends.
           dialog.dismiss();
           super.onPostExecute(result);
       }
       
       @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
    }
    
    /**
     * Fetches targets and inserts every returned row.
     */
    class RequestTargetsTask extends AsyncTask<String, String, String>{
        
        @Override
       protected String doInBackground(String... uri) {
            
           try {
               DefaultHttpClient hc = new DefaultHttpClient();
               ResponseHandler <String> res = new BasicResponseHandler();
               HttpPost postMethod = new HttpPost(uri[0]);                
               
               // Add your data
               List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				String date;
               
               nameValuePairs.add(new BasicNameValuePair("username", login));
               nameValuePairs.add(new BasicNameValuePair("date", synchDate));
               
               try {
                   postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
               
               //Execute and get the response.
               String response = null;
               try {
                   response = hc.execute(postMethod, res);
               } catch (IOException e) {
                   e.printStackTrace();
               }
               
	        	Log.d("RESPONSE", response.toString());
               JSONObject json = new JSONObject(response);
               int success = json.getInt("success");
               Log.d("JSON_RESPONSE", Integer.toString(success));

               if (success == 1) {
                   Log.d("SUCCESS", "OK");
                       // Each row has name, sum, comment, state, is_achieve and date, all sent as
                       // strings.
                       targets = json.getJSONArray("targets");

                       // looping through all targets
                       for (int i = 0; i < targets.length(); i++) {
                   	    JSONObject c = targets.getJSONObject(i);
                   	    
                   	    // Storing each json item in variable
                   	    String name = c.getString("name");
                           Log.d("NAME", name);                    	    
                   	    String sum = c.getString("sum");
                   	    String comment = c.getString("comment");
                   	    String state = c.getString("state");
                        String is_achieve = c.getString("is_achieve");
                   	    date = c.getString("date");
                   	    Log.d("DATE_S", date);
                   	    // state and is_achieve are parsed as integers and the sum as a double. The
                   	    // date is stored as received.
                   	    db.insertTarget(name, Double.parseDouble(sum), comment, Integer.parseInt(state), Integer.parseInt(is_achieve), date, login);
                    }
               }
            } catch (Exception e) {
               synchFailed = true;
               System.out.println("Exp="+e);
           }
           return null;
       }

       protected void onPostExecute(String result) {

           // Dismisses the shared progress dialog.
           dialog.dismiss();
           super.onPostExecute(result);
       }
       
       @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
    }
    
    /**
     * Fetches duties and inserts every returned row.
     */
    class RequestDutyTask extends AsyncTask<String, String, String>{
        
        @Override
       protected String doInBackground(String... uri) {
            
           try {
               DefaultHttpClient hc = new DefaultHttpClient();
               ResponseHandler <String> res = new BasicResponseHandler();
               HttpPost postMethod = new HttpPost(uri[0]);                
               
               // Add your data
               List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				String date;
               
               nameValuePairs.add(new BasicNameValuePair("username", login));
               nameValuePairs.add(new BasicNameValuePair("date", synchDate));
               
               try {
                   postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
               
               //Execute and get the response.
               String response = null;
               try {
                   response = hc.execute(postMethod, res);
               } catch (IOException e) {
                   e.printStackTrace();
               }
               
	        	Log.d("RESPONSE", response.toString());
               JSONObject json = new JSONObject(response);
               int success = json.getInt("success");
               Log.d("JSON_RESPONSE", Integer.toString(success));

               if (success == 1) {
                   Log.d("SUCCESS", "OK");
                       // Each row has person, sum, state, date and type; the person is stored as
                       // the duty's name.
                       duties = json.getJSONArray("duties");

                       // looping through all duties
                       for (int i = 0; i < duties.length(); i++) {
                   	    JSONObject c = duties.getJSONObject(i);
                   	    
                   	    // Storing each json item in variable
                   	    String name = c.getString("person");
                           Log.d("NAME", name);                    	    
                   	    String sum = c.getString("sum");
                   	    String state = c.getString("state");
                   	    date = c.getString("date");
                        String type = c.getString("type");
                   	    Log.d("DATE_S", date);
                        // type and state are parsed as integers and the sum as a double. A value
                        // that cannot be parsed ends the loop and marks the sync failed.
                        db.insertDuty(name, Double.parseDouble(sum), date, Integer.parseInt(type), Integer.parseInt(state), login);
                    }
               }
            } catch (Exception e) {
               synchFailed = true;
               System.out.println("Exp="+e);
           }
           return null;
       }

       protected void onPostExecute(String result) {

           // Dismisses the shared progress dialog.
           dialog.dismiss();
           super.onPostExecute(result);
       }
       
       @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
    }
    
    /**
     * Fetches limits and inserts every returned row.
     */
    class RequestLimitTask extends AsyncTask<String, String, String>{
        
        @Override
       protected String doInBackground(String... uri) {
            
           try {
               DefaultHttpClient hc = new DefaultHttpClient();
               ResponseHandler <String> res = new BasicResponseHandler();
               HttpPost postMethod = new HttpPost(uri[0]);                
               
               // Add your data
               List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				String date;
               
               nameValuePairs.add(new BasicNameValuePair("username", login));
               nameValuePairs.add(new BasicNameValuePair("date", synchDate));
               
               try {
                   postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
               
               //Execute and get the response.
               String response = null;
               try {
                   response = hc.execute(postMethod, res);
               } catch (IOException e) {
                   e.printStackTrace();
               }
               
	        	Log.d("RESPONSE", response.toString());
               JSONObject json = new JSONObject(response);
               int success = json.getInt("success");
               Log.d("JSON_RESPONSE", Integer.toString(success));

               if (success == 1) {
                   Log.d("SUCCESS", "OK");
                       // Each row has name, sum, scorename, date and type. The account is
                       // identified by its name, scorename.
                       limits = json.getJSONArray("limits");

                       // looping through all limits
                       for (int i = 0; i < limits.length(); i++) {
                   	    JSONObject c = limits.getJSONObject(i);
                   	    
                   	    // Storing each json item in variable
                   	    String name = c.getString("name");
                           Log.d("NAME", name);
                   	    String sum = c.getString("sum");
                   	    String scoreName = c.getString("scorename");
                   	    date = c.getString("date");
                        String type = c.getString("type");
                   	    Log.d("DATE_S", date);
                   	    // type is parsed as an integer and the sum as a double; the date is stored
                   	    // as received.
                   	    db.insertLimit(name, Integer.parseInt(type), Double.parseDouble(sum), scoreName, date, login);
                    }
               }
            } catch (Exception e) {
               synchFailed = true;
               System.out.println("Exp="+e);
           }
           return null;
       }

       protected void onPostExecute(String result) {

           // Dismisses the shared progress dialog.
           dialog.dismiss();
           super.onPostExecute(result);
       }
       
       @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
    }
    
    /**
     * Fetches the user's personal data. Its onPostExecute then moves the sync time, or reports the
     * failure.
     */
    class RequestDataTask extends AsyncTask<String, String, String>{
        
        @Override
       protected String doInBackground(String... uri) {
            
           try {
               DefaultHttpClient hc = new DefaultHttpClient();
               ResponseHandler <String> res = new BasicResponseHandler();
               HttpPost postMethod = new HttpPost(uri[0]);                
               
               // Add your data
               List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

               nameValuePairs.add(new BasicNameValuePair("username", login));
               // Reads the password from the launching intent's extra, not from the saved
               // preferences.
               nameValuePairs.add(new BasicNameValuePair("password", getIntent().getStringExtra("password")));
               nameValuePairs.add(new BasicNameValuePair("date", synchDate));
               
               try {
                   postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
               
               //Execute and get the response.
               String response = null;
               try {
                   response = hc.execute(postMethod, res);
               } catch (IOException e) {
                   e.printStackTrace();
               }
               
	        	Log.d("RESPONSE", response.toString());
               JSONObject json = new JSONObject(response);
               int success = json.getInt("success");
               Log.d("JSON_RESPONSE", Integer.toString(success));

               if (success == 1) {
                   Log.d("SUCCESS", "OK");
                       // Every row updates the same login. With several rows, the last one's names
                       // remain.
                       data = json.getJSONArray("data");

                       // looping through the personal data
                       for (int i = 0; i < data.length(); i++) {
                   	    JSONObject c = data.getJSONObject(i);
                   	    
                   	    // Storing each json item in variable
                   	    String surname = c.getString("surname");
                   	    String name = c.getString("name");
                   	    Log.d("NAME", name);
                   	    String patrname = c.getString("patrname");
                        // Fills in the name, surname and patronymic that a sign-in, unlike a
                        // registration, does not supply.
                        db.updatePersonalData(login, name, surname, patrname);
                    }
               }
            } catch (Exception e) {
               synchFailed = true;
               System.out.println("Exp="+e);
           }
           return null;
       }

       protected void onPostExecute(String result) {

           // Dismisses the dialog before the outcome is reported.
           dialog.dismiss();
           super.onPostExecute(result);
           // The last of the sync's tasks: the sync time moves only when none of them failed.
           if (synchFailed) {
               Toast.makeText(getApplicationContext(), R.string.synch_error, Toast.LENGTH_LONG).show();
           } else {
               // Example: a sync that started at time T and had no failures stores T, so the next
               // sync sends T as its date. After a failure the old time stays, and the next sync
               // asks again from that point.
               settings.edit().putString(LAST_SYNCH_TIME, newSynchDate).apply();
           }
       }
       
       @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
    }
}
