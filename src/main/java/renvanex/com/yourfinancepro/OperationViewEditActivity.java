/*
 * Lets the user edit one stored gain or cost operation, picked by its place in a list, then saves
 * it locally and posts the same values to a server. onCreate reads login, scorename, position and
 * type (1 for gains, 2 for costs) from the intent. It loads the matching operation list and
 * category names, fills the sum and comment fields, and wires two spinners: choosing a category
 * reloads the subcategory spinner, and choosing a subcategory sets the category text. The confirm
 * menu item parses the sum, updates the operation, and shifts the score's gain or cost total by
 * the change in sum. It then starts RequestTask and reopens MainActivity. The fields category,
 * mainCategory, sum and comment are written on the UI thread and read later by RequestTask on a
 * background thread.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Score;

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

public class OperationViewEditActivity extends AppCompatActivity {
    private EditText sumEditText;
    private EditText commentEditText;
    private DBConnection db;
    private Operation operation;
    private String comment;
    private double sum;
    /**
     * Index into the loaded operations list, taken from the intent extra; 0 when the extra is
     * absent.
     */
    private int position;
    /**
     * 1 loads gains and gain categories, 2 loads costs and cost categories; on save, any value
     * other than 1 is treated as a cost.
     */
    private int type;
    /**
     * Category number counted from 1, while spinner positions count from 0.
     */
    private int mainCategory;
    /**
     * Holds the chosen subcategory name, or the main category name when no real subcategory is
     * picked; this is the value saved and sent.
     */
    private String category;
    private ArrayList<Operation> operations;
    private ArrayList<Score> scores;
    private ArrayList<String> categories;
    private ArrayList<String> subcategories;
    private Spinner spinnerCategory;
    private Spinner spinnerSubcategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operationview_edit);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        db = FinanceApplication.getInstance().getDBConnection();
        scores = db.getScoreData(getIntent().getStringExtra("login"));
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        // For example, type 1 with position 3 edits the fourth gain of the named score for this
        // login.
        if(type == 1){
            operations = db.getGain(getIntent().getStringExtra("login"), getIntent().getStringExtra("scorename"));
            operation = operations.get(position);
            categories = db.getCategories(1);
        }
        else if(type == 2){
            operations = db.getCost(getIntent().getStringExtra("login"), getIntent().getStringExtra("scorename"));
            operation = operations.get(position);
            categories = db.getCategories(2);
        }
        sumEditText = (EditText)findViewById(R.id.sumEditText);
        commentEditText = (EditText)findViewById(R.id.commentEditText);
        if(operation != null){
            sumEditText.setText(Double.toString(operation.getSum()));
            commentEditText.setText(operation.getComment());
        }
        spinnerCategory = (Spinner)findViewById(R.id.spinner_gain_category);
        spinnerSubcategory = (Spinner)findViewById(R.id.spinner_gain_subcategory);
        ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, categories);
        spinnerCategory.setAdapter(adapterCategory);
        // Converts the 1-based stored category to a 0-based spinner position, so main category 3
        // selects row 2. The selection fires the listener below, which fills the subcategory
        // spinner.
        spinnerCategory.setSelection(operation.getMainCategory() - 1);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps back to 1-based numbering: row 0 becomes main category 1.
                mainCategory = position+1;
                // Sets category to the main category name first, so it still has a value if only
                // the placeholder subcategory is shown.
                category = parent.getItemAtPosition(position).toString();
                subcategories = db.getSubcategories(mainCategory, type);
                Log.d("SUBCAT_SIZE", Integer.toString(subcategories.size()));
                ArrayAdapter <String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, R.id.spinner_text, subcategories);
                spinnerSubcategory.setAdapter(adapter);
                // indexOf gives -1 when the operation's stored category is not in this subcategory
                // list, for example after the user switches main category; Math.max turns that
                // into row 0.
                spinnerSubcategory.setSelection(Math.max(0, subcategories.indexOf(operation.getCategory())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerSubcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The "no subcategory" placeholder row leaves category as the main category name
                // set by the other listener.
                if(!parent.getItemAtPosition(position).toString().equals(getResources().getString(R.string.no_subcat)))
                category = parent.getItemAtPosition(position).toString();
                Log.d("CATEGORY", category);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isClicked = false;
        if (item.getItemId()== android.R.id.home){
            isClicked = true;
            finish();
        }
        if(item.getItemId() == R.id.hint_item)
        {
            isClicked = true;
            // An empty sum only shows an error; nothing is saved and the screen stays open.
            if(sumEditText.getText().length() == 0) {
                sumEditText.setError(getResources().getString(R.string.add_sum_warning));
            }
            else {
                try {
                    // Text such as "abc" throws, shows the same error and returns true, so the
                    // menu event counts as handled without saving.
                    sum = Double.parseDouble(sumEditText.getText().toString());
                } catch (NumberFormatException e) {
                    sumEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                comment = commentEditText.getText().toString();
                // Passes the operation's original date unchanged, together with the new sum,
                // comment and categories.
                db.updateOperation(sum, comment, operation.getDate(), category, mainCategory);
                if(type == 1){
                    // Applies only the difference to the score's total. For example, an old sum of
                    // 100 and a new sum of 150 add 50; a new sum of 80 adds -20.
                    db.updateGainField(operation.getScoreName(), sum - operation.getSum());
                }
                else{
                    db.updateCostField(operation.getScoreName(), sum - operation.getSum());
                }
                RequestTask requestTask = new RequestTask();
                // Runs in the background, so the server request may still be in progress after
                // this activity has finished.
                requestTask.execute("https://finance-sync.example/edit_operations.php");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("login", getIntent().getStringExtra("login"));
                intent.putExtra("email", getIntent().getStringExtra("email"));
                // Finishes this screen before opening MainActivity with the same login and email
                // extras.
                finish();
                startActivity(intent);
            }
        }
        if(item.getItemId() == R.id.fragment_item_cancel)
        {
            isClicked = true;
            finish();
        }
        // Items not handled above go to the superclass.
        if(!isClicked){
            isClicked = super.onOptionsItemSelected(item);
        }
        return isClicked;
    }

    /**
     * Posts the edited operation as a URL-encoded form and reads a JSON reply. It returns null and
     * has no onPostExecute, so the reply only reaches the log.
     */
    private class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try{
                // определяем объект DefaultHttpClient
                DefaultHttpClient hc =new DefaultHttpClient();
                // определяем, что будет возвращать нам сервер при обращении к нему
                ResponseHandler<String> res =new BasicResponseHandler();
                // определяем, к какому адресу будет идти обращение
                HttpPost postMethod =new HttpPost(params[0]);

                // добавим пары параметров в формате ключ-значение. Они будут передаваться на сервер
                List<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>(6);
                // The values are read from the activity's fields when the task runs, not copied
                // when it is created.
                nameValuePairs.add(new BasicNameValuePair("category", category));
                nameValuePairs.add(new BasicNameValuePair("comment", comment));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("main_category", Integer.toString(mainCategory)));
                // The current time formatted here is only logged; the date sent on the next lines
                // is the operation's own date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date  = new Date();
                Log.d("FORMAT_DATE", dateFormat.format(date));
                nameValuePairs.add(new BasicNameValuePair("date", operation.getDate()));
                try {
                    // UTF-8 encoding keeps non-ASCII category names and comments intact in the
                    // form body.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String response = null;

                try {
                    // BasicResponseHandler returns the body as a string for 2xx statuses and
                    // throws HttpResponseException, a kind of IOException, for other statuses.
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
                // Stays 0 when the reply has no "success" key.
                int success = 0;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("JSON_RESPONSE", Integer.toString(success));
                // A success value of 1 only causes the sync time to be logged; nothing is stored.
                if (success == 1) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String synchDate = df.format(new Date());
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                }
            } catch (Exception e) {
                // Any other exception in the request is printed and then dropped.
                System.out.println("Exp="+e);
            }
            return null;
        }
    }
}
