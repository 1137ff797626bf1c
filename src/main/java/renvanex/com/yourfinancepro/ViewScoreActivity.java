/*
 * Shows one account's name together with its gain, cost and balance, each followed by the
 * account's currency. The account is picked by list index from the "position" extra. onCreate
 * binds and styles the views, then fillData loads all account rows for the login and updateData
 * reads the row at that index, so fillData must run first. The floating button opens
 * ViewScoreEditActivity and passes the index under the key "score", not "position".
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Score;

import java.util.ArrayList;

public class ViewScoreActivity extends AppCompatActivity {
    private ArrayList<Score> data; // содержит данные по счету (остаток, приход, расход)

    private TextView nameTextLabel; // метка для имени
    private TextView nameTextView; // название счета
    private TextView scoreViewGain; // поле со значением прихода
    private TextView scoreViewCost; // поле со значением расхода
    private TextView scoreViewBalance; // поле с разницей между приходом и расходом
    private TextView scoreViewGainLabel; // метка прихода
    private TextView scoreViewCostLabel; // метка расхода
    private TextView scoreViewBalanceLabel; // метка разницы (приход - расход)
    private FloatingActionButton fab; // кнопка для изменения данных счета

    private int position; // позиция в списке

    /**
     * Kept so the anonymous click listener can build its Intent, because inside the listener this
     * refers to the listener.
     */
    private Context context;

    private DBConnection db;
    private String login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoreview_main);

        db = FinanceApplication.getInstance().getDBConnection();
        context = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Defaults to 0, the first account, when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        android.util.Log.d("POSITION", Integer.toString(position));

        // The login is the key fillData passes to getScoreData.
        login = getIntent().getStringExtra("login");
        android.util.Log.d("MY_LOGIN", login);

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        // Each of the eight text views gets Roboto-Light, loaded from assets by a separate
        // createFromAsset call.
        nameTextView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        scoreViewGain = (TextView) findViewById(R.id.scoreViewGain);
        scoreViewGain.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        scoreViewCost = (TextView) findViewById(R.id.scoreViewCost);
        scoreViewCost.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));

        nameTextLabel = (TextView) findViewById(R.id.nameTextLabel);
        nameTextLabel.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        scoreViewGainLabel = (TextView) findViewById(R.id.scoreViewGainLabel);
        scoreViewGainLabel.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        scoreViewCostLabel = (TextView) findViewById(R.id.scoreViewCostLabel);
        scoreViewCostLabel.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));

        scoreViewBalanceLabel = (TextView) findViewById(R.id.scoreViewBalanceLabel);
        scoreViewBalanceLabel.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));
        scoreViewBalance = (TextView) findViewById(R.id.scoreViewBalance);
        scoreViewBalance.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf"));

        fab = (FloatingActionButton) findViewById(R.id.fabEdit);
        fab.setVisibility(View.VISIBLE);
        fab.setBottom(15);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewScoreEditActivity.class);
                intent.putExtra("login", getIntent().getStringExtra("login"));
                intent.putExtra("email", getIntent().getStringExtra("email"));
                // The edit screen receives the index under "score", so it must read that key and
                // look it up in the same list order.
                intent.putExtra("score", position);
                startActivity(intent);
            }
        });

        // updateData reads data, so it has to be loaded before the views are filled.
        fillData();
        updateData(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked = false;

        // Home calls finish but does not return; since its ID differs from fragment_edit_item, the
        // superclass also receives it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // This item is reported as handled but triggers no action here.
        if (item.getItemId() == R.id.fragment_edit_item) {
            isClicked = true;
        } else {
            isClicked = super.onOptionsItemSelected(item);
        }

        return isClicked;
    }

    // метод для заполнения данных по счету
    private void fillData() {
        // Replaces the whole list with a fresh read for the login on each call.
        data = db.getScoreData(login);
    }

    // метод для обновления данных по счету
    private void updateData(int position) {
        // Every line reads the row at the same index; an index outside the list throws
        // IndexOutOfBoundsException before any text is set.
        nameTextView.setText(data.get(position).getName());
        // Each amount is joined to the row's currency with one space, giving the amount, then a
        // space, then the currency code.
        scoreViewGain.setText(data.get(position).getGain() + " " + data.get(position).getCurrency());
        scoreViewCost.setText(data.get(position).getCost() + " " + data.get(position).getCurrency());
        scoreViewBalance.setText(data.get(position).getDiff() + " " + data.get(position).getCurrency());
    }
}
