/*
 * Dialog that lists the login's tags from the database; tapping one passes that tag to the host
 * activity and closes the dialog. The host must implement OnTagSelectedListener, which onAttach
 * checks. onAttach runs before onCreateDialog, so mListener is set by the time a tag can be
 * tapped.
 */
package renvanex.com.yourfinancepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentTags extends DialogFragment {

    private ArrayList<String> tags;
    private DBConnection db;
    private ListView tagsListView;
    private TextView noTagsTextView;
    private OnTagSelectedListener mListener;

    /**
     * Callback the host activity implements to receive the tapped tag string.
     */
    public interface OnTagSelectedListener {
        void onTagSelected(String tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        db = FinanceApplication.getInstance().getDBConnection();

        tags = db.getAllTags(getArguments().getString("login"));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View form = inflater.inflate(R.layout.tags, null);

        noTagsTextView = (TextView) form.findViewById(R.id.noTagsTextView);
        noTagsTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf"));

        // With no tags the list stays empty and this text view shows the no_tags message instead.
        if(tags.size() == 0){
            noTagsTextView.setText(getString(R.string.no_tags));
        }

        tagsListView = (ListView) form.findViewById(R.id.tagListView);
        tagsListView.setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, tags));

        tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes tags directly because the adapter is built on that same
                // list.
                mListener.onTagSelected(tags.get(position));
                dismiss();
            }
        });

        builder.setView(form);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface is rethrown with a message naming the activity, so the
            // failure happens at attach time.
            mListener = (OnTagSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTagSelectedListener");
        }
    }

}
