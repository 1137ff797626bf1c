/*
 * Lets the user type a feedback message and send it by email. onCreate wires the message field and
 * the label, and turns on the up arrow. The options menu comes from R.menu.hint, and choosing its
 * hint_item packs the typed text into an ACTION_SEND intent shown through a chooser. Every menu
 * choice ends in finish(), so the screen closes after up, after sending, or after any other item.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class HintView extends AppCompatActivity {
    private EditText messageEditText;
    private TextView helpReviewLabel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hint_view);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        helpReviewLabel = (TextView)findViewById(R.id.helpReviewLabel);
        helpReviewLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //Меню после нажатия на кнопку с тремя точками
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked;
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break here, so control falls through to the check below; up is not
                // hint_item, so it also reaches the super call.
                finish();
        }
        if (item.getItemId() == R.id.hint_item) {
            isClicked = true;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The intent carries the recipient as an array under EXTRA_EMAIL, a fixed subject, and
            // the message as the body.
            sharingIntent.setType("plain/text");
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
            // The message is read from the field at the moment the item is chosen, not when the
            // screen opened.
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageEditText.getText().toString());
            startActivity(Intent.createChooser(sharingIntent, "Send email"));
            // The thank-you toast appears as soon as the chooser opens, before the user picks a
            // mail app or sends anything.
            Toast.makeText(this,"Спасибо за отзыв!", Toast.LENGTH_LONG).show();

        }
        else{
            //Если мы не попали в обработчик onOptionsItemSelected, значит вызовем реализацию по умолчанию
            isClicked = super.onOptionsItemSelected(item);
        }
        // Runs for every item, so this screen closes even after the system handles an unrelated
        // menu item.
        finish();
        return isClicked;
    }
}
