/*
 * Records an income operation for the user whose login is passed in the launching intent, then
 * returns to MainActivity. The form offers a score spinner filled from the local database, a
 * category spinner filled from a resource array, and a subcategory spinner whose list is swapped
 * each time the category changes. Selection listeners keep scoreName, mainCategory, categoryId and
 * category in fields, and the confirm menu item reads them. Confirming can write an attached
 * picture to the public pictures directory, stores the operation locally, updates the score,
 * records tags and marks reached targets. It then posts the same fields in the background; a
 * successful reply stamps the last sync time in shared preferences.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import renvanex.com.yourfinancepro.model.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Activity that allows user to add gain operations
 */
public class DialogAddGain extends AppCompatActivity implements View.OnClickListener, FragmentTags.OnTagSelectedListener {
    /**
     * Name of the private SharedPreferences file that settings opens; the upload task writes to
     * it.
     */
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    /**
     * Key under which the upload task stores the time of its last successful sync, in the
     * yyyy-MM-dd HH:mm:ss form made by getDate.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";
    private TextView addGainTextLabel;
    private TextView addGainCategoryLabel;
    private TextView addGainSubCategoryLabel;
    private TextView addGainCommentLabel;
    private EditText addSumGainEditText;
    private EditText addGainCommentEditText;
    private EditText tagsEditText;
    private Spinner spinner;
    private Spinner categoriesSpinner;
    private Spinner subcategoriesSpinner;
    private ImageButton tagSearch;
    private ImageButton photo;
    private ImageButton gallery;
    private ImageView image;
    private DBConnection db;
    /**
     * Name sent as the operation's category: the chosen subcategory, or mainCategory when the "no
     * subcategory" entry is chosen.
     */
    private String category;
    private Bitmap bitmap;
    private FragmentManager fragmentManager;
    private ArrayList<String> subcategories;
    private ArrayList<String> categories;
    private String mainCategory;
    /**
     * Holds the top-level gain categories at first, then the subcategory array of the chosen
     * category. The subcategory listener indexes into it, so it must match the adapter currently
     * on the subcategory spinner.
     */
    private String[] catArray;
    private ArrayAdapter<String> adapter;
    /**
     * One-based id of the chosen main category (spinner position + 1). It is stored with the
     * operation and sent as main_category.
     */
    private int categoryId;
    private SharedPreferences settings;
    private String tags;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private final int CAMERA_RESULT = 0;
    private final int GALLERY_RESULT = 1;
    private Uri outputUri;
    /**
     * URI string of the picture saved on confirm, or empty when no picture is attached; stored
     * with the operation.
     */
    private String path;
    /**
     * sum, comment and date are set on confirm and read by AddGainTask on its worker thread, so
     * they must be assigned before the task is executed.
     */
    private double sum;
    private String comment;
    private String date;
    private String scoreName;
    private ArrayList<Target> targets;
    /**
     * Score names for the login; these are the items of the score spinner.
     */
    private ArrayList<String> records;



    /**
     * Builds the form, loads the spinner data and wires the three selection listeners that feed
     * the fields used on confirm.
     */
    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        // One database connection shared through the application object; every local read and
        // write here goes through it.
        db = FinanceApplication.getInstance().getDBConnection();

        setContentView(R.layout.addgain);
        // Opened here so the background task can later write the sync time without another lookup.
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);

        addGainTextLabel = (TextView) findViewById(R.id.addGainTextLabel);
        addGainTextLabel.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        addGainCategoryLabel = (TextView) findViewById(R.id.addGainCategoryLabel);
        addGainCategoryLabel.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));
        addGainSubCategoryLabel = (TextView) findViewById(R.id.addGainSubCategoryLabel);
        addGainSubCategoryLabel.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));

        addSumGainEditText = (EditText) findViewById(R.id.addSumGainEditText);
        addSumGainEditText.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));

        // A nonzero "diff" extra prefills and locks the amount. For example, diff 250.0 shows
        // "250.0" and the user can't edit it. A zero or absent extra leaves the field free.
        if(getIntent().getDoubleExtra("diff", 0.0) != 0.0){
            addSumGainEditText.setText(Double.toString(getIntent().getDoubleExtra("diff", 0.0)));
            addSumGainEditText.setEnabled(false);
        }

        addGainCommentEditText = (EditText) findViewById(R.id.addGainCommentEditText);
        addGainCommentEditText.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));

        tagsEditText = (EditText) findViewById(R.id.tagsEditText);
        tagsEditText.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf"));

        tagSearch = (ImageButton) findViewById(R.id.imageTagSearchButton);
        tagSearch.setOnClickListener(this);
        photo = (ImageButton) findViewById(R.id.imagePhotoButton);
        photo.setOnClickListener(this);
        gallery = (ImageButton) findViewById(R.id.galleryButton);
        gallery.setOnClickListener(this);
        image = (ImageView) findViewById(R.id.imageView);
        image.setDrawingCacheEnabled(true);
        bitmap = null;

        fragmentManager = getSupportFragmentManager();

        records = db.getScores(getIntent().getStringExtra("login"));
        spinner = (Spinner)findViewById(R.id.spinner_gain);
        spinner.setSelection(getIntent().getIntExtra("score", 0));
        categoriesSpinner = (Spinner)findViewById(R.id.spinner_gain_category);
        subcategoriesSpinner = (Spinner)findViewById(R.id.spinner_gain_subcategory);
        catArray = getResources().getStringArray(R.array.gain_categories);


        // Copies the top-level names into their own list because catArray is later replaced by
        // subcategory arrays, while mainCategory must still be looked up by category position.
        categories = new ArrayList<String>(catArray.length);
        for(int i=0; i< catArray.length; i++){
            categories.add(catArray[i]);
            Log.d("CATEGORY_NAME", catArray[i]);
        }

        // Only the starting list; the category listener replaces this adapter as soon as the first
        // category is selected.
        subcategories = db.getSubcategories(1,1);
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, R.id.spinner_text, subcategories);
        subcategoriesSpinner.setAdapter(adapter);
        // Attaching the category adapter and selecting position 0 makes the category listener run,
        // which installs the first subcategory array and sets mainCategory and categoryId.
        setUpList();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The score is identified by the item's text, and that name is later passed to the
                // database and the upload.
                scoreName = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Converts the zero-based position to the one-based id the switch and categoryId
                // use. For example, position 0 gives id 1 and the salary array. Only ids 1 to 4
                // change the subcategory list; any other id still sets mainCategory and
                // categoryId.
                int i = position+1;
                switch (i){
                    case 1: catArray = getResources().getStringArray(R.array.salary);
                        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, R.id.spinner_text, catArray);
                        subcategoriesSpinner.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(i));
                        break;
                    case 2: catArray = getResources().getStringArray(R.array.passive_gain);
                        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, R.id.spinner_text, catArray);
                        subcategoriesSpinner.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(i));
                        break;
                    case 3: catArray = getResources().getStringArray(R.array.investment);
                        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, R.id.spinner_text, catArray);
                        subcategoriesSpinner.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(i));
                        break;
                    case 4: catArray = getResources().getStringArray(R.array.other_gain);
                        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row, R.id.spinner_text, catArray);
                        subcategoriesSpinner.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(i));
                        break;
                    default: break;
                }

                // Reads from categories rather than catArray, because catArray now holds the
                // subcategories just installed.
                mainCategory = categories.get(i-1);
                categoryId = i;
                Log.d("MAIN_CATEGORY_ID", Integer.toString(categoryId));

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        subcategoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes catArray by position, which works only while catArray is the array
                // behind the current subcategory adapter.
                category = catArray[i];

                // "no subcategory" entry falls back to the main category
                if(category.equals(getResources().getString(R.string.no_subcat))){
                    category = mainCategory;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Attaches the score and category adapters. The score position is applied again after the
     * adapter exists, so the "score" extra (default 0) takes effect.
     */
    private void setUpList(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, records);
        spinner.setAdapter(adapter);
        spinner.setSelection(getIntent().getIntExtra("score", 0));

        ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, categories);
        categoriesSpinner.setAdapter(adapterCategory);
        categoriesSpinner.setSelection(0);
    }

    /**
     * The inflated menu supplies hint_item, which acts as the confirm button for this form.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    /**
     * Home and other items skip the save. hint_item validates the amount, saves locally and starts
     * the upload. Every path except the two validation returns then finishes this screen and opens
     * MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }


        boolean isClicked;
        if(item.getItemId() == R.id.hint_item){
            isClicked = true;
            // An empty amount shows an error and keeps the user on the form.
            if(addSumGainEditText.getText().length() == 0){
                addSumGainEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }else{
                addSumGainEditText.setTextColor(android.graphics.Color.BLACK);
                // Each save gets a new file name from a random UUID in the public pictures
                // directory. path is set to its file URI before checking whether there is a bitmap
                // to write.
                File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File picture = new File(pictureDir+"/"+UUID.randomUUID() + ".png");
                outputUri = Uri.fromFile(picture);
                path = outputUri.toString();

                // The camera thumbnail or gallery image is written as PNG; the quality value of
                // 100 doesn't matter for this lossless format.
                if(bitmap!=null) {
                    try {
                        picture.createNewFile();
                        FileOutputStream fos = new FileOutputStream(picture);
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                            Toast.makeText(this, "Picture was saved!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                        }
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Without a picture the operation is stored with an empty path.
                    path="";
                }

                comment = addGainCommentEditText.getText().toString();
                // Text that isn't a valid double, such as "12,5", shows the same error and keeps
                // the form open without saving the operation.
                try {
                    sum = Double.parseDouble(addSumGainEditText.getText().toString());
                } catch (NumberFormatException e) {
                    addSumGainEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }

                // The timestamp is taken once, so the local row and the uploaded record carry the
                // same date.
                date = getDate();
                Log.d("FORMAT_DATE", date);

                // The local write happens before the upload and doesn't depend on it, so the
                // operation is kept on the phone even when the server call fails.
                db.insertOperation(scoreName, sum, comment, 1, date, category, categoryId, 0, path, getIntent().getStringExtra("login"), "");
                db.updateGainField(scoreName, Double.parseDouble(addSumGainEditText.getText().toString()));
                tags = tagsEditText.getText().toString();

                // Tags are split on '#'. For example, "#food#trip" gives the tokens "food" and
                // "trip", stored as "#food" and "#trip". StringTokenizer skips empty tokens, so
                // "##a" stores only "#a".
                if(tagsEditText.getText().length()!=0) {
                    StringTokenizer st = new StringTokenizer(tags, "#");
                    while (st.hasMoreTokens()) {
                        db.addTag("#" + st.nextToken(), getIntent().getStringExtra("login"));
                    }
                }

                targets = db.getTargets(getIntent().getStringExtra("login"));

                // A target counts as reached when its sum is at most the diff of the first score
                // entry for the login. For example, a target of 500 with a diff of 620 is
                // achieved, while one of 700 isn't. The score data is read again for each target.
                for(Target t : targets){
                    if(t.getSum() <= db.getScoreData(getIntent().getStringExtra("login")).get(0).getDiff()){
                        db.achieveTarget(t.getName());
                    }
                }

                // The upload runs on a worker thread; this method doesn't wait for it and goes on
                // to leave the screen.
                new AddGainTask().execute("https://yourfinance.example/insert_operations.php");

            }
        }else{
            isClicked = super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("login", getIntent().getStringExtra("login"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        // success is 1 only when the confirm item led here, so MainActivity can tell a save from a
        // cancel.
        intent.putExtra("success", item.getItemId() == R.id.hint_item ? 1 : 0);
        intent.putExtra("type", 1);
        finish();
        startActivity(intent);
        return isClicked;
    }

    /**
     * Dispatches the three image buttons: tag picker, camera capture and gallery pick.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imageTagSearchButton:
                // The dialog gets the login so it can list that user's tags; a chosen tag comes
                // back through onTagSelected.
                FragmentTags fragment = new FragmentTags();
                Bundle bundle = new Bundle();
                bundle.putString("login", getIntent().getStringExtra("login"));
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "tagsDialog");
                break;
            case R.id.imagePhotoButton:
                // No output URI is given, so the camera returns only a small bitmap in the "data"
                // extra, which onActivityResult reads.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_RESULT);
                break;
            case R.id.galleryButton:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLERY_RESULT);
                break;
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in the device's default time zone; used for
     * operation dates and the sync stamp.
     */
    private String getDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);

    }

    /**
     * Turns a camera or gallery result into the bitmap that confirm saves, and shows it in the
     * preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case CAMERA_RESULT: {
                // A cancelled capture leaves the previous bitmap and preview unchanged.
                if (requestCode == CAMERA_RESULT && resultCode == RESULT_CANCELED) {
                    break;
                }
                bitmap = (Bitmap) data.getExtras().get("data");
                image.setImageBitmap(bitmap);
                break;
            }

            case GALLERY_RESULT:{
                // A cancelled pick delivers no data, so the previous bitmap is kept.
                if (data == null) {
                    break;
                }
                Uri uri = data.getData();

                path = uri.toString();
                Log.d("URI:", path);

                try {
                    // Decodes the whole picked image. If decoding throws, bitmap keeps its earlier
                    // value and the preview shows that instead.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                image.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Appends the tag with a leading '#', so "#food" plus "trip" gives "#food#trip", which confirm
     * splits back into separate tags.
     */
    @Override
    public void onTagSelected(String data) {
        tagsEditText.setText(tagsEditText.getText().toString() + '#' + data);
        Log.d("TAGS", data);
    }

    /**
     * Posts the saved operation to the server as a form. It returns the reply text only when the
     * JSON reply has success equal to 1, and returns null otherwise so onPostExecute can warn the
     * user.
     */
    private class AddGainTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {


                DefaultHttpClient hc=new DefaultHttpClient();
                ResponseHandler <String> res=new BasicResponseHandler();
                HttpPost postMethod=new HttpPost(params[0]);
                // Ten form fields follow; the list is sized to hold them.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);



                // These reads use activity fields set on confirm before execute was called, so
                // they reflect the operation just stored.
                nameValuePairs.add(new BasicNameValuePair("category", category));
                nameValuePairs.add(new BasicNameValuePair("comment", comment));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("is_planning", "0"));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("date", date));
                nameValuePairs.add(new BasicNameValuePair("type", "1"));
                nameValuePairs.add(new BasicNameValuePair("scorename", scoreName));
                nameValuePairs.add(new BasicNameValuePair("main_category", Integer.toString(categoryId)));
                // Tags are sent as the raw '#'-joined text from the field, not split as they are
                // for the local database.
                nameValuePairs.add(new BasicNameValuePair("tags", tags));

                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // Any reply that isn't a 2xx status makes BasicResponseHandler throw, so response
                // stays null in that case.
                String response = null;
                try {
                    response = hc.execute(postMethod, res);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Log.d("RESPONSE",response.toString());


                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Starts at 0, so a reply without a readable success field counts as a failure.
                int success = 0;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("JSON_RESPONSE", Integer.toString(success));
                // Only a confirmed success moves the last sync time; apply writes it in the
                // background without blocking this thread.
                if (success == 1) {
                    SharedPreferences.Editor editor = settings.edit();
                    String synchDate = getDate();
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    editor.apply();
                    return response;
                }


            }
            catch(Exception e){
                // Any failure in the request or the parsing ends up returning null, which triggers
                // the sync error toast.
                System.out.println("Exp=" + e);
            }
            return null;
        }

        /**
         * Runs on the main thread after the upload finishes, which is why it can show a toast.
         */
        @Override
        protected void onPostExecute(String result) {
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
}
