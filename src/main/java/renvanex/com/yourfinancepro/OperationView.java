/*
 * Shows one income or expense operation of a score in detail. The caller passes login, scorename,
 * type and position as extras. onCreate loads the income list when type is 1 and the expense list
 * otherwise, takes the entry at position, and fills in the score name, category, sum, comment and
 * an optional image. The edit button forwards the same extras to OperationViewEditActivity, so the
 * editor receives the same type, score and index.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;

import java.util.ArrayList;

public class OperationView extends AppCompatActivity {
    private TextView scoreName;
    private DBConnection db;
    private ArrayList<Operation> operations;
    private int position;
    private int type;
    private TextView categoryName;
    private TextView sumView;
    private ImageView imageView;
    private TextView opViewComment;
    private FloatingActionButton fab;
    private TextView opViewNameLabel;
    private TextView opViewCategoryLabel;
    private TextView opViewSumLabel;
    private TextView opViewCommentLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operationview_main);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Missing extras default to 0, which selects the first operation and, through the check
        // below, the expense list.
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        db = FinanceApplication.getInstance().getDBConnection();
        // 1 - доход, иначе расход
        if (type == 1) {
            operations = db.getGain(getIntent().getStringExtra("login"), getIntent().getStringExtra("scorename"));
        } else {
            operations = db.getCost(getIntent().getStringExtra("login"), getIntent().getStringExtra("scorename"));
        }
        Log.d("POSITION:", Integer.toString(position));
        Log.d("SIZE:", Integer.toString(operations.size()));
        scoreName = (TextView) findViewById(R.id.scoreName);
        scoreName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        categoryName = (TextView) findViewById(R.id.categoryName);
        categoryName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        sumView = (TextView) findViewById(R.id.sumView);
        sumView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        opViewComment = (TextView) findViewById(R.id.opViewComment);
        opViewComment.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        imageView = (ImageView) findViewById(R.id.imageView);
        opViewNameLabel = (TextView) findViewById(R.id.opViewNameLabel);
        opViewNameLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        opViewCategoryLabel = (TextView) findViewById(R.id.opViewCategoryLabel);
        opViewCategoryLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        opViewSumLabel = (TextView) findViewById(R.id.opViewSumLabel);
        opViewSumLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        opViewCommentLabel = (TextView) findViewById(R.id.opViewCommentLabel);
        opViewCommentLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        Log.d("OPERATION_TYPE", Integer.toString(type));
        // position must be below operations.size(); an empty list or an out-of-range position
        // throws IndexOutOfBoundsException here.
        Operation operation = operations.get(position);
        scoreName.setText(operation.getScoreName());
        categoryName.setText(operation.getCategory());
        // The sum is shown through Double.toString, so 250.5 appears as "250.5".
        sumView.setText(Double.toString(operation.getSum()));
        opViewComment.setText(operation.getComment());

        // An empty link means the operation has no image. getLink must not return null, or equals
        // throws. A non-empty link is parsed as a URI and loaded into the image view.
        if (!operation.getLink().equals("")) {
            imageView.setImageURI(Uri.parse(operation.getLink()));
        }

        fab = (FloatingActionButton) findViewById(R.id.fabEdit);
        fab.setVisibility(View.VISIBLE);
        fab.setBottom(15);
        fab.setCropToPadding(true);
        // The listener reads getIntent() at click time and forwards login, email and scorename
        // unchanged, with type and position as ints, matching what onCreate read with getIntExtra.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OperationViewEditActivity.class);
                intent.putExtra("login", getIntent().getStringExtra("login"));
                intent.putExtra("email", getIntent().getStringExtra("email"));
                intent.putExtra("type", type);
                intent.putExtra("scorename", getIntent().getStringExtra("scorename"));
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked;
        if (item.getItemId() == android.R.id.home) {
            isClicked = true;
            finish();

        } else {
            isClicked = super.onOptionsItemSelected(item);
        }
        // finish() runs for every item, including up, which has already called it above.
        finish();
        return isClicked;
    }

}
