/*
 * Collects a free-text description of up to 250 characters as one step of a create flow, reports
 * each edit to the hosting activity, and enables a Next action only while the text is non-empty.
 * The hosting activity must implement AddTitleListener: onAttach casts it, and onCreate seeds the
 * text from the "description" argument. Each keystroke stores the text, forwards it through
 * onTitleChanged and invalidates the options menu, so onPrepareOptionsMenu re-evaluates whether
 * Next is enabled. Tapping Next goes through onOptionsItemSelected to listener.onNextPressed.
 */
package app.campaign.create;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;

import app.core2.CommonUtils;

import logging.Logger2;

public class AddDescriptionFragment extends Fragment {

    /**
     * Current text, kept in step with the input by the text watcher and read by
     * onPrepareOptionsMenu to decide whether Next is enabled.
     */
    private String description = "";

    AddTitleListener listener;

    EditText descriptionInput;
    TextView subMessageView;

    /**
     * The Next item uses a custom action view, and clicks on an action view do not reach
     * onOptionsItemSelected by themselves, so this forwards them there.
     */
    private void onNextMenuItemClicked(MenuItem item, View v) {
        onOptionsItemSelected(item);
    }

    /**
     * Passes the initial text through the arguments bundle, which onCreate reads back under the
     * same "description" key.
     */
    public static AddDescriptionFragment newInstance(String description) {
        AddDescriptionFragment fragment = new AddDescriptionFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.i("AddDescriptionFragment", "onAttach");

        try {
            // Fails fast with a ClassCastException when the host activity does not implement
            // AddTitleListener.
            listener = (AddTitleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CreatePageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.i("AddDescriptionFragment", "onCreate");

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("description")) {
            // A null passed to newInstance comes back as null here, and TextUtils.isEmpty treats
            // it as empty, so Next stays disabled.
            description = arguments.getString("description");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Returns early if a Next item is already in the menu, so repeated calls never add a
        // duplicate item or a second click listener.
        if (menu.findItem(R.id.next) != null) return;

        inflater.inflate(R.menu.create_campaign_next_menu, menu);

        MenuItem item = menu.findItem(R.id.next);
        item.getActionView().setOnClickListener(v -> {
            onNextMenuItemClicked(item, v);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.i("AddDescriptionFragment", "onCreateView");

        View view = inflater.inflate(R.layout.add_description_fragment, container, false);

        descriptionInput = view.findViewById(R.id.edit_text);
        subMessageView = view.findViewById(R.id.sub_message);

        InputFilter[] filterArray = new InputFilter[1];
        // Caps the input at 250 characters, so longer pasted text is cut to its first 250.
        filterArray[0] = new InputFilter.LengthFilter(250);
        descriptionInput.setFilters(filterArray);
        // The text is set before the watcher is attached, so restoring the initial text does not
        // fire onTitleChanged.
        descriptionInput.setText(description);

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int offset) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                description = s.toString();

                if (listener != null) {
                    listener.onTitleChanged("AddDescriptionFragment", description);
                }
                // Makes the menu prepare again, so Next becomes enabled or disabled as the text
                // turns non-empty or empty.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        CommonUtils.showKeyboard(descriptionInput);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId != R.id.next) {
            return super.onOptionsItemSelected(item);
        }

        Logger2.i("AddDescriptionFragment", "onOptionsItemSelected: next");

        if (listener != null) {
            listener.onNextPressed("AddDescriptionFragment");
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger2.i("AddDescriptionFragment", "onPrepareOptionsMenu: " + !TextUtils.isEmpty(description));
        View actionView = menu.findItem(R.id.next).getActionView();
        // Next is enabled only for non-empty text, so "" or null keeps it disabled.
        actionView.setEnabled(!TextUtils.isEmpty(description));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar appBar = activity.getSupportActionBar();
        if (appBar != null) {
            appBar.setTitle(R.string.add_a_description);
        }

        // Tells the host to disable its navigation while this step is shown.
        listener.setNavigationEnabled(false);
    }
}
