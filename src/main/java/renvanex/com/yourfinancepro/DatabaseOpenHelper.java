/*
 * Opens the SQLite database named by DB_NAME and, on first creation, builds the application's
 * tables (users, accounts, operations, categories, subcategories, transfers, debts, limits,
 * targets, currencies and tags) and seeds them. The public column constants are the names other
 * classes use when they query these tables, and several of them share the string "name", so
 * LIMIT_NAME serves as the name column of the transfers, targets and currency tables. Seeding
 * takes expense and income categories, their subcategories and the currency list from string-array
 * resources, which is why the helper keeps the Context it was built with. An upgrade simply runs
 * the creation step again.
 */
package renvanex.com.yourfinancepro;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Класс, производный от SQLiteOpenHelper, используемый для работы с базой данных.
 * Создает таблицы приложения и заполняет их заранее заданными категориями,
 * подкатегориями и валютами.
 * <p/>
 * <h1>DatabaseOpenHelper</h1>
 */

class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Имя Таблицы Пользователей
     */
    public static final String USERS_TABLE_NAME = "users";
    /**
     * Уникальный идентификатор записи в таблице
     */
    public static final String ID = "_id";
    /**
     * Имя пользователя
     */
    public static final String NAME = "name";
    /**
     * Фамилия пользователя
     */
    public static final String SURNAME = "surname";
    /**
     * Отчество пользователя
     */
    public static final String PATRNAME = "patrname";
    /**
     * Электронная почта пользователя
     */
    public static final String EMAIL = "email";
    /**
     * Логин, указанный пользователем при регистрации
     */
    public static final String LOGIN = "login";
    /**
     * Пароль пользователя
     */
    public static final String PASSWORD = "password";
    /**
     * Время последнего сеанса пользователя
     */
    public static final String LAST_SESSION_TIME = "last_session";
    //============================================================================================
    /**
     * Имя таблицы хранения счетов
     */
    public final static String SCORES_TABLE_NAME = "scores";
    /**
     * Название счета
     */
    public static final String SCORE_NAME = "scorename";
    /**
     * Валюта
     */
    public static final String CURRENCY = "cur";
    /**
     * Доход по счету
     */
    public static final String GAIN = "gain";
    /**
     * Расход по счету
     */
    public static final String COST = "cost";
    /**
     * Баланс счета
     */
    public static final String DIFFERENCE = "diff";
    // ============================================================================================
    /**
     * Имя таблицы хранения операций
     */
    public final static String OPERATIONS_TABLE_NAME = "operations";
    /**
     * Тип операции (расход или доход)
     */
    public final static String TYPE = "type";
    /**
     * Категория операции
     */
    public final static String CATEGORY = "category";
    /**
     * Подкатегория операции
     */
    public final static String SUBCATEGORY_NAME = "subcat_name";
    /**
     * Основная категория операции
     */
    public final static String MAIN_CATEGORY = "main_category";
    /**
     * Дата операции
     */
    public static final String DATE = "date";
    /**
     * Плановое время операции
     */
    public static final String PLAN_TIME = "plantime";
    /**
     * Является ли операция плановой
     */
    public static final String IS_PLANNING = "isplan";
    /**
     * Сумма операции
     */
    public static final String SUM = "sum";
    /**
     * Коммент к операции
     */
    public static final String COMMENT = "comment";
    // ============================================================================================
    /**
     * Имя таблицы хранения категорий
     */
    public final static String CATEGORIES_TABLE_NAME = "categories";
    /**
     * Имя категории
     */
    public static final String CATEGORY_NAME = "cat_name";
    /**
     * Стоимость операций по категории
     */
    public static final String TOTAL_SUM = "total";
    // ============================================================================================
    /**
     * Имя таблицы планов
     */
    public final static String PLAN_TABLE_NAME = "plan";
    /**
     * Ссылка
     */
    public static final String LINK = "link";
    //============================================================================================
    public static final String SUBCATEGORIES_TABLE_NAME = "subcat";
    /**
     * id категории
     */
    public static final String CATEGORY_ID = "cat_id";
    // ============================================================================================
    /**
     * Имя таблицы переводов
     */
    public static final String TRANSFERS_TABLE_NAME = "transfers";
    /**
     * Название перевода
     */
    public static final String TRANSFER_NAME = "name";
    /**
     * Идентификатор счета, с которого производится перевод
     */
    public static final String SCORE_FROM = "from_id";
    /**
     * Идентификатор счета, на который производится перевод
     */
    public static final String SCORE_TO = "to_id";
    // ============================================================================================
    /**
     * Имя таблицы информации о долгах
     */
    public static final String DUTY_TABLE_NAME = "duty";
    /**
     * Название долга
     */
    public static final String DUTY_NAME = "name";
    /**
     * Имя человека, которому должны долг или который должен пользователю
     */
    public static final String PERSON_NAME = "person_name";
    /**
     * Решенный долг или нет
     */
    public static final String STATE = "state";
    // ============================================================================================
    /**
     * Имя таблицы лимитов и категорий затрат
     */
    public static final String LIMITS_TABLE_NAME = "limits";
    /**
     * Название категории, для которой устанавливается лимит
     */
    public static final String LIMIT_NAME = "name";
    /**
     * Сумма лимита
     */
    public static final String LIMIT = "id_limit";
    /**
     * Идентификатор счета
     */
    public static final String SCORE_ID = "id_score";
    /**
     * Количество тегов
     */
    public static final String COUNT = "count";
    // ============================================================================================
    /**
     * Имя таблицы целей
     */
    public static final String TARGETS_TABLE_NAME = "target";
    /**
     * Достижение или неудача цели
     */
    public static final String IS_ACHIEVE = "achieve";
    // ============================================================================================
    /**
     * Имя таблицы валют
     */
    public static final String CURRENCY_TABLE_NAME = "currency";
    /**
     * Код страны
     */
    public static final String CODE = "code";
    /**
     * Код страны в символьном формате
     */
    public static final String CH_CODE = "chcode";
    /**
     * Курс обмена
     */
    public static final String COURSE = "course";
    /**
     * Путь к картинке-флагу страны
     */
    public static final String PATH = "path";
    // ============================================================================================
    /**
     * Имя таблицы тегов
     */
    public static final String TAGS_TABLE_NAME = "tags";
    /**
     * Тег
     */
    public static final String TAG = "tag";
    /**
     * Тег в нижнем регистре
     */
    public static final String TAG_LOWER = "tag_lower";
    /**
     * Теги операции
     */
    public static final String TAGS = "tags";
    /**
     * Контекст приложения
     */
    Context context;
    /**
     * Версия базы данных
     */
    private final static int DB_VERSION = 146;
    /**
     * Имя базы данных
     */
    public final static String DB_NAME = "finance";
    private final static String TYPE_OPERATIONS_TABLE_NAME = "type_operations";


    /**
     * Конструктор класса.
     *
     * @param context приложение
     */
    public DatabaseOpenHelper(Context context) {
        // The null cursor factory gives the platform's default cursors; the platform compares
        // DB_VERSION with the version stored in the file and calls onCreate for a new file or
        // onUpgrade for an older one.
        super(context, DB_NAME, null, DB_VERSION);
        // Kept because onCreate runs later, when the database is first opened, and needs it to
        // read string arrays and look up drawable ids.
        this.context = context;
    }

    /**
     * Стандартный метод создания базы данных. Вызывается при ее первом открытии.
     * Создает 11 таблиц и заполняет их начальными данными.
     *
     * @param db SQLite база данных
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows of every other table are tied to a user by the LOGIN text rather than by this
        // table's _id. SQLite does not enforce the char(n) lengths used throughout this method, so
        // longer strings are stored whole.
        String sqlQuery = "CREATE TABLE IF NOT EXISTS " + USERS_TABLE_NAME + "(" + ID + " integer primary key autoincrement," + LOGIN + " char(65), " + PASSWORD + " char(32), " + NAME + " char(40), " + SURNAME + " char(40), " + PATRNAME + " char(50), " + EMAIL + " char(255), " + LAST_SESSION_TIME + " char(40));";
        db.execSQL(sqlQuery);
        // An account is a row holding its running gain, cost and balance as doubles;
        // BudgetFragmentPage shows these three values and updates gain or cost by account name
        // when a planned operation or transfer comes due.
        sqlQuery = "CREATE TABLE IF NOT EXISTS " + SCORES_TABLE_NAME + "(" + ID + " integer primary key autoincrement," + SCORE_NAME + " CHAR(40), " + CURRENCY + " CHAR(6), " + GAIN + " double, " + COST + " double, " + DIFFERENCE + " double, " + LOGIN + " char(40), " + LIMIT + " double);";
        db.execSQL(sqlQuery);
        // DATE and PLAN_TIME are stored as text; BudgetFragmentPage parses the plan time with the
        // pattern yyyy-MM-dd HH:mm:ss, whose 19 characters fit char(20). In that class TYPE 1
        // counts an operation as gain and any other value as cost, and IS_PLANNING 0 marks a
        // regular entry, 1 a one-off plan, 2 a plan repeated after 1 day and 3 one repeated after
        // 8 days.
        sqlQuery = "CREATE TABLE  IF NOT EXISTS " + OPERATIONS_TABLE_NAME + "(" + ID + " integer primary key autoincrement," + CATEGORY + " char(25)," + MAIN_CATEGORY + " integer(2), " + COMMENT + " comment CHAR(50), " + LOGIN + " char(40), " + SCORE_NAME + " char(40), " + TYPE + " integer(1), " + DATE + " CHAR(20), " + PLAN_TIME + " char(20), " + IS_PLANNING + " integer(1), " + SUM + " double, " + LINK + " char(100), " + TAGS + " char, FOREIGN KEY (" + SCORE_NAME + ") REFERENCES " + SCORES_TABLE_NAME + "(name));";
        db.execSQL(sqlQuery);
        // TYPE separates expense categories (2) from income categories (1), as the seeding below
        // sets it.
        sqlQuery = "CREATE TABLE  IF NOT EXISTS " + CATEGORIES_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + CATEGORY_NAME + " CHAR(25), " + TOTAL_SUM + " double, " + TYPE + " int(1), " + LIMIT + " double, FOREIGN KEY (" + ID + ") REFERENCES " + OPERATIONS_TABLE_NAME + "(" + CATEGORY + "));";
        db.execSQL(sqlQuery);
        // Each subcategory carries its own TYPE next to the numeric CATEGORY_ID it is filed under.
        sqlQuery = "CREATE TABLE  IF NOT EXISTS " + SUBCATEGORIES_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + SUBCATEGORY_NAME + " CHAR(25), " + TYPE + " integer(1), " + CATEGORY_ID + " integer, FOREIGN KEY (" + CATEGORY_ID + ") REFERENCES " + CATEGORIES_TABLE_NAME + "(" + ID + "));";
        db.execSQL(sqlQuery);
        // The name column here is "name" through LIMIT_NAME. IS_PLANNING uses the same flag values
        // as operations: BudgetFragmentPage realises rows with a non-zero flag once their plan
        // time passes.
        sqlQuery = "CREATE TABLE IF NOT EXISTS " + TRANSFERS_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + LIMIT_NAME + " char(25), " + SCORE_FROM + " char(40), " + DATE + " char(20), " + PLAN_TIME + " char(20), " + SCORE_TO + " char(40), " + SUM + " double, " + LOGIN + " char(40), " + IS_PLANNING + " integer(1), FOREIGN KEY (" + ID + ") REFERENCES " + OPERATIONS_TABLE_NAME + "(" + ID + "));";
        db.execSQL(sqlQuery);
        // STATE is a one-digit flag per debt row, and TYPE is a one-digit field kept next to the
        // sum.
        sqlQuery = "CREATE TABLE  IF NOT EXISTS " + DUTY_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + PERSON_NAME + " char(25), " + DATE + " CHAR(20), " + TYPE + " integer(1), " + SUM + " double, " + LOGIN + " char(40), " + STATE + " integer(1));";
        db.execSQL(sqlQuery);
        // Limits are stored per account name and login, with their own TYPE and SUM.
        sqlQuery = "CREATE TABLE  IF NOT EXISTS " + LIMITS_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + SCORE_NAME + " char(40), " + DATE + " char(20), " + LIMIT_NAME + " char(25), " + TYPE + " integer(1), " + LOGIN + " char(40), " + SUM + " double);";
        db.execSQL(sqlQuery);
        // BudgetFragmentPage compares each active target's SUM with the current account's balance
        // and passes the target's name to achieveTarget and setArchiveTarget, so targets are
        // looked up by this name column.
        sqlQuery = "CREATE TABLE IF NOT EXISTS " + TARGETS_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + LIMIT_NAME + " char(40), " + SUM + " double, " + COMMENT + " char(100), " + STATE + " integer(1), " + LOGIN + " char(40), " + DATE + " char(20), " + IS_ACHIEVE + " integer(1));";
        db.execSQL(sqlQuery);
        // CH_CODE is declared integer(5) but receives text codes; SQLite's type affinity stores a
        // value that does not look numeric as text, so the codes keep their letters.
        sqlQuery = "CREATE TABLE IF NOT EXISTS " + CURRENCY_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + LIMIT_NAME + " char (50), " + COURSE + " double, " + CODE + " integer, " + CH_CODE + " integer(5), " + PATH + " char);";
        db.execSQL(sqlQuery);
        // TAG_LOWER holds a second form of each tag next to the tag itself, and COUNT is kept per
        // tag and login.
        sqlQuery = "CREATE TABLE  IF NOT EXISTS " + TAGS_TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + TAG + " char(40), " + TAG_LOWER + " char(40), " + COUNT + " integer, " + LOGIN + " char(40) );";
        db.execSQL(sqlQuery);
        // Reused on every pass of the loop below; the same four keys are overwritten each time, so
        // each insert writes one complete row.
        ContentValues values = new ContentValues();

        // заполняем базу заранее заданными категориями расходов

        ContentValues cv = new ContentValues();
        // getStringArray throws if the resource is missing. Because the platform runs onCreate
        // inside a transaction, an exception anywhere in this method rolls back every table and
        // row created so far.
        String[] categories = context.getResources().getStringArray(R.array.categories);
        for (int i = 0; i < categories.length; i++) {
            values.put(CATEGORY_NAME, categories[i]);
            values.put(TOTAL_SUM, 0);
            values.put(TYPE, 2);
            // Infinity is stored as a SQLite REAL, so any finite sum compares below it and a
            // freshly seeded category has no effective limit.
            values.put(LIMIT, Double.POSITIVE_INFINITY);
            // The row id returned by insert, -1 on failure, is not checked here or in any of the
            // inserts that follow.
            db.insert(CATEGORIES_TABLE_NAME, null, values);
        }
        // заполняем базу заранее заданными категориями доходов

        ContentValues valuesGain = new ContentValues();
        // Income categories are inserted after all expense categories, so in a fresh table their
        // autoincrement ids continue the sequence: with n expense entries, the first income
        // category gets id n + 1.
        String[] gainCategories = context.getResources().getStringArray(R.array.gain_categories);
        for (int i = 0; i < gainCategories.length; i++) {
            valuesGain.put(CATEGORY_NAME, gainCategories[i]);
            valuesGain.put(TOTAL_SUM, 0);
            valuesGain.put(TYPE, 1);
            valuesGain.put(LIMIT, Double.POSITIVE_INFINITY);
            // Each row keeps the same defaults as the expense rows above: total 0 and an infinite
            // limit.
            db.insert(CATEGORIES_TABLE_NAME, null, valuesGain);
        }

        // заполняем базу данных заранее заданными подкатегориями транспорта

        ContentValues valuesSubcat = new ContentValues();
        // From here on each subcategory group is filed under a fixed literal CATEGORY_ID rather
        // than an id read back from the category inserts, so the numbers depend on the order and
        // count of entries in the category arrays.
        String[] transportCat = context.getResources().getStringArray(R.array.transport_cat);
        for (int i = 0; i < transportCat.length; i++) {
            valuesSubcat.put(SUBCATEGORY_NAME, transportCat[i]);
            valuesSubcat.put(CATEGORY_ID, 1);
            valuesSubcat.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, valuesSubcat);
        }

        // заполняем базу данных заранее заданными подкатегориями авто расхода

        String[] autoCat = context.getResources().getStringArray(R.array.auto_cat);
        // Reuses cv, created before the expense category loop and unused until now; its three keys
        // are overwritten on every pass.
        for (int i = 0; i < autoCat.length; i++) {
            cv.put(SUBCATEGORY_NAME, autoCat[i]);
            cv.put(CATEGORY_ID, 2);
            cv.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv);
        }

        // Each following block repeats the same pattern with its own ContentValues, string array
        // and CATEGORY_ID literal, inserting one subcategory row per array entry.
        ContentValues cv1 = new ContentValues();
        String[] outerFoodCat = context.getResources().getStringArray(R.array.outer_food);
        for (int i = 0; i < outerFoodCat.length; i++) {
            cv1.put(SUBCATEGORY_NAME, outerFoodCat[i]);
            cv1.put(CATEGORY_ID, 3);
            cv1.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv1);
        }

        ContentValues cv2 = new ContentValues();
        String[] homeFoodCat = context.getResources().getStringArray(R.array.home_food);
        for (int i = 0; i < homeFoodCat.length; i++) {
            cv2.put(SUBCATEGORY_NAME, homeFoodCat[i]);
            cv2.put(CATEGORY_ID, 4);
            cv2.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv2);
        }

        ContentValues cv3 = new ContentValues();
        String[] home = context.getResources().getStringArray(R.array.home);
        for (int i = 0; i < home.length; i++) {
            cv3.put(SUBCATEGORY_NAME, home[i]);
            cv3.put(CATEGORY_ID, 5);
            cv3.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv3);
        }

        ContentValues cv4 = new ContentValues();
        String[] mobile = context.getResources().getStringArray(R.array.mobile);
        for (int i = 0; i < mobile.length; i++) {
            cv4.put(SUBCATEGORY_NAME, mobile[i]);
            cv4.put(CATEGORY_ID, 6);
            cv4.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv4);
        }

        ContentValues cv5 = new ContentValues();
        String[] communal = context.getResources().getStringArray(R.array.communal);
        for (int i = 0; i < communal.length; i++) {
            cv5.put(SUBCATEGORY_NAME, communal[i]);
            cv5.put(CATEGORY_ID, 7);
            cv5.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv5);
        }

        ContentValues cv6 = new ContentValues();
        String[] arenda = context.getResources().getStringArray(R.array.arenda);
        for (int i = 0; i < arenda.length; i++) {
            cv6.put(SUBCATEGORY_NAME, arenda[i]);
            cv6.put(CATEGORY_ID, 8);
            cv6.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv6);
        }

        ContentValues cv7 = new ContentValues();
        String[] education = context.getResources().getStringArray(R.array.education);
        for (int i = 0; i < education.length; i++) {
            cv7.put(SUBCATEGORY_NAME, education[i]);
            cv7.put(CATEGORY_ID, 9);
            cv7.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv7);
        }

        ContentValues cv8 = new ContentValues();
        String[] homeAnimals = context.getResources().getStringArray(R.array.home_animals);
        for (int i = 0; i < homeAnimals.length; i++) {
            cv8.put(SUBCATEGORY_NAME, homeAnimals[i]);
            cv8.put(CATEGORY_ID, 10);
            cv8.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv8);
        }

        ContentValues cv9 = new ContentValues();
        String[] travels = context.getResources().getStringArray(R.array.travels);
        for (int i = 0; i < travels.length; i++) {
            cv9.put(SUBCATEGORY_NAME, travels[i]);
            // The id literals are not consecutive across these blocks; each one is exactly the
            // number written in its block.
            cv9.put(CATEGORY_ID, 12);
            cv9.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv9);
        }

        ContentValues cv10 = new ContentValues();
        String[] medicine = context.getResources().getStringArray(R.array.medicine);
        for (int i = 0; i < medicine.length; i++) {
            cv10.put(SUBCATEGORY_NAME, medicine[i]);
            cv10.put(CATEGORY_ID, 13);
            cv10.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv10);
        }

        ContentValues cv11 = new ContentValues();
        String[] tax = context.getResources().getStringArray(R.array.tax);
        for (int i = 0; i < tax.length; i++) {
            cv11.put(SUBCATEGORY_NAME, tax[i]);
            cv11.put(CATEGORY_ID, 14);
            cv11.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv11);
        }

        ContentValues cv12 = new ContentValues();
        String[] clothes = context.getResources().getStringArray(R.array.clothes);
        for (int i = 0; i < clothes.length; i++) {
            cv12.put(SUBCATEGORY_NAME, clothes[i]);
            cv12.put(CATEGORY_ID, 15);
            cv12.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv12);
        }

        ContentValues cv13 = new ContentValues();
        String[] personalCare = context.getResources().getStringArray(R.array.personal_care);
        for (int i = 0; i < personalCare.length; i++) {
            cv13.put(SUBCATEGORY_NAME, personalCare[i]);
            cv13.put(CATEGORY_ID, 16);
            cv13.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv13);
        }

        ContentValues cv14 = new ContentValues();
        String[] insurance = context.getResources().getStringArray(R.array.insurance);
        for (int i = 0; i < insurance.length; i++) {
            cv14.put(SUBCATEGORY_NAME, insurance[i]);
            cv14.put(CATEGORY_ID, 17);
            cv14.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv14);
        }

        ContentValues cv15 = new ContentValues();
        String[] badHabits = context.getResources().getStringArray(R.array.bad_habits);
        for (int i = 0; i < badHabits.length; i++) {
            cv15.put(SUBCATEGORY_NAME, badHabits[i]);
            cv15.put(CATEGORY_ID, 18);
            cv15.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv15);
        }

        ContentValues cv16 = new ContentValues();
        String[] bank = context.getResources().getStringArray(R.array.bank);
        for (int i = 0; i < bank.length; i++) {
            cv16.put(SUBCATEGORY_NAME, bank[i]);
            cv16.put(CATEGORY_ID, 19);
            cv16.put(TYPE, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv16);
        }

        ContentValues cv17 = new ContentValues();
        String[] entertainment = context.getResources().getStringArray(R.array.entertainment);
        for (int i = 0; i < entertainment.length; i++) {
            cv17.put(SUBCATEGORY_NAME, entertainment[i]);
            cv17.put(TYPE, 2);
            // The order of the put calls has no effect, since ContentValues is keyed by column
            // name.
            cv17.put(CATEGORY_ID, 21);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv17);
        }

        ContentValues cv18 = new ContentValues();
        String[] salary = context.getResources().getStringArray(R.array.salary);
        for (int i = 0; i < salary.length; i++) {
            cv18.put(SUBCATEGORY_NAME, salary[i]);
            cv18.put(TYPE, 1);
            // Income subcategories reuse the CATEGORY_ID numbers 1 to 4 that expense subcategories
            // also use; within this table only the TYPE value of 1 tells the two sets apart.
            cv18.put(CATEGORY_ID, 1);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv18);
        }

        ContentValues cv19 = new ContentValues();
        String[] passiveGain = context.getResources().getStringArray(R.array.passive_gain);
        for (int i = 0; i < passiveGain.length; i++) {
            cv19.put(SUBCATEGORY_NAME, passiveGain[i]);
            cv19.put(TYPE, 1);
            cv19.put(CATEGORY_ID, 2);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv19);
        }

        ContentValues cv20 = new ContentValues();
        String[] investment = context.getResources().getStringArray(R.array.investment);
        for (int i = 0; i < investment.length; i++) {
            cv20.put(SUBCATEGORY_NAME, investment[i]);
            cv20.put(TYPE, 1);
            cv20.put(CATEGORY_ID, 3);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv20);
        }

        ContentValues cv21 = new ContentValues();
        String[] otherGain = context.getResources().getStringArray(R.array.other_gain);
        for (int i = 0; i < otherGain.length; i++) {
            cv21.put(SUBCATEGORY_NAME, otherGain[i]);
            cv21.put(TYPE, 1);
            cv21.put(CATEGORY_ID, 4);
            db.insert(SUBCATEGORIES_TABLE_NAME, null, cv21);
        }

        // заполняем базу данных заранее заданными валютами

        ContentValues cv22 = new ContentValues();
        // The rouble row is written first with an exchange rate of 1, which every currency row
        // inserted below inherits through the same ContentValues.
        cv22.put(LIMIT_NAME, "Рубль");
        cv22.put(COURSE, 1);
        cv22.put(CODE, 643);
        cv22.put(CH_CODE, "RUB");
        // getIdentifier looks the drawable up by name and returns 0 when no such drawable exists,
        // so a missing flag leaves 0 rather than failing.
        int flagId = context.getResources().getIdentifier("russia", "drawable", context.getPackageName());
        // The id is stored as decimal text; PATH is declared as char, which has text affinity, so
        // the integers put in the loop below are also stored as text.
        cv22.put(PATH, Integer.toString(flagId));
        Log.d("PATH", Integer.toString(flagId));
        db.insert(CURRENCY_TABLE_NAME, null, cv22);
        String[] countries = context.getResources().getStringArray(R.array.countries);
        // The two arrays are read as parallel lists: entry i of countries names the flag drawable
        // and entry i of countries_codes gives the letter code, so countries_codes must have at
        // least as many entries as countries or the loop throws and the whole creation is rolled
        // back.
        String[] countriesCodes = context.getResources().getStringArray(R.array.countries_codes);
        // The other currencies keep neither the rouble's name nor its numeric code; their rate stays
        // 1 until the bank's daily rates are loaded.
        cv22.putNull(LIMIT_NAME);
        cv22.putNull(CODE);
        // Starting at 1 skips entry 0 of both arrays; the rouble row was already inserted
        // separately above.
        for (int i = 1; i < countries.length; i++) {
            int countryFlagId = context.getResources().getIdentifier(countries[i], "drawable", context.getPackageName());
            cv22.put(CH_CODE, countriesCodes[i]);
            // PATH and CH_CODE are overwritten on each pass, while the nulled name and code and
            // the rate of 1 carry over unchanged, so every row after the first differs only in
            // these two columns.
            cv22.put(PATH, countryFlagId);
            db.insert(CURRENCY_TABLE_NAME, null, cv22);
        }

    }

    /**
     * Вызывается при обновлении версии базы данных
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every CREATE statement uses IF NOT EXISTS, so existing tables keep their columns and
        // rows and no new columns are added to them; the seeding inserts in onCreate, however, run
        // again on each upgrade.
        onCreate(db);
    }

}
