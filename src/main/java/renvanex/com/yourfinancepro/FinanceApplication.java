/*
 * Keeps a static handle to itself, set in onCreate, so any code can reach the one DBConnection
 * created there. getInstance returns null until the application's onCreate has run.
 */
package renvanex.com.yourfinancepro;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application object: holds the one database connection and the analytics tracker that the
 * screens share.
 */
public class FinanceApplication extends Application {

    private static FinanceApplication instance;
    private DBConnection dbConnection;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbConnection = new DBConnection(this);
    }

    public static FinanceApplication getInstance() {
        return instance;
    }

    public DBConnection getDBConnection() {
        return dbConnection;
    }

    /**
     * Synchronized so that concurrent first calls create only one Tracker; every later call
     * returns that same object.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
