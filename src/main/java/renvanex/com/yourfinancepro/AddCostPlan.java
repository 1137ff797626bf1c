/*
 * Records a planned expense: an account, a main category and subcategory, a sum, a comment, a plan
 * type and a planned date. onCreate fills the spinners from the local database and from
 * string-array resources, and the spinner listeners, radio group and calendar callback store each
 * choice in shared fields. Saving through the menu item checks the sum, writes the operation to
 * the local database and starts AddCostTask, which posts the same fields to the sync server and
 * records the last sync time on success. The category listener replaces catArray before the
 * subcategory listener indexes it, so the two must stay in step.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONException;
import org.json.JSONObject;

//Класс,предназначенный для запланированных расходов
public class AddCostPlan extends AppCompatActivity implements DialogCalendar.OnDateSelectedListener{

    /**
     * Preferences file named MY_PREFERENCES; AddCostTask writes LAST_SYNCH_TIME into it after a
     * successful upload.
     */
    private SharedPreferences settings;
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    public static final String MY_PREFERENCES = "mysettings";
    /**
     * Key for the time of the last successful upload, stored in the yyyy-MM-dd HH:mm:ss format.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";


    private DBConnection db;
    private Spinner spinner;
    /**
     * Parsed sum, set on the UI thread when saving and read by AddCostTask on its background
     * thread.
     */
    private double sum;
    /**
     * Account name taken from the account spinner by SpinnerListener.
     */
    private String scoreName;
    private ArrayList<String> categories;
    /**
     * Category name that is saved and sent: the chosen subcategory, or the main category name when
     * the list only holds the no-subcategory placeholder.
     */
    private String category;
    /**
     * Holds the main category names at first, then the subcategory list that the category listener
     * put into the subcategory spinner; SpinnerSubcategoryListener reads it by position, so it
     * must match that spinner's adapter.
     */
    private String[] catArray;
    private Spinner spinner_category;
    private Spinner spinner_subcategory;
    private Context context;
    private ArrayAdapter<String> adapter;
    private EditText addSumGainEditText;
    private EditText addCommentGainEditText;
    /**
     * 1-based main category number (spinner position + 1), also used as an index into categories
     * after subtracting 1.
     */
    private int categoryId;
    private String comment;
    /**
     * Creation time set when saving; AddCostTask sends it as "date".
     */
    private String time;
    /**
     * Plan type 1 to 3 from the radio buttons; it stays 0 until a button is checked and is sent as
     * is_planning.
     */
    private int type;
    private int selectedItem;
    private RadioGroup radioGroup;

    /**
     * Planned date from the calendar dialog, empty until onDateSelected runs; it is stored locally
     * and sent as plantime.
     */
    private String date = "";
    private ArrayList<String> subcategories;
    private EditText planDateText;
    /**
     * Account names for the current login, shown in the account spinner.
     */
    private ArrayList<String> records;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addplan_cost);
        // All database reads below go through this connection, so it is created first.
        db = new DBConnection(this);
        context = this;

        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);

        //Инициализирование различных полей
        spinner = (Spinner) findViewById(R.id.plan_spinner_gain);
        spinner_category = (Spinner) findViewById(R.id.plan_spinner_gain_category);
        spinner_subcategory = (Spinner) findViewById(R.id.spinnerSubcategory);

        addSumGainEditText = (EditText) findViewById(R.id.addSumGainEditText);
        addCommentGainEditText = (EditText) findViewById(R.id.addGainCommentEditText);
        planDateText = (EditText) findViewById(R.id.planGainDateText);
        // Starting subcategory list from the database; the category listener swaps in a new
        // adapter when it reports a selection.
        subcategories = db.getSubcategories(1, 2);

        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, subcategories);
        spinner_subcategory.setAdapter(adapter);


        //Обработчик переключателя, задающего тип планового платежа
        radioGroup = (RadioGroup) findViewById(R.id.radioCost);

        // Clicking the group itself clears the check, which calls onCheckedChanged with -1.
        radioGroup.setOnClickListener(new RadioGroup.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroup.clearCheck();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 comes from clearCheck; type keeps its last value there, so picking button 2
                // and then clearing still saves type 2.
                switch(checkedId){
                    case -1:
                        selectedItem = 1;
                        break;
                    case R.id.radioCostButton1:
                        type = 1;
                        break;
                    case R.id.radioCostButton2:
                        type = 2;
                        break;
                    case R.id.radioCostButton3:
                        type = 3;
                        break;
                    default:
                        break;
                }
            }
        });


        // Logs type before any choice, when it still holds its default 0.
        Log.d("TYPE_PLAN", Integer.toString(type));
        // Accounts are looked up by the login extra that the calling screen put into the intent.
        records = db.getScores(getIntent().getStringExtra("login"));
        catArray = getResources().getStringArray(R.array.categories);
        categories = new ArrayList<String>(catArray.length);
        // The names go into a list because SpinnerSubcategoryListener later maps categoryId back
        // to a main category name through it.
        for(int i = 0; i < catArray.length; i++){
            categories.add(catArray[i]);
            Log.d("CATEGORY_NAME", catArray[i]);
        }
        // Adapters are set before the listeners below are attached; the listeners then fill
        // scoreName, categoryId and category when the spinners report their selections.
        setUpList();
        spinner.setOnItemSelectedListener(new SpinnerListener());
        spinner_category.setOnItemSelectedListener(new SpinnerCategoryListener());
        spinner_subcategory.setOnItemSelectedListener(new SpinnerSubcategoryListener());

        // date is still empty here, so the field starts blank until a date is picked.
        planDateText.setText(date);
        //Открываем диалог выбора даты
        planDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date comes back through onDateSelected, the listener method this
                // activity implements.
                FragmentManager fragmentManager = getSupportFragmentManager();
                DialogCalendar dlgCalendar = new DialogCalendar();
                dlgCalendar.show(fragmentManager, "dlgCalendar");
            }
        });
    }

    //Инициализация меню в ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The hint menu supplies hint_item, which acts as the save button.
        inflater.inflate(R.menu.hint, menu);
        return true;
    }

    //Действие, когда кликаем на одну из кнопок в ActionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked;
        // Home finishes the activity, but the code goes on through the else branch below and the
        // MainActivity restart, so closing also reopens the main screen.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        if(item.getItemId() == R.id.hint_item){
            isClicked = true;
            // With an empty sum the error is shown and the method returns early, so the user stays
            // on the form.
            if(addSumGainEditText.getText().length() == 0){
                addSumGainEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }
            else {
                comment = addCommentGainEditText.getText().toString();
                try {
                    // Text like "12,5" fails to parse and keeps the user on the form, while "12.5"
                    // gives 12.5.
                    sum = Double.parseDouble(addSumGainEditText.getText().toString());
                } catch (NumberFormatException e) {
                    addSumGainEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                //Заносим операцию в базу данных смартфона
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = new Date();
                time = sd.format(d);
                // The 2 marks the operation as an expense, the same value AddCostTask sends as
                // "type". The local insert comes before the upload, so the record is on the phone
                // even if the upload fails.
                db.insertOperation(scoreName, sum, comment, 2, time, category, categoryId, type, "", getIntent().getStringExtra("login"), date);
                //Запускаем асинхронную задачу
                new AddCostTask().execute("https://finance-sync.example/insert_operations.php");
            }
        }
        else
            isClicked = super.onOptionsItemSelected(item);
        // Reached after a save and for all other items, including home; the login and email extras
        // are passed on to the main screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("login", getIntent().getStringExtra("login"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        // finish comes before startActivity, so this form is not kept behind the main screen.
        finish();
        startActivity(intent);
        return isClicked;
    }


    //Инициализация списков и спиннеров
    private void setUpList(){
        // A local adapter that hides the adapter field; the field is used only for the subcategory
        // spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, records);
        spinner.setAdapter(adapter);
        // Position 0 is selected so the first account and first category are the defaults.
        spinner.setSelection(0);
        ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, categories);
        spinner_category.setAdapter(adapterCategory);
        spinner_category.setSelection(0);
    }

    //Выбираем дату из диалога с календарем
    @Override
    public void onDateSelected(String date) {
        // Kept in the field so both the local insert and the upload use the chosen date.
        this.date = date;
        planDateText.setText(date);
    }

    //Асинхронная задача отправки операции на сервер
    private class AddCostTask extends AsyncTask<String,String,String> {

        /**
         * Builds a form from the activity fields, posts it to params[0] and parses the reply as
         * JSON. It returns the reply text only when "success" is 1 and null in every other case.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();
                HttpPost postMethod = new HttpPost(params[0]);
                // Starts at 0, so a reply with no readable "success" value counts as a failure.
                int success = 0;

                // Capacity 10 matches the ten fields added below.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);

                nameValuePairs.add(new BasicNameValuePair("category", category));
                nameValuePairs.add(new BasicNameValuePair("comment", comment));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("is_planning", Integer.toString(type)));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                Log.d("FORMAT_DATE", date);
                // "date" carries the creation time, while plantime carries the planned date from
                // the calendar.
                nameValuePairs.add(new BasicNameValuePair("date", time));
                nameValuePairs.add(new BasicNameValuePair("type", "2"));
                nameValuePairs.add(new BasicNameValuePair("scorename", scoreName));
                nameValuePairs.add(new BasicNameValuePair("main_category", Integer.toString(categoryId)));
                nameValuePairs.add(new BasicNameValuePair("plantime", date));

                try {
                    // The fields are sent as a URL-encoded form body in UTF-8.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String response = null;
                try {
                    // BasicResponseHandler returns the body of a 2xx reply and throws an
                    // HttpResponseException, an IOException, for other status codes, leaving
                    // response null.
                    response = hc.execute(postMethod, res);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("RESPONSE", response.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The server reply is expected to be a JSON object with an integer "success"
                    // field.
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("JSON_RESPONSE", Integer.toString(success));
                if (success == 1) {
                    // The last sync time is updated only after a confirmed upload; apply writes
                    // the preferences in the background.
                    SharedPreferences.Editor editor = settings.edit();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String synchDate = df.format(new Date());
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    editor.apply();
                    return response;
                }
            }
            catch(Exception e){
                // Any other exception ends the task with a null result.
                System.out.println("Exp=" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the Toast can be shown here.
            super.onPostExecute(result);
            // No reply with success 1: the record stays on the phone alone, and the user is told.
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.synch_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    //Выбираем название счёта из спинера
    private class SpinnerListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item's string form is the account name, since the adapter holds strings.
            Object item = parent.getItemAtPosition(position);
            scoreName = item.toString();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    //Выбираем категорию и при выборе, выводим её подкатегорию в списке
    private class SpinnerCategoryListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner positions start at 0, so position 0 is category 1. Numbers 6, 11 and 20, and
            // any number above 21, have no case and go to the default branch.
            int selectedId = position + 1;
            switch (selectedId){
                case 1:
                    // catArray and the adapter are built from the same array so the subcategory
                    // listener reads the entry that is shown at that position.
                    catArray = getResources().getStringArray(R.array.transport_cat);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, catArray);
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 2:
                    catArray = getResources().getStringArray(R.array.auto_cat);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.auto_cat));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 3:
                    catArray = getResources().getStringArray(R.array.outer_food);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.outer_food));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 4:
                    catArray = getResources().getStringArray(R.array.home_food);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.home_food));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 5:
                    catArray = getResources().getStringArray(R.array.home);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.home));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 7:
                    catArray = getResources().getStringArray(R.array.communal);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.communal));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 8:
                    catArray = getResources().getStringArray(R.array.arenda);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.arenda));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 9:
                    catArray = getResources().getStringArray(R.array.education);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.education));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 10:
                    catArray = getResources().getStringArray(R.array.home_animals);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.home_animals));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 12:
                    catArray = getResources().getStringArray(R.array.travels);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.travels));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 13:
                    catArray = getResources().getStringArray(R.array.medicine);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.medicine));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 14:
                    catArray = getResources().getStringArray(R.array.tax);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.tax));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 15:
                    catArray = getResources().getStringArray(R.array.clothes);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.clothes));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 16:
                    catArray = getResources().getStringArray(R.array.personal_care);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.personal_care));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 17:
                    catArray = getResources().getStringArray(R.array.insurance);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.insurance));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 18:
                    catArray = getResources().getStringArray(R.array.bad_habits);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.bad_habits));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 19:
                    catArray = getResources().getStringArray(R.array.bank);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.bank));
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
                case 21:
                    catArray = getResources().getStringArray(R.array.entertainment);
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.entertainment));
                    spinner_subcategory.setAdapter(adapter);
                    break;
                default:
                    // A one-entry list with the no-subcategory text; SpinnerSubcategoryListener
                    // replaces that text with the main category name.
                    catArray = new String[] {getString(R.string.no_subcat)};
                    adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, new String[] {getString(R.string.no_subcat)});
                    spinner_subcategory.setAdapter(adapter);
                    Log.d("CATEGORY_ID:", Integer.toString(selectedId));
                    break;
            }
            // Stored after the switch for every position, including those that took the default
            // branch.
            categoryId = selectedId;
            Log.d("TRUE_POSITION", Integer.toString(categoryId));

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    //Выбираем подкатегорию; если подкатегории нет, берём основную категорию
    private class SpinnerSubcategoryListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position is valid for catArray because the subcategory adapter was built from that
            // same array.
            category = catArray[position];
            // Example: category position 5 gives categoryId 6, which has only the placeholder, so
            // category becomes categories.get(5), the sixth main category name.
            if(category.equals(getResources().getString(R.string.no_subcat))){
                category = categories.get(categoryId - 1);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
