/*
 * Edits one target, picked by its index in the list from getTargets(login), and saves the change
 * both locally and on a server. onCreate fills three EditTexts and remembers the target's current
 * name in oldName. The save item copies the form into the name, sum and comment fields, updates
 * the local row by target ID, then starts EditTargetTask, which reads those same fields on a
 * worker thread and posts them together with oldName. Every menu press finishes this screen and
 * starts MainActivity with login and email, except a save whose sum cannot be parsed.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import renvanex.com.yourfinancepro.model.Target;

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

/**
 * Edit screen for one target: it saves the change locally to the target's row, then posts it to the
 * server.
 */
public class TargetViewEdit extends AppCompatActivity {
    private EditText targetName;
    private EditText targetSum;
    private EditText targetComment;
    private Target target;
    private ArrayList<Target> targets;

    private FragmentManager fragmentManager;

    private int position;

    private DBConnection db;
    private String login;

    /**
     * name, sum and comment are set from the form before the task is started, and EditTargetTask
     * reads them from its background thread.
     */
    private String name;
    /**
     * The name the target had when the screen opened; it is sent as "oldname" so the server can
     * find the record even after the name was edited.
     */
    private String oldName;
    private double sum;
    private String comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.targetview_edit);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults to 0 when the extra is missing, which selects the first target.
        position = getIntent().getIntExtra("position", 0);

        db = FinanceApplication.getInstance().getDBConnection();
        login = getIntent().getStringExtra("login");

        // The list is reloaded here rather than passed in, so the index means the same target only
        // if getTargets returns the same order it did in TargetView.
        targets = db.getTargets(login);

        target = targets.get(position);

        fragmentManager = getSupportFragmentManager();

        targetName = (EditText) findViewById(R.id.targetEditName);
        targetSum = (EditText) findViewById(R.id.targetEditSum);
        targetComment = (EditText) findViewById(R.id.targetEditComment);

        // If the list holds null at this index, the form stays empty and oldName stays null.
        if (target != null) {
            targetName.setText(target.getName());
            targetSum.setText(Double.toString(target.getSum()));
            targetComment.setText(target.getComment());

            oldName = target.getName();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hint, menu);
        // onOptionsItemSelected treats hint_item as save and fragment_item_cancel as cancel.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked = false;

        // Home calls finish but does not return; because its ID matches neither branch below, it
        // also reaches the superclass call and the MainActivity start at the end.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.hint_item) {
            isClicked = true;

            // The name is taken as typed, and an empty name is accepted.
            name = targetName.getText().toString();
            // Empty or non-numeric text, such as "" or "12,5", keeps the screen open with an error.
            try {
                sum = Double.parseDouble(targetSum.getText().toString());
            } catch (NumberFormatException e) {
                targetSum.setError(getResources().getString(R.string.add_sum_warning));
                // Returning here keeps the form open for correction and skips the local update,
                // the upload and the navigation below.
                return true;
            }
            comment = targetComment.getText().toString();

            // The local update is keyed by the target's row and happens before the upload, so the
            // database holds the new values whatever the request returns.
            db.updateTarget(target.getID(), name, sum, comment);

            // The task runs on a background thread and keeps going after this activity finishes a
            // few lines later.
            new EditTargetTask().execute("https://sync-server.example/edit_target.php");

        } else if (item.getItemId() == R.id.fragment_item_cancel) {
            isClicked = true;
            // Cancel also falls through to the MainActivity start below, so it does not simply
            // return to the previous screen.
            finish();
        } else {
            isClicked = super.onOptionsItemSelected(item);
        }

        // Every branch that did not return early ends here. finish and startActivity only queue
        // their work, so their order does not stop MainActivity from opening.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("email", getIntent().getStringExtra("email"));
        finish();
        startActivity(intent);

        return isClicked;
    }

    /**
     * Posts the edited values as a form and logs the reply. It returns null, so onPostExecute gets
     * nothing to act on.
     */
    private class EditTargetTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // создание нового объекта-клиента для коммуникации
                DefaultHttpClient hc = new DefaultHttpClient();
                // задаём параметры на получение результата
                ResponseHandler<String> res = new BasicResponseHandler();
                // создаём сообщение с методом post
                HttpPost postMethod = new HttpPost(params[0]);
                // добавляем пары параметров
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

                // HH gives 24-hour time, so 3 PM is written as 15. The timestamp uses the device's
                // default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();

                // Login is read from the activity's intent; it is the same extra that onCreate
                // stored in login.
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("oldname", oldName));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("comment", comment));
                // The sum is sent as its Double.toString form, so 12.5 is sent as "12.5" and 100
                // as "100.0".
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("date", dateFormat.format(date)));

                // кодировка на вход сообщения
                try {
                    // The form is URL-encoded as UTF-8, so non-ASCII names and comments reach the
                    // server intact.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // получаем ответ
                String response = null;
                try {
                    // BasicResponseHandler returns the body only for a 2xx status and throws
                    // otherwise. An exception here leaves response null, and the outer catch then
                    // ends the task.
                    response = hc.execute(postMethod, res);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                android.util.Log.d("RESPONSE", response.toString());

                JSONObject json = null;

                try {
                    // The reply is expected to be a JSON object with an integer "success" field.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stays 0 when the field is missing or cannot be parsed, which counts as failure.
                int success = 0;

                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                android.util.Log.d("JSON_RESPONSE", Integer.toString(success));

                // Success only logs a timestamp; nothing is stored, and the local update has
                // already been made either way.
                if (success == 1) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String synchDate = df.format(new Date());

                    android.util.Log.d("NEW_UPDATE_SYNCH", synchDate);
                }
            } catch (Exception e) {
                // Any exception is printed to standard output. The local database keeps the new
                // values even if the upload failed.
                System.out.println("Exp=" + e);
            }

            return null;
        }

        // действия после вызова
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        // действия перед вызовом
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
