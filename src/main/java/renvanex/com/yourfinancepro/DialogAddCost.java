/*
 * Records one expense. The user enters a sum, comment and tags, picks an account, a main category
 * and a subcategory, and may attach a camera or gallery picture. The spinner listeners keep
 * categoryId, catArray and category in step, so the saved category is the chosen subcategory name,
 * or the main category name when there is no subcategory. Saving from the menu writes the picture,
 * then stores the operation, the account and category totals and the tags through DBConnection. It
 * raises a notification when the category total passes its limit, then posts the record's fields
 * to a server on an AsyncTask and returns to MainActivity. The task reads this activity's fields,
 * so they are all set before it starts, and a reply with success 1 stores the sync time in shared
 * preferences.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.MenuInflater;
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

import com.google.android.gms.common.api.GoogleApiClient;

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
 * Implements OnClickListener for the photo, gallery and tag-search buttons, and
 * FragmentTags.OnTagSelectedListener so the tags dialog can hand a chosen tag back through
 * onTagSelected.
 */
public class DialogAddCost extends AppCompatActivity implements View.OnClickListener ,FragmentTags.OnTagSelectedListener{
    /**
     * Name of the private preferences file opened in onCreate; AddCostTask writes the
     * LAST_SYNCH_TIME key into it after a successful post.
     */
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    public static final String LAST_SYNCH_TIME = "lastsynch";

    private EditText addSumCostEditText;
    private EditText addCostCommentEditText;
    private EditText tagsEditText;

    private TextView addCostTextLabel;
    private TextView addCostCategoryLabel;
    private TextView addCostSubcategoryLabel;

    private ImageButton photo;
    private ImageButton gallery;
    private ImageButton tagSearch;

    private Spinner spinner;
    private Spinner spinner_category;
    private Spinner spinner_subcategory;
    private Context context;
    private Bitmap bitmap;

    private DBConnection db;
    private SharedPreferences settings;
    private Uri outputUri;
    private ImageView image;

    /**
     * Holds the array behind spinner_subcategory once a category is chosen, so the subcategory
     * listener can turn a position back into a name. In onCreate it briefly holds the main
     * category names instead.
     */
    private String[] catArray;
    private String comment;
    /**
     * Name stored with the operation, sent as the server's category and shown in the limit
     * notification: the chosen subcategory, or the main category name when the list has only
     * no_subcat.
     */
    private String category;
    private String tags;
    /**
     * Picture location saved with the operation: a file URI of a written PNG, a content URI from
     * the gallery, or "" with no picture.
     */
    private String path;
    private String mainCategory;
    private String scoreName;

    /**
     * One-based id of the chosen main category, equal to the spinner position plus one. It keys
     * the category totals and limits, and it is posted as main_category.
     */
    private int categoryId;

    /**
     * Sum parsed at save time and reused by the task, so the database row and the server post
     * carry the same number.
     */
    private double sum;
    private ArrayAdapter<String> adapter;
    /**
     * Account names for the login extra, shown in the first spinner; the selected text becomes
     * scoreName.
     */
    private ArrayList<String> records;
    private ArrayList<String> categories;
    private FragmentManager fragmentManager;

    private String date;
    private GoogleApiClient client;
   private ArrayList<String> subcategories;

    /**
     * Request codes of the camera and gallery pictures, passed to startActivityForResult in onClick.
     */
    private final int CAMERA_RESULT = 0 ;
    private final int GALLERY_RESULT = 1;

    public DialogAddCost() { }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setHomeButtonEnabled(true);
       getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);

        db = FinanceApplication.getInstance().getDBConnection();
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        context = this;

        setContentView(R.layout.addcost);

      addCostTextLabel = (TextView)findViewById(R.id.addCostTextLabel);
        addCostTextLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        addCostCategoryLabel = (TextView)findViewById(R.id.addCostCategoryLabel);
        addCostCategoryLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        addCostSubcategoryLabel = (TextView)findViewById(R.id.addCostSubCategoryLabel);
        addCostSubcategoryLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

      addSumCostEditText = (EditText) findViewById(R.id.addSumCostEditText);
       addSumCostEditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

       // getDoubleExtra falls back to 0, so the sum is prefilled and locked only when the caller
       // passes a nonzero diff; a diff of 150.5 shows as "150.5".
       if (getIntent().getDoubleExtra("diff", 0) != 0) {
            addSumCostEditText.setText(Double.toString(getIntent().getDoubleExtra("diff", 0)));
            addSumCostEditText.setEnabled(false);
        }


        addCostCommentEditText = (EditText) findViewById(R.id.addCostCommentEditText);

        tagsEditText = (EditText)findViewById(R.id.tagsEditText);
       tagsEditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        photo = (ImageButton)findViewById(R.id.imagePhotoButton);
        photo.setOnClickListener(this);

        gallery = (ImageButton)findViewById(R.id.gallery);
        gallery.setOnClickListener(this);

        image = (ImageView)findViewById(R.id.image);

        tagSearch = (ImageButton)findViewById(R.id.imageTagSearchButton);
        tagSearch.setOnClickListener(this);

        bitmap = null;

        fragmentManager = getSupportFragmentManager();

        // Accounts are loaded for the login passed by the caller; the same extra is used for the
        // operation, tags, totals and the post.
        records = db.getScores(getIntent().getStringExtra("login"));

        // The order of this resource array fixes the ids: the entry at position 0 is id 1,
        // position 1 is id 2, and so on.
        catArray = getResources().getStringArray(R.array.categories);
        categories = new ArrayList<String>(catArray.length);
        for (int i = 0; i < catArray.length; i++) {
            categories.add(catArray[i]);
            Log.d("CATEGORY_NAME", catArray[i]);
        }
        spinner = (Spinner)findViewById(R.id.spinner_gain);
        spinner.setSelection(getIntent().getIntExtra("score", 0));

        spinner_category = (Spinner) findViewById(R.id.spinner_category);
        spinner_subcategory = (Spinner) findViewById(R.id.spinner_cost_subcategory);

        // Initial subcategory list from the database, shown before the category listener first
        // reports a selection and replaces this adapter.
        subcategories = db.getSubcategories(1,2);
        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row,R.id.spinner_text, subcategories);

        spinner_subcategory.setAdapter(adapter);

        setUpList();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // The account name is the key for updateCostField and getLimitSum, and it is posted
               // as scorename.
               scoreName = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the zero-based position into the one-based id, then swaps in that
                // category's subcategory array. Ids 6, 11, 20 and any id above 21 fall to the
                // default single no_subcat entry. Example: position 2 gives id 3 and the
                // outer_food list.
                int pos = position + 1;
                switch (pos) {
                    case 1: { // Транспорт
                        // catArray and the adapter are always set from the same array, because the
                        // subcategory listener indexes catArray with the adapter's position.
                        catArray = getResources().getStringArray(R.array.transport_cat);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, catArray);
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 2: { // Авто
                        catArray = getResources().getStringArray(R.array.auto_cat);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.auto_cat));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 3: { // Питание вне дома
                        catArray = getResources().getStringArray(R.array.outer_food);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.outer_food));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 4: { // Питание дома
                        catArray = getResources().getStringArray(R.array.home_food);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.home_food));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 5: { // Дом
                        catArray = getResources().getStringArray(R.array.home);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.home));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 7: { // Комммунальные услуги
                        catArray = getResources().getStringArray(R.array.communal);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.communal));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 8: { // Аренда квартиры
                        catArray = getResources().getStringArray(R.array.arenda);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.arenda));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 9: { // Образование
                        catArray = getResources().getStringArray(R.array.education);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.education));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 10: { // Домашние животные
                        catArray = getResources().getStringArray(R.array.home_animals);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.home_animals));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 12: { // Путешествия
                        catArray = getResources().getStringArray(R.array.travels);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.travels));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 13: { // Лечение
                        catArray = getResources().getStringArray(R.array.medicine);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.medicine));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 14: { // Налоги
                        catArray = getResources().getStringArray(R.array.tax);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.tax));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 15: { // Одежда
                        catArray = getResources().getStringArray(R.array.clothes);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.clothes));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 16: { // Уход за собой
                        catArray = getResources().getStringArray(R.array.personal_care);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.personal_care));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 17: { // Страховки
                        catArray = getResources().getStringArray(R.array.insurance);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.insurance));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 18: { // Вредные привычки
                        catArray = getResources().getStringArray(R.array.bad_habits);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.bad_habits));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 19: { // Банк
                        catArray = getResources().getStringArray(R.array.bank);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.bank));
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                    case 21: {
                        catArray = getResources().getStringArray(R.array.entertainment);
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, getResources().getStringArray(R.array.entertainment));
                        spinner_subcategory.setAdapter(adapter);
                        break;
                    }
                    default: {
                        // A list holding only no_subcat makes the subcategory listener fall back
                        // to the main category name.
                        catArray = new String[]{getString(R.string.no_subcat)};
                        adapter = new ArrayAdapter<String>(context, R.layout.spinner_row, R.id.spinner_text, new String[]{getString(R.string.no_subcat)});
                        spinner_subcategory.setAdapter(adapter);
                        Log.d("CATEGORY_ID:", Integer.toString(pos));
                        break;
                    }
                }
                // Set for every id, including those without a subcategory list, so totals and
                // limits always use the main category.
                categoryId = pos;
                Log.d("TRUE_POSITION", Integer.toString(categoryId));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                category = catArray[i];
                // Without a subcategory the main category name is used
                if (category.equals(getResources().getString(R.string.no_subcat))) {
                    // categoryId is one-based, hence the minus one: id 6 has only no_subcat and
                    // reads categories.get(5), the sixth main category name.
                    category = categories.get(categoryId - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Attaches the account and main category adapters, preselects the account given by the score
     * extra (0 when absent), and starts the category spinner at its first entry, which is id 1.
     */
    private void setUpList(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row,R.id.spinner_text, records);
        ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, categories);
        spinner.setAdapter(adapter);
        spinner.setSelection(getIntent().getIntExtra("score", 0));
        spinner_category.setAdapter(categoriesAdapter);
        spinner_category.setSelection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // R.menu.hint supplies hint_item, which onOptionsItemSelected treats as the save action.
        inflater.inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked;

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.hint_item) {
            isClicked = true;

            // An empty sum shows the error and keeps the screen open.
            if (addSumCostEditText.getText().length() == 0) {
                addSumCostEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;

            } else {
                // Sets the sum text to black once the sum passes the empty-text check.
                addSumCostEditText.setTextColor(Color.BLACK);

                File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Each save gets a file name of its own, so no picture writes over an earlier one.
                File picture = new File(pictureDir + "/" + UUID.randomUUID() + ".png");
                outputUri = Uri.fromFile(picture);

                // When there is a bitmap from either the camera or the gallery, the stored path
                // becomes this new PNG's URI, replacing any path set in onActivityResult.
                path = outputUri.toString();

                if (bitmap != null) {
                    try {
                        picture.createNewFile();

                        FileOutputStream fos = new FileOutputStream(picture);

                        // PNG is lossless, so the quality value 100 does not change the output. A
                        // false result only shows the error toast: the save goes on and path still
                        // names the file.
                        boolean isWork = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        if (isWork) {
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
                } else {
                    path = "";

                }
                comment = addCostCommentEditText.getText().toString();

                // The length check above only rules out empty text; text that is no number, such as
                // ".", keeps the screen open too.
                try {
                    sum = Double.parseDouble(addSumCostEditText.getText().toString());
                } catch (NumberFormatException e) {
                    addSumCostEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                // Taken once and kept in the field, so the database row and the server post carry
                // the same timestamp.
                date = getDate();

                Log.d("FORMAT_DATE", date);



                // The literal 2 is the same type value that the task posts and that the intent to
                // MainActivity carries.
                db.insertOperation(scoreName, sum, comment, 2, date, category, categoryId, 0, path, getIntent().getStringExtra("login"), "");

                Log.d("CATEGORYYY", category);
                // The text already passed parseDouble above, so the same value reaches the account
                // total and the category total.
                db.updateCostField(scoreName, Double.parseDouble(addSumCostEditText.getText().toString()));
                db.updateTotalSum(categoryId, Double.parseDouble(addSumCostEditText.getText().toString()));

                tags = tagsEditText.getText().toString();

                // StringTokenizer splits on '#' and skips empty pieces, so "#taxi#food" or
                // "taxi##food" stores "#taxi" and "#food", each with the '#' put back.
                if (tagsEditText.getText().length() != 0) {
                    StringTokenizer st = new StringTokenizer(tags, "#");
                    while (st.hasMoreTokens()) {
                        db.addTag('#' + st.nextToken(), getIntent().getStringExtra("login"));
                    }
                }

                double catLimit;

                Log.d("LIMIT_SUM", Double.toString(db.getLimitSum(scoreName)));
                db.getScoreData(getIntent().getStringExtra("login"));
                // The limit check runs after the insert and the total updates. The test is
                // strictly greater, so with a limit of 500 a total of 520 notifies and a total of
                // exactly 500 does not.
                catLimit = db.getCategoryLimitSum(categoryId);
                Log.d("CATEGORY_LIMIT", Double.toString(catLimit));

                if(db.getTotalCostSum(categoryId, getIntent().getStringExtra("login")) > catLimit){
                    MyNotification notification =  new MyNotification(this);
                    notification.sendNotification(category);
                }

                // Started after every field the task reads has been set. The activity finishes
                // right below while the task keeps running.
                new AddCostTask().execute("https://finance-sync.example/insert_operations.php");

            }

        } else {
            isClicked = super.onOptionsItemSelected(item);
        }
        // Every other menu item reaches this point, including the up button. The activity
        // closes and opens MainActivity with the login, email and type 2, and success 1 only
        // when a cost was saved.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        intent.putExtra("login", getIntent().getStringExtra("login"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        intent.putExtra("success", item.getItemId() == R.id.hint_item ? 1 : 0);
        intent.putExtra("type", 2);
        finish();
        startActivity(intent);

        return isClicked;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageTagSearchButton: {

                // The login travels in the fragment arguments, and the chosen tag comes back
                // through onTagSelected.
                FragmentTags fragment = new FragmentTags();
                Bundle bundle = new Bundle();
                bundle.putString("login", getIntent().getStringExtra("login"));
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "tagsDialog");
                break;
            }

            case R.id.imagePhotoButton : {
                // With no EXTRA_OUTPUT, the camera returns only a small bitmap in the result's
                // "data" extra, which onActivityResult reads.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_RESULT);
                break;
            }

            case R.id.gallery : {
                // The result's data URI names the picked image and is handled under
                // GALLERY_RESULT.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLERY_RESULT);
                break;
            }

            default: break;
        }
    }

    /**
     * Writes the camera bitmap as a lossless PNG to a new file in <Pictures> and sets path to its
     * file URI, or sets path to "" when there is no bitmap.
     */
    private void saveImage(){
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File picture = new File(pictureDir + "/" + UUID.randomUUID() + ".png");
        outputUri = Uri.fromFile(picture);

        path = outputUri.toString();

        if (bitmap != null) {
            try {
                picture.createNewFile();

                FileOutputStream fos = new FileOutputStream(picture);

                boolean isWork = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                if (isWork) {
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
        } else {
            path = "";
            Log.d("NO_IMG", path);
        }
    }

    /**
     * Formats the device's current local time as yyyy-MM-dd HH:mm:ss on a 24-hour clock. It is
     * used both for the operation date and for the last sync time.
     */
    private  String getDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        return df.format(date);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case CAMERA_RESULT: {
                // A cancelled capture leaves bitmap and path as they were; otherwise the thumbnail
                // is shown and written out at once by saveImage.
                if (requestCode == CAMERA_RESULT && resultCode == RESULT_CANCELED) {

                } else {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    image.setImageBitmap(bitmap);

                    saveImage();

                }
                break;
            }

            case GALLERY_RESULT: {
                if (resultCode == RESULT_CANCELED || data == null) {
                    break;
                }
                // This local shadows the outputUri field, so the field keeps whatever value it
                // held before.
                Uri outputUri = data.getData();
                path = outputUri.toString();
                Log.d("URI:", path);

                try {
                    // If loading fails, the exception is only printed and bitmap keeps its earlier
                    // value, which may be null; setImageBitmap then shows that value.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                image.setImageBitmap(bitmap);
                break;
            }

            default: break;
        }
    }

    /**
     * doInBackground runs off the main thread and reads category, comment, sum, date, scoreName,
     * categoryId and tags straight from the activity, so their values at read time are what gets
     * posted.
     */
    private class   AddCostTask extends AsyncTask <String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();

                HttpPost postMethod = new HttpPost(params[0]);
                // Capacity matches the ten form fields added below. is_planning is always "0" and
                // type always "2" on this screen.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);

                nameValuePairs.add(new BasicNameValuePair("category", category));
                nameValuePairs.add(new BasicNameValuePair("comment", comment));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("is_planning", "0"));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("date", date));
                nameValuePairs.add(new BasicNameValuePair("type", "2"));
                nameValuePairs.add(new BasicNameValuePair("scorename", scoreName));
                nameValuePairs.add(new BasicNameValuePair("main_category", Integer.toString(categoryId)));
                nameValuePairs.add(new BasicNameValuePair("tags", tags));

                try {
                    // Sends the pairs as a UTF-8 url-encoded form body.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                String response = null;
                try {
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above; that lands here and leaves response null.
                    response = hc.execute(postMethod, res);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Any exception from here on, including one from a null response or a null json,
                // reaches the outer catch and the method returns null.
                Log.d("RESPONSE", response.toString());

                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // success stays 0 when the reply has no usable "success" field; only 1 moves the
                // sync time.
                int success = 0;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("JSON_RESPONSE", Integer.toString(success));
                if (success == 1) {
                    SharedPreferences.Editor editor = settings.edit();
                    String synchDate = getDate();
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    // apply writes the preferences in the background; the stored value uses the
                    // same format as getDate.
                    editor.apply();
                    return response;
                }
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }
            // The reply comes back only with success 1; null tells onPostExecute of a failure.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No reply with success 1: the record stays on the phone alone, and the user is told.
            if (result == null) {
                // Uses the application context, which outlives this activity, because the activity
                // has already finished by the time the task ends.
                Toast.makeText(getApplicationContext(), R.string.synch_error, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onTagSelected(String data) {
        // Each chosen tag is appended with a leading '#': "food" after "#taxi" gives "#taxi#food",
        // the form the save splits on '#'.
        tagsEditText.setText(tagsEditText.getText().toString() + '#' + data );
        Log.d("TAGS", data);
    }

}
