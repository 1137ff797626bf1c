/*
 * Reads the accounts for the "login" argument from the shared DBConnection and shows one text row
 * per account. A tap starts ViewScoreActivity with the login, the email and the tapped row index.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import renvanex.com.yourfinancepro.model.Score;

import java.util.ArrayList;

/**
 * Lists the accounts of the "login" user with their balances; a tap opens the account.
 */
public class FragmentScore extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_score, container, false);
        DBConnection db = FinanceApplication.getInstance().getDBConnection();
        ArrayList<String> records = new ArrayList<String>();
        for (Score score : db.getScoreData(getArguments().getString("login"))) {
            // Row text is the name, two spaces, the diff value and the currency code. For example,
            // an account named Card with diff 500.0 in RUB shows as "Card  500.0 RUB".
            records.add(score.getName() + "  " + score.getDiff() + " " + score.getCurrency());
        }
        ListView scoreListView = (ListView) root.findViewById(R.id.scoreListView);
        scoreListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, R.id.spinner_text, records));
        scoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ViewScoreActivity.class);
                intent.putExtra("login", getArguments().getString("login"));
                intent.putExtra("email", getArguments().getString("email"));
                // Only the row index is sent, not a record id. It picks the right account only
                // while the account screen lists accounts in the same order as getScoreData does
                // here.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        return root;
    }
}
