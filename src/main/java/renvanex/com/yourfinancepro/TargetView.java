/*
 * Shows one saved target read-only. The target is picked by its list index, passed as "position"
 * in the launching intent together with login and email. onCreate loads the user's targets from
 * the shared DBConnection, takes the one at that index and fills the name, sum and comment fields.
 * The floating button forwards login, email and the same index to TargetViewEdit, which reloads
 * the list and indexes it the same way, so both screens depend on getTargets returning targets in
 * the same order.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Target;

import java.util.ArrayList;

public class TargetView extends AppCompatActivity {
    private TextView targetViewNameLabel; // метка поля "Название цели"
    private TextView targetViewSumLabel; // метка поля "Сумма цели"
    private TextView targetViewCommentLabel; // метка поля "Комментарий"
    private TextView targetName; // поле значения названия цели
    private TextView sumView; // поле значения суммы цели
    private TextView commentView; // поле значения комментария
    private FloatingActionButton fab; // кнопка для изменения данных цели
    private int position;
    private int type;
    private ArrayList<Target> targets;
    private String login;
    private String email;
    private DBConnection db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.targetview_main);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the extra is absent the index defaults to 0, so the first target in the list is
        // shown.
        position = getIntent().getIntExtra("position", 0);
        login = getIntent().getStringExtra("login");
        email = getIntent().getStringExtra("email");

        android.util.Log.d("POSITION:", Integer.toString(position));
        // The connection comes from the application singleton, so this screen and the edit screen
        // work on the same database object.
        db = FinanceApplication.getInstance().getDBConnection();

        targetViewNameLabel = (TextView) findViewById(R.id.targetViewNameLabel);
        // Each of the six text views gets the Roboto-Light font, loaded from the app's assets by a
        // separate createFromAsset call.
        targetViewNameLabel.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        targetViewSumLabel = (TextView) findViewById(R.id.targetViewSumLabel);
        targetViewSumLabel.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        targetViewCommentLabel = (TextView) findViewById(R.id.targetViewCommentLabel);
        targetViewCommentLabel.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));

        targetName = (TextView) findViewById(R.id.targetViewName);
        targetName.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        sumView = (TextView) findViewById(R.id.targetViewSum);
        sumView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        commentView = (TextView) findViewById(R.id.targetViewComment);
        commentView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));

        fab = (FloatingActionButton) findViewById(R.id.fabEdit);
        fab.setVisibility(View.VISIBLE);
        fab.setBottom(15);
        // The listener reads login and email from this activity's intent again rather than from
        // the fields; both hold the same extras.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TargetViewEdit.class);
                intent.putExtra("login", getIntent().getStringExtra("login"));
                intent.putExtra("email", getIntent().getStringExtra("email"));
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        android.util.Log.d("OPERATION_TYPE", Integer.toString(type));

        // The target is looked up by list index, not by ID, so position must lie between 0 and the
        // list size minus one, or get throws IndexOutOfBoundsException.
        targets = db.getTargets(login);
        Target t = targets.get(position);
        targetName.setText(t.getName());

        // Double.toString always shows a decimal part, so a sum of 1500 is displayed as "1500.0".
        sumView.setText(Double.toString(t.getSum()));
        commentView.setText(t.getComment());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows only the up arrow that onCreate enabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked = false;

        // The up arrow arrives as android.R.id.home and finish returns to the previous screen; all
        // other items are passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            isClicked = true;
            finish();
        } else {
            isClicked = super.onOptionsItemSelected(item);
        }

        return isClicked;
    }
}
