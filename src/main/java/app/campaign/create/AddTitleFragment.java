/*
 * Collects a campaign title from a text field and reports it to the hosting activity, which must
 * implement AddTitleListener. The title starts from the fragment arguments and is updated on each
 * keystroke. Each change is sent to the listener and invalidates the options menu, so
 * onPrepareOptionsMenu enables the next action only while the title is non-empty. Pressing next,
 * through the menu or through the item's action view, calls the listener's onNextPressed. On
 * resume the fragment sets the action bar title and turns off the listener's navigation.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cytevo.android.sauce.R;

import app.core2.CommonUtils;

import logging.Logger2;

public class AddTitleFragment extends Fragment {

    private static final String TAG = "AddTitleFragment";

    /**
     * Bundle key under which newInstance stores the starting title and onCreate reads it back.
     */
    private static final String TITLE = "title";

    public static AddTitleFragment newInstance(String title) {
        AddTitleFragment fragment = new AddTitleFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach from the host context; it receives title changes and next presses.
     */
    AddTitleListener listener;

    /**
     * Current title text; it starts empty and is replaced by the argument in onCreate and by each
     * edit.
     */
    private String title = "";

    public AddTitleFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.info(TAG, "onAttach");

        try {
            // The cast fails, and attaching throws, when the host does not implement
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
        Logger2.info(TAG, "onCreate");

        Bundle args = getArguments();
        // A null title passed to newInstance is still stored under the key, so title becomes null
        // here; onPrepareOptionsMenu treats that like an empty title.
        if (args != null && args.containsKey(TITLE)) {
            title = args.getString(TITLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Returns early when the menu already has a next item, so a repeated call neither inflates
        // a second copy nor attaches another click listener.
        if (menu.findItem(R.id.next) != null) {
            return;
        }

        inflater.inflate(R.menu.create_campaign_next_menu, menu);

        MenuItem item = menu.findItem(R.id.next);
        // Taps on an item's action view do not reach onOptionsItemSelected on their own, so they
        // are forwarded there.
        item.getActionView().setOnClickListener(v -> this.onNextMenuClicked(item, v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.add_title_fragment, container, false);

        EditText editText = view.findViewById(R.id.edit_text);
        // Caps input at 250 characters.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(250)});
        editText.setText(title);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit updates the title, tells the listener and invalidates the menu, which
                // reruns onPrepareOptionsMenu; for example, deleting the last character disables
                // next.
                title = charSequence.toString();
                if (listener != null) {
                    listener.onTitleChanged(TAG, title);
                }

                //Update actionbar
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        CommonUtils.showKeyboard(editText);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.next) {
            Logger2.info(TAG, "onOptionsItemSelected: next");
            if (listener != null) {
                listener.onNextPressed(TAG);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Next is enabled only for a non-empty title: "" or null disables it, while "A" enables
        // it.
        boolean enabled = !TextUtils.isEmpty(title);
        Logger2.info(TAG, "onPrepareOptionsMenu: " + enabled);
        menu.findItem(R.id.next).getActionView().setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.add_a_title);
        }

        // Turns off the host's navigation while this step is shown.
        listener.setNavigationEnabled(false);
    }

    private void onNextMenuClicked(MenuItem item, View view) {

        onOptionsItemSelected(item);
    }
}
