/*
 * Entry screen with two buttons. It routes the user to sign-in or registration, and the activity
 * handles both clicks itself.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class FinanceActivity extends AppCompatActivity implements View.OnClickListener{

    private Button signButton;
    private Button regButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance);
        signButton = (Button) findViewById(R.id.signButton);
        signButton.setOnClickListener(this);
        regButton = (Button) findViewById(R.id.regButton);
        regButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signButton:
                // Sign-in finishes this screen, so Back from the login screen does not come back
                // here. Registration leaves it on the stack to return to.
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
                break;

            case R.id.regButton:
                Intent regIntent = new Intent(this, RegisterActivity.class);
                startActivity(regIntent);
                break;
        }
    }
}
