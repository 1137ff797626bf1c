/*
 * Wraps the app's SQLite database in one class that every screen can call for reads and writes.
 * Each method opens the database through DatabaseOpenHelper, runs one query or a few statements,
 * and either maps the rows into model objects (User, Score, Operation, Transfer, Target, Duty,
 * Currency, Limit, ScoreState) or returns a single value. Reads follow one pattern: query, move to
 * the first row, look up column indexes, loop with moveToNext, then close the cursor; when nothing
 * matches they log a message and return an empty list, null or zero. Rows belong to a user through
 * a login column and to an account through scorename text.
 */
package renvanex.com.yourfinancepro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import renvanex.com.yourfinancepro.model.Currency;
import renvanex.com.yourfinancepro.model.Duty;
import renvanex.com.yourfinancepro.model.Limit;
import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Score;
import renvanex.com.yourfinancepro.model.ScoreState;
import renvanex.com.yourfinancepro.model.Target;
import renvanex.com.yourfinancepro.model.Transfer;
import renvanex.com.yourfinancepro.model.User;

import java.util.ArrayList;

/**
 * Holds no open cursor between calls on purpose. The db, cursor and names fields are overwritten
 * by each call, so methods that read through the shared cursor must not overlap on one instance.
 */
public class DBConnection {
    /**
     * Despite its value, this tag is used for most of the "no data" log lines in read methods, not
     * only for inserts.
     */
    private static final String LOG_TAG = "INSERT";
    /**
     * Reassigned at the start of every method to the helper's readable or writable database. No
     * method relies on a value left here by an earlier call.
     */
    private SQLiteDatabase db;
    private DatabaseOpenHelper dbHelper;
    /**
     * Shared cursor used by some readers, such as getScoreCount, getUser, getScores and
     * getTransfers; other readers declare a local Cursor that hides this field. getScoreCount also
     * overwrites this field, so a reader iterating it must finish before getScoreCount runs.
     */
    private Cursor cursor;
    /**
     * getScores and getAllTags replace this with a fresh list and return it. A list handed out
     * earlier is therefore not cleared or reused by the next call.
     */
    private ArrayList<String> names;
    /**
     * Kept so that getAllSubcategories can resolve the no_subcat string resource.
     */
    private Context context;

    /**
     * Only builds the helper; the database is first opened by whichever method calls
     * getReadableDatabase or getWritableDatabase.
     */
    public DBConnection(Context context) {
        this.context = context;
        dbHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Counts every row of scores, for all logins, by opening a full-table cursor and asking for
     * its size. Several "no data" log lines call this too, which runs one extra query just to
     * append the count to the message.
     */
    public int getScoreCount() {
        db = dbHelper.getReadableDatabase();
        cursor = db.query("scores", null, null, null, null, null, null);
        int rowCount = cursor.getCount();
        cursor.close();

        return rowCount;
    }

    /**
     * Returns the scorename text of the scores row with the given _id, or null when no row has
     * that id.
     */
    public String getScoreName(int id) {
        db = dbHelper.getReadableDatabase();
        // The id is concatenated as an int literal: for id 3 the filter becomes _id=3, so no
        // argument array is needed.
        String where = "_id=" + id;
        cursor = db.query("scores", null, where, null, null, null, null);
        String name = null;
        // Each pass of the loop overwrites name, so if several rows matched, the last one wins.
        // With no match, name stays null and only a log line marks the miss.
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("scorename");
            do {
                name = cursor.getString(nameIndex);
                Log.d("SCORE_NAME:", name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();
        return name;
    }

    /**
     * Writes newName into the name column of one scores row. The new name is bound as a ?
     * argument, while the row id is concatenated into the statement text.
     */
    public void updateScorename(int scoreId, String newName) {
        // Shifts the given index by one before matching _id: scoreId 0 updates the row with _id 1,
        // and scoreId 4 updates _id 5.
        int id = scoreId + 1;
        Log.d("SCORE_ID", Integer.toString(id));
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE scores SET name=? WHERE _id=" + id;
        Log.d("UPDATE_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(newName)});
    }

    /**
     * Looks up a user by login, which is bound as a ? argument, and returns null when no row
     * matches. Every stored column, including password, is copied into the User, but the login
     * passed in is used rather than the stored column.
     */
    public User getUser(String login) {
        db = dbHelper.getReadableDatabase();
        String selection = "login=?";
        cursor = db.query("users", null, selection, new String[]{String.valueOf(login)}, null, null, null);
        User user = null;
        String name = null;
        String surname = null;
        String patrname = null;
        String email = null;
        String last_session = null;
        String password = null;
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("name");
            int surnameIndex = cursor.getColumnIndex("surname");
            int patrnameIndex = cursor.getColumnIndex("patrname");
            int emailIndex = cursor.getColumnIndex("email");
            int lastSessionIndex = cursor.getColumnIndex("last_session");
            int passwordIndex = cursor.getColumnIndex("password");

            // When several rows share the login, a User is built for each row and only the last
            // one is returned.
            do {
                name = cursor.getString(nameIndex);
                Log.d("SCORE_NAME:", name);
                surname = cursor.getString(surnameIndex);
                patrname = cursor.getString(patrnameIndex);
                email = cursor.getString(emailIndex);
                last_session = cursor.getString(lastSessionIndex);
                password = cursor.getString(passwordIndex);
                user = new User(login, password, name, surname, patrname, email, last_session);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();
        return user;
    }

    /**
     * Returns one User per row of users in cursor order, across all logins, or an empty list for
     * an empty table. Column indexes are resolved once before the loop and reused for every row.
     */
    public ArrayList<User> getUsers() {
        db = dbHelper.getReadableDatabase();
        cursor = db.query("users", null, null, null, null, null, null);
        ArrayList<User> data = new ArrayList<User>();
        String name = null;
        String login = null, password = null, surname = null, patrname = null, email = null, last_session = null;
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("name");
            int surnameIndex = cursor.getColumnIndex("surname");
            int patrnameIndex = cursor.getColumnIndex("patrname");
            int emailIndex = cursor.getColumnIndex("email");
            int lastSessionIndex = cursor.getColumnIndex("last_session");
            int loginIndex = cursor.getColumnIndex("login");
            int passwordIndex = cursor.getColumnIndex("password");

            do {
                name = cursor.getString(nameIndex);
                Log.d("SCORE_NAME:", name);
                login = cursor.getString(loginIndex);
                password = cursor.getString(passwordIndex);
                surname = cursor.getString(surnameIndex);
                patrname = cursor.getString(patrnameIndex);
                email = cursor.getString(emailIndex);
                last_session = cursor.getString(lastSessionIndex);

                User user = new User(login, password, name, surname, patrname, email, last_session);
                data.add(user);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Inserts one users row from the given strings; a null argument is stored as SQL NULL by
     * ContentValues. The row id that insert returns (or -1 on error) is not passed back.
     */
    public void insertUser(String login, String password, String name, String surname, String patrname, String email, String last_session) {
        ContentValues cv = new ContentValues();
        cv.put("login", login);
        cv.put("password", password);
        cv.put("name", name);
        cv.put("surname", surname);
        cv.put("patrname", patrname);
        cv.put("email", email);
        cv.put("last_session", last_session);

        db = dbHelper.getWritableDatabase();
        db.insert("users", null, cv);
    }

    /**
     * Maps each scores row owned by the login into a Score. The user argument, not the stored
     * login column, is handed to each Score as its owner. gain, cost and diff are the running
     * totals kept by updateGainField, updateCostField and the convert methods.
     */
    public ArrayList<Score> getScoreData(String user) {
        db = dbHelper.getReadableDatabase();
        String selection = "login=?";
        cursor = db.query("scores", null, selection, new String[]{String.valueOf(user)}, null, null, null);
        String name = null, cur = null;
        double gain, cost, diff;
        double id_limit;
        ArrayList<Score> scores = new ArrayList<Score>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("scorename");
            int gainIndex = cursor.getColumnIndex("gain");
            int costIndex = cursor.getColumnIndex("cost");
            int diffIndex = cursor.getColumnIndex("diff");
            int curIndex = cursor.getColumnIndex("cur");
            int lim_idIndex = cursor.getColumnIndex("id_limit");
            do {
                name = cursor.getString(nameIndex);
                gain = cursor.getDouble(gainIndex);
                cost = cursor.getDouble(costIndex);
                diff = cursor.getDouble(diffIndex);
                cur = cursor.getString(curIndex);
                // id_limit is read as a double because updateLimit stores a limit amount in this
                // column rather than a row reference.
                id_limit = cursor.getDouble(lim_idIndex);
                Score score = new Score(name, gain, cost, diff, user, cur, id_limit);
                scores.add(score);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();
        return scores;
    }

    /**
     * Finds the _id of a scores row by name across all logins. When the name repeats, the last
     * matching row wins; when none matches, the method returns 0.
     */
    public int getScoreId(String scorename) {
        db = dbHelper.getReadableDatabase();
        String selection = "scorename=?";
        cursor = db.query("scores", null, selection, new String[]{String.valueOf(scorename)}, null ,null ,null);
        int id = 0;
        if(cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_id");
            do {
                id = cursor.getInt(idIndex);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");
        cursor.close();

        return id;
    }

    /**
     * Returns the account names of the login in cursor order. The list is stored in the names
     * field before it is returned.
     */
    public ArrayList<String> getScores(String user) {
        db = dbHelper.getReadableDatabase();
        String selection = "login=?";
        cursor = db.query("scores", null, selection, new String[]{String.valueOf(user)}, null, null, null);
        names = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("scorename");
            do {
                String name = cursor.getString(nameIndex);
                names.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");
        cursor.close();

        return names;
    }

    /**
     * Returns every duty row of the login as Duty objects, whatever its state. Only getActiveDuty
     * and getDebtOff filter on state.
     */
    public ArrayList<Duty> getDuty(String user) {
        db = dbHelper.getReadableDatabase();
        String selection =  "login=?";
        cursor = db.query("duty", null, selection, new String[]{String.valueOf(user)}, null, null, null);
        ArrayList<Duty> data = new ArrayList<Duty>();
        if(cursor.moveToFirst()) {
            int personIndex = cursor.getColumnIndex("person_name");
            int typeIndex = cursor.getColumnIndex("type");
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                String person = cursor.getString(personIndex);
                int type = cursor.getInt(typeIndex);
                double sum = cursor.getDouble(sumIndex);
                String date = cursor.getString(dateIndex);

                // The _id index is looked up again on every row here instead of once before the
                // loop; the value read is the same either way.
                Duty duty = new Duty(cursor.getInt(cursor.getColumnIndex("_id")), person, type, sum, date);
                data.add(duty);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Same mapping as getDuty, limited to rows with state=1. setDebtOff moves a row out of this
     * list by writing state 0.
     */
    public ArrayList<Duty> getActiveDuty(String user) {
        db = dbHelper.getReadableDatabase();
        String selection =  "state=1 AND login=?";
        cursor = db.query("duty", null, selection, new String[]{String.valueOf(user)}, null, null, null);
        ArrayList<Duty> data = new ArrayList<Duty>();
        if(cursor.moveToFirst()) {
            int personIndex = cursor.getColumnIndex("person_name");
            int typeIndex = cursor.getColumnIndex("type");
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                String person = cursor.getString(personIndex);
                int type = cursor.getInt(typeIndex);
                double sum = cursor.getDouble(sumIndex);
                String date = cursor.getString(dateIndex);

                Duty duty = new Duty(cursor.getInt(cursor.getColumnIndex("_id")), person, type, sum, date);
                data.add(duty);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Counterpart of getActiveDuty for rows with state=0: those insertDuty stored with state 0, or
     * those setDebtOff has flipped.
     */
    public ArrayList<Duty> getDebtOff(String user) {
        db = dbHelper.getReadableDatabase();
        String selection =  "state=0 AND login=?";
        cursor = db.query("duty", null, selection, new String[]{String.valueOf(user)}, null, null, null);
        ArrayList<Duty> data = new ArrayList<Duty>();
        if(cursor.moveToFirst()) {
            int personIndex = cursor.getColumnIndex("person_name");
            int typeIndex = cursor.getColumnIndex("type");
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                String person = cursor.getString(personIndex);
                int type = cursor.getInt(typeIndex);
                double sum = cursor.getDouble(sumIndex);
                String date = cursor.getString(dateIndex);

                Duty duty = new Duty(cursor.getInt(cursor.getColumnIndex("_id")), person, type, sum, date);
                data.add(duty);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Returns the cur text of the scores row with this _id, not a row of the currency table.
     * Returns null when no row matches. The local cursor hides the shared field.
     */
    public String getCurrency(int id) {
        db = dbHelper.getReadableDatabase();
        String selection = "_id=" + id;
        Cursor cursor = db.query("scores", null, selection, null, null, null, null);
        String currency = null;
        if(cursor.moveToFirst()) {
            int curIndex = cursor.getColumnIndex("cur");
            do {
                currency = cursor.getString(curIndex);
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить валюту!");

        cursor.close();
        return  currency;
    }

    /**
     * Reads the id_limit column of the scores row named scorename, which updateLimit fills with an
     * amount. The result is 0 when no row matches; if the name repeats across logins, the last
     * match wins.
     */
    public double getLimitSum(String scorename) {
        db = dbHelper.getReadableDatabase();
        String selection = "scorename=?";
        Cursor cursor = db.query("scores", null, selection, new String[]{String.valueOf(scorename)}, null, null, null);
        double limitSum = 0;
        if(cursor.moveToFirst()) {
            int limitIndex = cursor.getColumnIndex("id_limit");
            do {
                limitSum = cursor.getDouble(limitIndex);
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить сумму лимита!");

        cursor.close();
        return  limitSum;
    }

    /**
     * Same lookup as getLimitSum but on the categories table by _id, reading the amount that
     * updateCategoryLimit writes.
     */
    public double getCategoryLimitSum(int categoryId) {
        Log.d("RECEIVE_CATEGORY_ID", Integer.toString(categoryId));
        db = dbHelper.getReadableDatabase();
        String selection = "_id=" + categoryId;
        Cursor cursor = db.query("categories", null, selection, null, null, null, null);
        double limitSum = 0;
        if(cursor.moveToFirst()) {
            int limitIndex = cursor.getColumnIndex("id_limit");
            do {
                limitSum = cursor.getDouble(limitIndex);
                Log.d("RECEIVE_LIMIT", Double.toString(limitSum));
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить сумму лимита!");

        cursor.close();
        return  limitSum;
    }

    /**
     * Totals the sum column over operations of one main category and login with type=2, the same
     * type getCost treats as costs. Planned rows are counted as well, because isplan is not
     * filtered.
     */
    public double getTotalCostSum(int categoryId, String login) {
        Log.d("MAIN_CATEGORY", Integer.toString(categoryId));
        double totalSum = 0.0;
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) FROM operations WHERE main_category = " + categoryId +
                " AND type=2 AND login=?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(login)});
        // SUM over zero rows still returns one row holding NULL, so this branch runs even for an
        // empty category. SQLite cursors read that NULL through getDouble as 0.0.
        if(cursor.moveToFirst()) {
            // An aggregate column without an alias is named after its expression text, so the
            // index is looked up by the literal string SUM(sum).
            int sumIndex = cursor.getColumnIndex("SUM(sum)");
            do {
                totalSum = cursor.getDouble(sumIndex);
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить полную сумму!");

        cursor.close();
        return totalSum;
    }

    /**
     * Gain counterpart of getTotalCostSum: the same sum, but over type=1 rows of the category and
     * login.
     */
    public double getTotalGainSum(int categoryId, String login) {
        Log.d("MAIN_CATEGORY", Integer.toString(categoryId));
        double totalSum = 0.0;
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) FROM operations WHERE main_category = " + categoryId +
                " AND type=1 AND login=?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(login)});
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("SUM(sum)");
            do {
                totalSum = cursor.getDouble(sumIndex);
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить полную сумму!");

        cursor.close();
        return totalSum;
    }

    /**
     * Totals type=2 rows of one main category dated from startDate onward, across all logins. date
     * >=? compares the stored date text with startDate character by character, so the cutoff
     * follows text order.
     */
    public double getTotalSum(int categoryId, String startDate) {
        Log.d("MAIN_CATEGORY", Integer.toString(categoryId));
        double totalSum = 0.0;
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) FROM operations WHERE main_category = " + categoryId +
                " AND type=2 AND date >=?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(startDate)});
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("SUM(sum)");
            do {
                totalSum = cursor.getDouble(sumIndex);
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить полную сумму!");

        cursor.close();
        return totalSum;
    }

    /**
     * Sums every operation whose category text equals the argument, with no type, login or date
     * filter. As a result, gain and cost rows that share a category name are added together.
     */
    public double getTotalSum(String category) {
        Log.d("SUBCATEGORY", category);
        double totalSum = 0.0;
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) FROM operations WHERE category = ?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(category)});
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("SUM(sum)");
            do {
                totalSum = cursor.getDouble(sumIndex);
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить полную сумму!");

        cursor.close();
        return totalSum;
    }

    /**
     * Same as the single-argument overload, plus a date >=? text cutoff. Arguments bind in order,
     * so category comes before startDate in the array.
     */
    public double getTotalSum(String category, String startDate) {
        Log.d("SUBCATEGORY", category);
        double totalSum = 0.0;
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) FROM operations WHERE category = ? AND date >=?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(category), String.valueOf(startDate)});
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("SUM(sum)");
            do {
                totalSum = cursor.getDouble(sumIndex);
            } while (cursor.moveToNext());
        }
        else
            Log.d("CURRENCY", "Невозможно получить полную сумму!");

        cursor.close();
        return totalSum;
    }

    /**
     * Returns cat_name for categories rows matching both a numeric user id and a numeric category
     * id, both concatenated as int literals. Here the user is an int column, unlike the login
     * strings used elsewhere.
     */
    public ArrayList<String> getCategoryRecords(int user, int category_id) {
        db = dbHelper.getReadableDatabase();
        String selection = "_id_user=" + user + " AND _id_category=" + category_id;
        Cursor cursor = db.query("categories", null, selection, null, null, null, null);
        ArrayList<String> selectData = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("cat_name");
            do {
                String name = cursor.getString(nameIndex);
                selectData.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());
        cursor.close();

        return selectData;
    }

    /**
     * Closes the helper first, then the database handle last stored in db.
     */
    private void close() {
        dbHelper.close();
        db.close();
    }

    /**
     * Deletes the operations row whose _id matches the operation's id. The scores totals are left
     * as they are; updateGainField or updateCostField must be called separately if gain, cost and
     * diff should follow.
     */
    public void deleteOperation(Operation operation) {
        db = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM operations WHERE _id='" + operation.getID() + "'";
        db.execSQL(deleteQuery);
    }

    /**
     * Deletes the transfers row with the transfer's id. No account totals are touched.
     */
    public void deleteTransfer(Transfer transfer) {
        db = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM transfers WHERE _id='" + transfer.getID() + "'";
        db.execSQL(deleteQuery);
    }

    /**
     * Returns the login's operations with any nonzero plan flag (isplan >= 1), of both types. The
     * link column is not read, so each Operation gets an empty picture link.
     */
    public ArrayList<Operation> getPlanningOperations(String login) {
        db = dbHelper.getReadableDatabase();
        String selection = "isplan >=1 AND login=?";
        // The eight-argument overload of query only adds a null LIMIT, so all matching rows come
        // back.
        cursor = db.query("operations", null, selection, new String[]{String.valueOf(login)}, null, null, null, null);
        ArrayList<Operation> data = new ArrayList<Operation>();
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int scoreIndex = cursor.getColumnIndex("scorename");
            int dateIndex = cursor.getColumnIndex("date");
            int planIndex = cursor.getColumnIndex("isplan");
            int categoryIndex = cursor.getColumnIndex("category");
            int typeIndex = cursor.getColumnIndex("type");
            int idIndex = cursor.getColumnIndex("_id");
            int commentIndex = cursor.getColumnIndex("comment");
            int mainCategoryIndex = cursor.getColumnIndex("main_category");
            int plantimeIndex = cursor.getColumnIndex("plantime");
            do {
                double sum = cursor.getDouble(sumIndex);
                String scoreName = cursor.getString(scoreIndex);
                String date = cursor.getString(dateIndex);
                int plan = cursor.getInt(planIndex);
                String category = cursor.getString(categoryIndex);
                int mCategory = cursor.getInt(mainCategoryIndex);
                int type = cursor.getInt(typeIndex);
                int id = cursor.getInt(idIndex);
                String comment = cursor.getString(commentIndex);
                String plantime = cursor.getString(plantimeIndex);
                Log.d("PLANTIME", plantime);
                Operation operation = new Operation(id, scoreName, sum, date, category, mCategory, "", plan, type, comment, plantime);
                data.add(operation);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Maps the login's transfers into Transfer objects. from_id and to_id are read as text, the
     * same way insertTransfer stores the account strings it receives.
     */
    public ArrayList<Transfer> getTransfers(String login) {
        db = dbHelper.getReadableDatabase();
        String selection =  "login=?";
        cursor = db.query("transfers", null, selection, new String[]{String.valueOf(login)}, null, null, null);
        ArrayList<Transfer> data = new ArrayList<Transfer>();
        if(cursor.moveToFirst()) {
            int fromIndex = cursor.getColumnIndex("from_id");
            int toIndex = cursor.getColumnIndex("to_id");
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            int planIndex = cursor.getColumnIndex("isplan");
            int plantimeIndex = cursor.getColumnIndex("plantime");
            int idIndex = cursor.getColumnIndex("_id");
            do {
                String from = cursor.getString(fromIndex);
                String to = cursor.getString(toIndex);
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM", Double.toString(sum));
                String date = cursor.getString(dateIndex);
                int plan = cursor.getInt(planIndex);
                String plantime = cursor.getString(plantimeIndex);
                int id = cursor.getInt(idIndex);
                Transfer transfer = new Transfer(id, from, to, sum, date, plan, plantime);
                data.add(transfer);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Returns every target of the login with its _id, whatever its state or achieve value.
     */
    public ArrayList<Target> getTargets(String login) {
        db = dbHelper.getReadableDatabase();
        String selection =  "login=?";
        cursor = db.query("target", null, selection, new String[]{String.valueOf(login)}, null, null, null);
        ArrayList<Target> data = new ArrayList<Target>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("name");
            int sumIndex = cursor.getColumnIndex("sum");
            int commentIndex = cursor.getColumnIndex("comment");
            int stateIndex = cursor.getColumnIndex("state");
            int achieveIndex = cursor.getColumnIndex("achieve");
            do {
                String name = cursor.getString(nameIndex);
                double sum = cursor.getDouble(sumIndex);
                String comment = cursor.getString(commentIndex);
                int state = cursor.getInt(stateIndex);
                int achieve = cursor.getInt(achieveIndex);

                Target target = new Target(cursor.getInt(cursor.getColumnIndex("_id")), name, sum, comment, state, achieve);
                data.add(target);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Keeps targets whose achieve value is at most 1, which includes the 1 written by
     * achieveTarget and excludes the 2 written by setArchiveTarget. There is no login filter, so
     * targets of every user are returned, built with the constructor that takes no _id.
     */
    public ArrayList<Target> getActiveTargets() {
        db = dbHelper.getReadableDatabase();
        String selection =  "achieve<=1";
        cursor = db.query("target", null, selection, null, null, null, null);
        ArrayList<Target> data = new ArrayList<Target>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("name");
            int sumIndex = cursor.getColumnIndex("sum");
            int commentIndex = cursor.getColumnIndex("comment");
            int stateIndex = cursor.getColumnIndex("state");
            int achieveIndex = cursor.getColumnIndex("achieve");
            do {
                String name = cursor.getString(nameIndex);
                double sum = cursor.getDouble(sumIndex);
                String comment = cursor.getString(commentIndex);
                int state = cursor.getInt(stateIndex);
                int achieve = cursor.getInt(achieveIndex);

                Target target = new Target(name, sum, comment, state, achieve);
                data.add(target);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Returns the login's type=1 operations that are not planned (isplan=0) across all accounts,
     * each carrying its link, comment and plantime.
     */
    public ArrayList<Operation> getGain(String login) {
        db = dbHelper.getReadableDatabase();
        String selection = "type=1 AND login=? AND isplan=0";
        Cursor cursor = db.query("operations", null, selection, new String[]{String.valueOf(login)}, null, null, null);
        ArrayList<Operation> data = new ArrayList<Operation>();
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int scoreIndex = cursor.getColumnIndex("scorename");
            int dateIndex = cursor.getColumnIndex("date");
            int categoryIndex = cursor.getColumnIndex("category");
            int mainCategoryIndex = cursor.getColumnIndex("main_category");
            int pictureIndex = cursor.getColumnIndex("link");
            int planningIndex = cursor.getColumnIndex("isplan");
            int typeIndex = cursor.getColumnIndex("type");
            int idIndex = cursor.getColumnIndex("_id");
            int commentIndex = cursor.getColumnIndex("comment");
            int plantimeIndex = cursor.getColumnIndex("plantime");

            do {
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM:", Double.toString(sum));
                String scoreName = cursor.getString(scoreIndex);
                String date = cursor.getString(dateIndex);
                String category = cursor.getString(categoryIndex);
                int mainCat = cursor.getInt(mainCategoryIndex);
                Log.d("CATEGORY:", category);
                String pictureLink = cursor.getString(pictureIndex);
                Log.d("LINK:", pictureLink);
                int plan = cursor.getInt(planningIndex);
                int type = cursor.getInt(typeIndex);
                int id = cursor.getInt(idIndex);
                String comment = cursor.getString(commentIndex);
                String plantime = cursor.getString(plantimeIndex);
                Operation operation = new Operation(id, scoreName, sum, date, category, mainCat, pictureLink, plan, type, comment, plantime);
                data.add(operation);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());

        cursor.close();

        return data;
    }

    /**
     * Same mapping as getGain(String) with a scorename filter added. The ? marks bind in order, so
     * login must come before scoreName in the argument array.
     */
    public ArrayList<Operation> getGain(String login, String scoreName) {
        db = dbHelper.getReadableDatabase();
        String selection = "type=1 AND login=? AND isplan=0 AND scorename=?";
        Cursor cursor = db.query("operations", null, selection,
                new String[]{String.valueOf(login), String.valueOf(scoreName)}, null, null, null);
        ArrayList<Operation> data = new ArrayList<Operation>();
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int scoreIndex = cursor.getColumnIndex("scorename");
            int dateIndex = cursor.getColumnIndex("date");
            int categoryIndex = cursor.getColumnIndex("category");
            int mainCategoryIndex = cursor.getColumnIndex("main_category");
            int pictureIndex = cursor.getColumnIndex("link");
            int planningIndex = cursor.getColumnIndex("isplan");
            int typeIndex = cursor.getColumnIndex("type");
            int idIndex = cursor.getColumnIndex("_id");
            int commentIndex = cursor.getColumnIndex("comment");
            int plantimeIndex = cursor.getColumnIndex("plantime");

            do {
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM:", Double.toString(sum));
                // Named scoreName1 so it does not hide the parameter; it holds the same value,
                // since the filter requires it.
                String scoreName1 = cursor.getString(scoreIndex);
                String date = cursor.getString(dateIndex);
                String category = cursor.getString(categoryIndex);
                int mainCat = cursor.getInt(mainCategoryIndex);
                Log.d("CATEGORY:", category);
                String pictureLink = cursor.getString(pictureIndex);
                Log.d("LINK:", pictureLink);
                int plan = cursor.getInt(planningIndex);
                int type = cursor.getInt(typeIndex);
                int id = cursor.getInt(idIndex);
                String comment = cursor.getString(commentIndex);
                String plantime = cursor.getString(plantimeIndex);
                Operation operation = new Operation(id, scoreName1, sum, date, category, mainCat, pictureLink, plan, type, comment, plantime);
                data.add(operation);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());

        cursor.close();

        return data;
    }

    /**
     * Cost counterpart of getGain(String): type=2 rows of the login with isplan=0, across all
     * accounts.
     */
    public ArrayList<Operation> getCost(String user) {
        db = dbHelper.getReadableDatabase();
        String selection =  "type=2 AND login=? AND isplan=0";
        Cursor cursor = db.query("operations", null, selection, new String[]{String.valueOf(user)}, null, null, null);
        ArrayList<Operation> data = new ArrayList<Operation>();
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int scoreIndex = cursor.getColumnIndex("scorename");
            int dateIndex = cursor.getColumnIndex("date");
            int categoryIndex = cursor.getColumnIndex("category");
            int mainCategoryIndex = cursor.getColumnIndex("main_category");
            int pictureIndex = cursor.getColumnIndex("link");
            int planningIndex = cursor.getColumnIndex("isplan");
            int typeIndex = cursor.getColumnIndex("type");
            int idIndex = cursor.getColumnIndex("_id");
            int commentIndex = cursor.getColumnIndex("comment");
            int plantimeIndex = cursor.getColumnIndex("plantime");
            do {
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM:", Double.toString(sum));
                String scoreName = cursor.getString(scoreIndex);
                String date = cursor.getString(dateIndex);
                Log.d("DATE:", date);
                String category = cursor.getString(categoryIndex);
                Log.d("CATEGORY:", category);
                int mainCat = cursor.getInt(mainCategoryIndex);
                String pictureLink = cursor.getString(pictureIndex);
                Log.d("LINK:", pictureLink);
                int plan = cursor.getInt(planningIndex);
                int type = cursor.getInt(typeIndex);
                int id = cursor.getInt(idIndex);
                String comment = cursor.getString(commentIndex);
                String plantime = cursor.getString(plantimeIndex);
                Operation operation = new Operation(id, scoreName, sum, date, category, mainCat, pictureLink, plan, type, comment, plantime);
                data.add(operation);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());

        cursor.close();

        return data;
    }

    /**
     * Cost counterpart of getGain(String, String): type=2, not planned, limited to one account,
     * with login bound before scoreName.
     */
    public ArrayList<Operation> getCost(String user, String scoreName) {
        db = dbHelper.getReadableDatabase();
        String selection =  "type=2 AND login=? AND isplan=0 AND scorename=?";
        Cursor cursor = db.query("operations", null, selection,
                new String[]{String.valueOf(user), String.valueOf(scoreName)}, null, null, null);
        ArrayList<Operation> data = new ArrayList<Operation>();
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int scoreIndex = cursor.getColumnIndex("scorename");
            int dateIndex = cursor.getColumnIndex("date");
            int categoryIndex = cursor.getColumnIndex("category");
            int mainCategoryIndex = cursor.getColumnIndex("main_category");
            int pictureIndex = cursor.getColumnIndex("link");
            int planningIndex = cursor.getColumnIndex("isplan");
            int typeIndex = cursor.getColumnIndex("type");
            int idIndex = cursor.getColumnIndex("_id");
            int commentIndex = cursor.getColumnIndex("comment");
            int plantimeIndex = cursor.getColumnIndex("plantime");
            do {
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM:", Double.toString(sum));
                String scoreName1 = cursor.getString(scoreIndex);
                String date = cursor.getString(dateIndex);
                Log.d("DATE:", date);
                String category = cursor.getString(categoryIndex);
                Log.d("CATEGORY:", category);
                int mainCat = cursor.getInt(mainCategoryIndex);
                String pictureLink = cursor.getString(pictureIndex);
                Log.d("LINK:", pictureLink);
                int plan = cursor.getInt(planningIndex);
                int type = cursor.getInt(typeIndex);
                int id = cursor.getInt(idIndex);
                String comment = cursor.getString(commentIndex);
                String plantime = cursor.getString(plantimeIndex);
                Operation operation = new Operation(id, scoreName1, sum, date, category, mainCat, pictureLink, plan, type, comment, plantime);
                data.add(operation);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());

        cursor.close();

        return data;
    }

    /**
     * Lists every row of the currency table with its rate, numeric code, letter code and path, in
     * cursor order.
     */
    public ArrayList<Currency> getCurrency() {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("currency", null, null, null, null, null, null);
        ArrayList<Currency> data = new ArrayList<Currency>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("name");
            int courseIndex = cursor.getColumnIndex("course");
            int codeIndex = cursor.getColumnIndex("code");
            int chCodeIndex = cursor.getColumnIndex("chcode");
            int pathIndex = cursor.getColumnIndex("path");

            do {
                String name = cursor.getString(nameIndex);
                double course = cursor.getDouble(courseIndex);
                int code = cursor.getInt(codeIndex);
                String charCode = cursor.getString(chCodeIndex);
                String path = cursor.getString(pathIndex);

                Currency currency = new Currency(name, course, code, charCode, path);
                data.add(currency);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Returns the _id of the first currency row with this letter code, or 0 when none matches.
     * Unlike most readers it does not loop, so later duplicates are ignored.
     */
    public int getCurrencyIndex(String chCode) {
        db = dbHelper.getReadableDatabase();
        String selection = "chcode=?";
        Cursor cursor = db.query("currency", null, selection, new String[]{String.valueOf(chCode)}, null, null, null, null);
        int id = 0;
        if(cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_id");
            id = cursor.getInt(idIndex);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the rate of the first currency row with this letter code, or 0.0 when the code is
     * not in the table.
     */
    public double getCourse(String chCode) {
        db = dbHelper.getReadableDatabase();
        String selection = "chcode=?";
        Cursor cursor = db.query("currency", null, selection, new String[]{String.valueOf(chCode)}, null, null, null, null);
        double course = 0.0;
        if(cursor.moveToFirst()) {
            int courseIndex = cursor.getColumnIndex("course");
            course = cursor.getDouble(courseIndex);
        }
        cursor.close();
        return course;
    }

    /**
     * Returns every operation of the login: both types, planned and unplanned, across all
     * accounts.
     */
    public ArrayList<Operation> getAllOperations(String user) {
        db = dbHelper.getReadableDatabase();
        String selection =   "login=?";
        Cursor cursor = db.query("operations", null, selection, new String[]{String.valueOf(user)}, null, null, null);
        ArrayList<Operation> data = new ArrayList<Operation>();
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int scoreIndex = cursor.getColumnIndex("scorename");
            int dateIndex = cursor.getColumnIndex("date");
            int categoryIndex = cursor.getColumnIndex("category");
            int mainCategoryIndex = cursor.getColumnIndex("main_category");
            int pictureIndex = cursor.getColumnIndex("link");
            int planningIndex = cursor.getColumnIndex("isplan");
            int typeIndex = cursor.getColumnIndex("type");
            int idIndex = cursor.getColumnIndex("_id");
            int commentIndex = cursor.getColumnIndex("comment");
            int plantimeIndex = cursor.getColumnIndex("plantime");

            do {
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM:", Double.toString(sum));
                String scoreName = cursor.getString(scoreIndex);
                String date = cursor.getString(dateIndex);
                String category = cursor.getString(categoryIndex);
                int mainCat = cursor.getInt(mainCategoryIndex);
                Log.d("CATEGORY:", category);
                String pictureLink = cursor.getString(pictureIndex);
                Log.d("LINK:", pictureLink);
                int plan = cursor.getInt(planningIndex);
                int type = cursor.getInt(typeIndex);
                int id = cursor.getInt(idIndex);
                String comment = cursor.getString(commentIndex);
                String plantime = cursor.getString(plantimeIndex);
                Operation operation = new Operation(id, scoreName, sum, date, category, mainCat, pictureLink, plan, type, comment, plantime);
                data.add(operation);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());

        cursor.close();

        return data;
    }

    /**
     * Same as getAllOperations(String), narrowed to one account. login binds before scoreName.
     */
    public ArrayList<Operation> getAllOperations(String user, String scoreName) {
        db = dbHelper.getReadableDatabase();
        String selection =  "login=? AND scorename=?";
        Cursor cursor = db.query("operations", null, selection,
                new String[]{String.valueOf(user), String.valueOf(scoreName)}, null, null, null);
        ArrayList<Operation> data = new ArrayList<Operation>();
        if(cursor.moveToFirst()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int scoreIndex = cursor.getColumnIndex("scorename");
            int dateIndex = cursor.getColumnIndex("date");
            int categoryIndex = cursor.getColumnIndex("category");
            int mainCategoryIndex = cursor.getColumnIndex("main_category");
            int pictureIndex = cursor.getColumnIndex("link");
            int planningIndex = cursor.getColumnIndex("isplan");
            int typeIndex = cursor.getColumnIndex("type");
            int idIndex = cursor.getColumnIndex("_id");
            int commentIndex = cursor.getColumnIndex("comment");
            int plantimeIndex = cursor.getColumnIndex("plantime");

            do {
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM:", Double.toString(sum));
                String scoreName1 = cursor.getString(scoreIndex);
                String date = cursor.getString(dateIndex);
                String category = cursor.getString(categoryIndex);
                int mainCat = cursor.getInt(mainCategoryIndex);
                Log.d("CATEGORY:", category);
                String pictureLink = cursor.getString(pictureIndex);
                Log.d("LINK:", pictureLink);
                int plan = cursor.getInt(planningIndex);
                int type = cursor.getInt(typeIndex);
                int id = cursor.getInt(idIndex);
                String comment = cursor.getString(commentIndex);
                String plantime = cursor.getString(plantimeIndex);
                Operation operation = new Operation(id, scoreName1, sum, date, category, mainCat, pictureLink, plan, type, comment, plantime);
                data.add(operation);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());

        cursor.close();

        return data;
    }

    /**
     * Returns the names of all categories, for every user and type.
     */
    public ArrayList<String> getCategories() {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("categories", null, null, null, null, null, null);
        ArrayList<String> data = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("cat_name");
            do {
                String name = cursor.getString(nameIndex);
                Log.d("CATEGORY_NAME", name);
                data.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "Данные о категориях в БД отсутствуют");

        cursor.close();

        return data;
    }

    /**
     * Builds one ScoreState per day key for the type=1 operations of one login and account,
     * planned or not. The inner SELECT collects the day keys for the same filters, and the outer
     * query groups and sums by that key. For example, rows of 100, 50 and 20 on one key and 30 on
     * another give two entries: 170 and 30.
     */
    public ArrayList<ScoreState> getGainAllTime(String login, String scoreName) {
        db = dbHelper.getReadableDatabase();
        // Daily sums: the date column is cut to its first 11 characters
        String query = "SELECT SUM(sum) AS sum, substr( date , 1, 11)  AS date  FROM operations WHERE substr( date , 1, 11)  IN "
                + " (SELECT DISTINCT  substr( date , 1, 11)  FROM operations WHERE login=? AND scorename=? AND type=1"
                + " GROUP BY substr( date , 1, 11)) AND login=? AND scorename=? AND type=1 GROUP BY substr( date , 1, 11)";
        Log.d("QUERY", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(login), String.valueOf(scoreName),
                String.valueOf(login), String.valueOf(scoreName)});
        ArrayList<ScoreState> data = new ArrayList<ScoreState>();
        // On a fresh cursor, which starts before the first row, moveToNext behaves the same as
        // moveToFirst.
        if(cursor.moveToNext()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                double sum = cursor.getDouble(sumIndex);
                String date = cursor.getString(dateIndex);
                Log.d("DATE", date);
                Log.d("SUM", Double.toString(sum));
                ScoreState scoreState = new ScoreState(sum, date);
                data.add(scoreState);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В БД данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Cost counterpart of getGainAllTime: the same per-day grouping and sum, over type=2 rows of
     * the login and account.
     */
    public ArrayList<ScoreState> getCostAllTime(String login, String scoreName) {
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) AS sum, substr( date , 1, 11)  AS date  FROM operations WHERE substr( date , 1, 11)  IN "
                + " (SELECT DISTINCT  substr( date , 1, 11)  FROM operations WHERE login=? AND scorename=? AND type=2"
                + " GROUP BY substr( date , 1, 11)) AND login=? AND scorename=? AND type=2 GROUP BY substr( date , 1, 11)";
        Log.d("QUERY", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(login), String.valueOf(scoreName),
                String.valueOf(login), String.valueOf(scoreName)});
        ArrayList<ScoreState> data = new ArrayList<ScoreState>();
        if(cursor.moveToNext()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                double sum = cursor.getDouble(sumIndex);
                String date = cursor.getString(dateIndex);
                Log.d("DATE", date);
                Log.d("SUM", Double.toString(sum));
                ScoreState scoreState = new ScoreState(sum, date);
                data.add(scoreState);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В БД данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * The BETWEEN bounds apply only inside the subquery. It keeps day keys from startDate to
     * endDate inclusive, compared as text, and the outer query then sums every matching row of
     * those days. Arguments bind in order: login, scoreName, startDate and endDate for the
     * subquery, then login and scoreName for the outer filter.
     */
    public ArrayList<ScoreState> getGainPerPeriod(String login, String scoreName, String startDate, String endDate) {
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) AS sum, substr( date , 1, 11)  AS date  FROM operations WHERE substr( date , 1, 11)  IN "
                + " (SELECT DISTINCT  substr( date , 1, 11)  FROM operations WHERE login=? AND scorename=? AND type=1 AND "
                + " substr( date , 1, 11)  BETWEEN ? AND ? GROUP BY substr( date , 1, 11)) AND login=? AND scorename=?"
                + " AND type=1 GROUP BY substr( date , 1, 11)";
        Log.d("QUERY", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(login), String.valueOf(scoreName),
                String.valueOf(startDate), String.valueOf(endDate), String.valueOf(login), String.valueOf(scoreName)});
        ArrayList<ScoreState> data = new ArrayList<ScoreState>();
        if(cursor.moveToNext()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                double sum = cursor.getDouble(sumIndex);
                String date = cursor.getString(dateIndex);

                // The day key just read is replaced by a label built from startDate and endDate,
                // so every entry carries the same label. Two days in range still yield two
                // entries, each with its own sum.
                date = "ОТ " + startDate + " ДО " + endDate;

                Log.d("DATE", date);
                Log.d("SUM", Double.toString(sum));
                ScoreState scoreState = new ScoreState(sum, date);
                data.add(scoreState);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В БД данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Cost counterpart of getGainPerPeriod: day keys inside the text range, with type=2 rows
     * summed per day.
     */
    public ArrayList<ScoreState> getCostPerPeriod(String login, String scoreName, String startDate, String endDate) {
        db = dbHelper.getReadableDatabase();
        String query = "SELECT SUM(sum) AS sum, substr( date , 1, 11)  AS date  FROM operations WHERE substr( date , 1, 11)  IN "
                + " (SELECT DISTINCT  substr( date , 1, 11)  FROM operations WHERE login=? AND scorename=? AND type=2 AND "
                + " substr( date , 1, 11)  BETWEEN ? AND ? GROUP BY substr( date , 1, 11)) AND login=? AND scorename=?"
                + " AND type=2 GROUP BY substr( date , 1, 11)";
        Log.d("QUERY", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(login), String.valueOf(scoreName),
                String.valueOf(startDate), String.valueOf(endDate), String.valueOf(login), String.valueOf(scoreName)});
        ArrayList<ScoreState> data = new ArrayList<ScoreState>();
        if(cursor.moveToNext()) {
            int sumIndex = cursor.getColumnIndex("sum");
            int dateIndex = cursor.getColumnIndex("date");
            do {
                double sum = cursor.getDouble(sumIndex);
                String date = cursor.getString(dateIndex);

                // As in getGainPerPeriod, each per-day entry is relabelled with the requested
                // range instead of its own day key.
                date = "ОТ " + startDate + " ДО " + endDate;

                Log.d("DATE", date);
                Log.d("SUM", Double.toString(sum));
                ScoreState scoreState = new ScoreState(sum, date);
                data.add(scoreState);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В БД данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Returns category names of one type, with the type concatenated as an int literal; there is
     * no user filter.
     */
    public ArrayList<String> getCategories(int type) {
        db = dbHelper.getReadableDatabase();
        String  selection = "type=" + type;
        Cursor cursor = db.query("categories", null, selection, null, null, null, null);
        ArrayList<String> data = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("cat_name");
            do {
                String name = cursor.getString(nameIndex);
                Log.d("CATEGORY_NAME", name);
                data.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "Данные о категориях в БД отсутствуют");

        cursor.close();

        return data;
    }

    /**
     * Returns subcategory names for one category id and type, both concatenated as int literals.
     */
    public ArrayList<String> getSubcategories(int cat_id, int type) {
        db = dbHelper.getReadableDatabase();
        String  selection = "cat_id=" + cat_id + " AND type=" + type;
        Cursor cursor = db.query("subcat", null, selection, null, null, null, null);
        ArrayList<String> data = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("subcat_name");
            do {
                String name = cursor.getString(nameIndex);
                Log.d("SUBCATEGORY_NAME", name);
                data.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "Данные о подкатегориях в БД отсутствуют");

        cursor.close();

        return data;
    }

    /**
     * Returns all subcategory names except the one equal to the no_subcat string resource, across
     * every category and type.
     */
    public ArrayList<String> getAllSubcategories() {
        db = dbHelper.getReadableDatabase();
        String  selection = "subcat_name != ?";
        // getString resolves the resource for the current configuration, so the excluded name
        // follows the app's active language.
        Cursor cursor = db.query("subcat", null, selection,
                new String[]{context.getString(R.string.no_subcat)}, null, null, null);
        ArrayList<String> data = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("subcat_name");
            do {
                String name = cursor.getString(nameIndex);
                Log.d("SUBCATEGORY_NAME", name);
                data.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "Данные о подкатегориях в БД отсутствуют");

        cursor.close();

        return data;
    }

    /**
     * Returns the login's limits of one type, with the type concatenated and the login bound. Each
     * Limit receives the type argument rather than a value read from the row.
     */
    public ArrayList<Limit> getLimits(int type, String login) {
        db = dbHelper.getReadableDatabase();
        String selection = "type=" + type + " AND login=?";
        Cursor cursor = db.query("limits", null, selection, new String[]{String.valueOf(login)}, null, null, null);
        ArrayList<Limit> data = new ArrayList<Limit>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("name");
            int sumIndex = cursor.getColumnIndex("sum");
            do {
                double sum = cursor.getDouble(sumIndex);
                Log.d("SUM:", Double.toString(sum));
                String name = cursor.getString(nameIndex);
                Log.d("NAME:", name);
                Limit limit = new Limit(name, sum, type);
                data.add(limit);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!" + getScoreCount());

        cursor.close();

        return data;
    }

    /**
     * Stores a transfer between two account names with its plan flag and plantime. Account totals
     * are not adjusted here.
     */
    public void insertTransfer(String from, String to, double sum, String date, int planning, String login, String plantime) {
        ContentValues cv = new ContentValues();
        cv.put("from_id", from);
        cv.put("to_id", to);
        cv.put("sum", sum);
        cv.put("date", date);
        cv.put("isplan", planning);
        cv.put("login", login);
        cv.put("plantime", plantime);

        db = dbHelper.getWritableDatabase();
        db.insert("transfers", null, cv);
    }

    /**
     * Creates an account row with its currency and starting totals. id_limit is not put;
     * updateLimit sets it later.
     */
    public void insertScore(String score, String currency, double gain, double cost, double diff, String login) {
        ContentValues cv = new ContentValues();
        cv.put("scorename", score);
        cv.put("cur", currency);
        cv.put("gain", gain);
        cv.put("cost", cost);
        cv.put("diff", diff);
        cv.put("login", login);

        db = dbHelper.getWritableDatabase();
        db.insert("scores", null, cv);
    }

    /**
     * Stores a limit row with its name, type, amount, account, date and login; getLimits reads it
     * back by type and login.
     */
    public void insertLimit(String name, int type, double sum, String scorename, String date, String login) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("type", type);
        cv.put("sum", sum);
        cv.put("scorename", scorename);
        cv.put("date", date);
        cv.put("login", login);

        db = dbHelper.getWritableDatabase();
        db.insert("limits", null, cv);

    }

    /**
     * Overwrites the name, surname and patronymic fields of the user with this login, binding all
     * four values.
     */
    public void updatePersonalData(String login, String name, String surname, String patrname) {
        Log.d("LOGIN", login);
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE users SET name=? , surname=? , patrname=? WHERE login=?";
        Log.d("UPDATE_QUERY", updateQuery);
        // String.valueOf on a null String argument selects the Object overload and yields the
        // four-letter text null. That text, not SQL NULL, is what would be bound; the same holds
        // for the other String.valueOf calls in this class.
        db.execSQL(updateQuery, new Object[]{String.valueOf(name), String.valueOf(surname),
                String.valueOf(patrname), String.valueOf(login)});
    }

    /**
     * Stores the given text as the user's last_session, matched by login.
     */
    public void updateUser(String login, String lastSession) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE users SET last_session=? WHERE login=?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(lastSession), String.valueOf(login)});
    }

    /**
     * Sets the rate of one currency by letter code.
     */
    public void updateCourse(String chCode, double course) {
        db = dbHelper.getWritableDatabase();
        // The rate is written as a quoted literal built from Double.toString: 74.5 becomes
        // course='74.5'. Only the letter code is bound.
        String updateQuery = "UPDATE currency SET course='" + course + "' WHERE chcode=?";
        Log.d("UPDATE_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(chCode)});
    }

    /**
     * Matches rows by their exact date text rather than _id, so every operation sharing that date
     * string gets the same sum, comment and categories. sum and mainCategory are concatenated;
     * comment, category and date are bound in that order.
     */
    public void updateOperation(double sum, String comment, String date, String category, int mainCategory) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE operations SET sum=" + sum + ",comment=?,category=?,main_category=" + mainCategory
                + " WHERE date=?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(comment), String.valueOf(category), String.valueOf(date)});
    }


    /**
     * Sets plantime on the single operations row whose _id matches the operation's id, binding the
     * new value.
     */
    public void updatePlantime(Operation operation, String date) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE operations SET plantime=? WHERE _id='" + operation.getID() + "'";
        db.execSQL(updateQuery, new Object[]{String.valueOf(date)});
    }

    /**
     * Overwrites gain with an absolute value, unlike updateGainField, which adds to it. diff is
     * left as is, so convertDifference must set it separately.
     */
    public void convertGainField(String scorename, double gain) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE scores SET gain=" + gain + " WHERE scorename=?";
        Log.d("UPDATE_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(scorename)});
    }

    /**
     * Overwrites cost with an absolute value; diff is not recomputed here.
     */
    public void convertCostField(String scorename, double cost) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE scores SET cost=" + cost + " WHERE scorename=?";
        Log.d("UPDATE_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(scorename)});
    }

    /**
     * Overwrites diff with the given value for every scores row with that name.
     */
    public void convertDifference(String scorename, double diff) {
        db = dbHelper.getWritableDatabase();
        String updateQueryDiff = "UPDATE scores SET diff=" + diff + " WHERE scorename=?";
        db.execSQL(updateQueryDiff, new Object[]{String.valueOf(scorename)});
    }

    /**
     * Adds gain to both gain and diff, in two statements. For example, 100 on a row with gain 500
     * and diff 200 leaves gain 600 and diff 300.
     */
    public void updateGainField(String scorename, double gain) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE scores SET gain=gain+" + gain + " WHERE scorename=?";
        Log.d("UPDATE_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(scorename)});

        // A negative argument such as -100.0 renders as diff+-100.0, which SQLite reads as a
        // subtraction.
        String updateQueryDiff = "UPDATE scores SET diff=diff+" + gain + " WHERE scorename=?";
        db.execSQL(updateQueryDiff, new Object[]{String.valueOf(scorename)});
    }

    /**
     * Adds cost to the cost total and subtracts it from diff. For example, 40 on a row with cost
     * 100 and diff 300 leaves cost 140 and diff 260.
     */
    public void updateCostField(String scorename, double cost) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE scores SET cost=cost+" + cost + " WHERE scorename=?";
        Log.d("UPDATE_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(scorename)});

        // The parentheses keep a negative cost valid: -5.0 becomes diff-(-5.0). Without them the
        // text would contain two dashes, which SQL reads as the start of a comment, cutting off
        // the WHERE clause.
        String updateQueryDiff = "UPDATE scores SET diff=diff-(" + cost + ") WHERE scorename=?";
        db.execSQL(updateQueryDiff, new Object[]{String.valueOf(scorename)});
    }

    /**
     * Writes a limit amount into the id_limit column of one scores row chosen by _id. getLimitSum
     * reads the same column back by account name.
     */
    public void updateLimit(int id, double newLim) {
        Log.d("SCORE_ID:", Integer.toString(id));
        Log.d("LIMIT_ID:", Double.toString(newLim));
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE scores SET id_limit=" + newLim + " WHERE _id=" + id;
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery);
    }

    /**
     * Renames an account and sets its currency in one statement, binding new name, currency and
     * old name in that order. Every scores row with the old name changes, whatever its login.
     */
    public void updateScore(String oldscore, String newscore, String currency) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE scores SET scorename=?, cur=? WHERE scorename=?";
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(newscore), String.valueOf(currency), String.valueOf(oldscore)});
    }

    /**
     * Updates name, sum and comment of one target by _id. The name and comment are bound; sum and
     * id are concatenated.
     */
    public void updateTarget(int id, String tname, double sum, String comment) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE target SET name=?, sum=" + sum + ", comment=? WHERE _id=" + id;
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(tname), String.valueOf(comment)});
    }

    /**
     * Resets state to 0 on every target of the login. Calling this before setMainTarget leaves a
     * single row with state=1 for that login.
     */
    public void clearTargets(String login) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE target SET state=" + 0 + " WHERE login=?";
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{login});
    }

    /**
     * Sets state 1 on one target by _id without clearing others. getMainTarget then returns
     * whichever state=1 row its query yields first.
     */
    public void setMainTarget(int id) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE target SET state=" + 1 + " WHERE _id=" + id;
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery);
    }

    /**
     * Sets achieve to 1 on every target with this name, across all logins. Such rows stay in
     * getActiveTargets, because its filter is achieve<=1.
     */
    public void achieveTarget(String name) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE target SET achieve=" + 1 + " WHERE name= ?";
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(name)});
    }

    /**
     * Sets achieve to 2 on every target with this name, which removes those rows from
     * getActiveTargets.
     */
    public void setArchiveTarget(String name) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE target SET achieve=" + 2 + " WHERE name= ?";
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery, new Object[]{String.valueOf(name)});
    }

    /**
     * Returns the first target with state=1, from any login, or null when none exists. Only that
     * first row is read; no loop follows.
     */
    public Target getMainTarget() {
        db = dbHelper.getReadableDatabase();
        String selection = "state=1";
        Cursor cursor = db.query("target", null, selection, null, null, null, null);
        Target target = null;
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("name");
            int sumIndex = cursor.getColumnIndex("sum");
            int commentIndex = cursor.getColumnIndex("comment");
            int stateIndex = cursor.getColumnIndex("state");
            int achieveIndex = cursor.getColumnIndex("achieve");

            double sum = cursor.getDouble(sumIndex);
            Log.d("SUM:", Double.toString(sum));
            String name = cursor.getString(nameIndex);
            Log.d("NAME:", name);
            String comment = cursor.getString(commentIndex);
            int state = cursor.getInt(stateIndex);
            int achieve = cursor.getInt(achieveIndex);
            target = new Target(name, sum, comment, state, achieve);
        }
        else {
            Log.d("INSERT", "В бд данные отсутствуют!" + getScoreCount());
            cursor.close();
            return target;
        }

        return target;
    }

    /**
     * Writes a limit amount into the id_limit column of one categories row by _id;
     * getCategoryLimitSum reads it back.
     */
    public void updateCategoryLimit(int id, double newLim) {
        Log.d("SCORE_ID:", Integer.toString(id));
        Log.d("LIMIT_SUM:", Double.toString(newLim));
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE categories SET id_limit=" + newLim + " WHERE _id=" + id;
        Log.d("UPDATE_LIMIT_QUERY", updateQuery);
        db.execSQL(updateQuery);
    }

    /**
     * Adds to the category's running total rather than replacing it: a total of 10 plus 25.5
     * becomes 35.5.
     */
    public void updateTotalSum(int id, double total) {
        Log.d("CATEGORY_ID:", Integer.toString(id));
        Log.d("TOTAL_SUM:", Double.toString(total));
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE categories SET total=total+" + total + " WHERE _id=" + id;
        Log.d("UPDATE_TOTAL_SUM_QUERY", updateQuery);
        db.execSQL(updateQuery);
    }

    /**
     * Stores one operation with every column supplied by the caller. The account's gain, cost and
     * diff totals are not changed here.
     */
    public void insertOperation(String scorename, double sum, String comment, int type, String date, String category,
                                int mainCategory, int planning, String link, String login, String plantime) {
        ContentValues cv = new ContentValues();
        cv.put("scorename", scorename);
        cv.put("sum", sum);
        cv.put("comment", comment);
        cv.put("type", type);
        cv.put("date", date);
        cv.put("category", category);
        cv.put("main_category", mainCategory);
        cv.put("isplan", planning);
        cv.put("link", link);
        cv.put("login", login);
        cv.put("plantime", plantime);

        db = dbHelper.getWritableDatabase();
        db.insert("operations", null, cv);
        Log.d("OPERATION_INSERT", "Success!");
    }

    /**
     * Copies an existing Operation's fields into a new row. The plan flag and plantime come from
     * the arguments, and the link is stored empty. The source operation's own row is left
     * unchanged.
     */
    public void insertOperation(Operation operation, String login, int plantimeOperation, String plantime) {
        ContentValues cv = new ContentValues();
        cv.put("scorename", operation.getScoreName());
        cv.put("sum", operation.getSum());
        cv.put("comment", operation.getComment());
        cv.put("type", operation.getType());
        cv.put("date", operation.getDate());
        cv.put("category", operation.getCategory());
        cv.put("main_category", operation.getMainCategory());
        cv.put("isplan", plantimeOperation);
        cv.put("link", "");
        cv.put("login", login);
        cv.put("plantime", plantime);

        db = dbHelper.getWritableDatabase();
        db.insert("operations", null, cv);
        Log.d("OPERATION_INSERT", "Success!");
    }

    /**
     * Adds a currency with name, rate and both codes. No path is put, unlike the columns
     * getCurrency() reads.
     */
    public void insertCurrency(String name, double course, int code, String charCode) {
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("course", course);
        cv.put("code", code);
        cv.put("chcode", charCode);
        db.insert("currency", null, cv);
    }

    /**
     * Stores a category with only its name and numeric user id; no type or id_limit is put.
     */
    public void insertCategory(String categoryName, int id_user) {
        ContentValues cv = new ContentValues();
        cv.put("cat_name", categoryName);
        cv.put("_id_user", id_user);
        db = dbHelper.getWritableDatabase();
        db.insert("categories", null, cv);
    }

    /**
     * Stores a target with its state and achieve values as given; clearTargets, setMainTarget,
     * achieveTarget and setArchiveTarget change them later.
     */
    public void insertTarget(String target, double sum, String comment, int state, int achieve, String date, String login) {
        ContentValues cv = new ContentValues();
        cv.put("name", target);
        cv.put("sum", sum);
        cv.put("comment", comment);
        cv.put("state", state);
        cv.put("achieve", achieve);
        cv.put("date", date);
        cv.put("login", login);

        db = dbHelper.getWritableDatabase();
        db.insert("target", null, cv);
        Log.d("INSERT_TARGET", "Success!");
    }

    /**
     * Stores a duty row. Its state decides whether getActiveDuty (1) or getDebtOff (0) returns it.
     */
    public void insertDuty(String person, double sum, String date, int type, int state, String login) {
        ContentValues cv = new ContentValues();
        cv.put("person_name", person);
        cv.put("sum", sum);
        cv.put("date", date);
        cv.put("type", type);
        cv.put("state", state);
        cv.put("login", login);

        db = dbHelper.getWritableDatabase();
        db.insert("duty", null, cv);
    }

    /**
     * Writes state 0 to one duty row by _id, moving it from getActiveDuty to getDebtOff.
     */
    public void setDebtOff(int id) {
        db = dbHelper.getWritableDatabase();
        String updateQuery = "UPDATE duty SET state=" + 0 + " WHERE _id=" + id;
        Log.d("UPDATE_TOTAL_SUM_QUERY", updateQuery);
        db.execSQL(updateQuery);
    }

    /**
     * Deletes one scores row by _id. Operations that name that account are not removed.
     */
    public void deleteData(int id) {
        db = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM scores WHERE _id = " + id;
        db.execSQL(deleteQuery);
    }

    /**
     * Deletes the account row and its operations for this login, binding name then login in each
     * statement. Transfers, limits and tags that mention the account stay.
     */
    public void deleteAccount(String account, String login) {
        db = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM scores WHERE scorename=? AND login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(account), String.valueOf(login)});

        deleteQuery = "DELETE FROM operations WHERE scorename=? AND login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(account), String.valueOf(login)});
    }

    /**
     * Removes the login's rows from scores, operations, transfers, target, duty and limits as six
     * separate statements. Users and tags rows are kept.
     */
    public void clearData(String login) {
        db = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM scores WHERE login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(login)});

        deleteQuery = "DELETE FROM operations WHERE login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(login)});

        deleteQuery = "DELETE FROM transfers WHERE login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(login)});

        deleteQuery = "DELETE FROM target WHERE login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(login)});

        deleteQuery = "DELETE FROM duty WHERE login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(login)});

        deleteQuery = "DELETE FROM limits WHERE login=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(login)});
    }

    /**
     * Inserts the tag only when findTag finds nothing, and findTag matches by prefix. With "food"
     * stored, adding "foo" is skipped because "food" starts with it, while adding "foods" is
     * inserted. count always starts at 1 and is not increased here.
     */
    public void addTag(String tag, String login) {
        if(findTag(tag, login).size() ==  0) {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("tag", tag);
            // toLowerCase without an argument uses the device's default locale, so the lowered
            // text can differ between locales.
            cv.put("tag_lower", tag.toLowerCase());
            cv.put("count", 1);
            cv.put("login", login);
            db.insert("tags", null, cv);
        }
    }

    /**
     * Returns the login's tags that begin with the given text. A % or _ inside tag acts as a LIKE
     * wildcard, and SQLite's LIKE ignores case for ASCII letters, so "Fo" also matches "food".
     */
    public ArrayList<String> findTag(String tag, String login) {
        db = dbHelper.getReadableDatabase();
        String  selection = "tag LIKE ? AND login=?";
        Cursor cursor = db.query("tags", null, selection, new String[]{tag + "%", String.valueOf(login)},
                null, null, null);
        ArrayList<String> data = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("tag");
            do {
                String name = cursor.getString(nameIndex);
                Log.d("TAG_NAME", name);
                data.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return data;
    }

    /**
     * Returns every tag of the login in cursor order. The list is kept in the names field, the
     * same field getScores fills.
     */
    public ArrayList<String> getAllTags(String login) {
        db = dbHelper.getReadableDatabase();
        String  selection = "login=?";
        cursor = db.query("tags", null, selection, new String[]{String.valueOf(login)}, null, null, null);
        names = new ArrayList<String>();
        if(cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("tag");
            do {
                String name = cursor.getString(nameIndex);
                Log.d("TAG_NAME", name);
                names.add(name);
            } while (cursor.moveToNext());
        }
        else Log.d(LOG_TAG, "В бд данные отсутствуют!");

        cursor.close();

        return names;
    }
}
