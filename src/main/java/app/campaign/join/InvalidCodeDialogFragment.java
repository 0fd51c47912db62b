package app.campaign.join;

import app.campaign.api.InfoDialogFragment;

import com.cytevo.android.sauce.R;

/**
 * Info dialog presented when campaign code is invalid.
 */
public class InvalidCodeDialogFragment extends InfoDialogFragment {

    /**
     * The returned dialog is a plain InfoDialogFragment with the invalid-code texts.
     */
    public static InfoDialogFragment newInstance(){
       return InfoDialogFragment.newInstance(R.string.invalid_code_title, R.string.invalid_code_message, R.string.ok);
    }
}
