package feedback

import androidx.fragment.app.Fragment

/**
 * Shows the error for the fragment; a null error shows nothing.
 */
fun showError(fragment: Fragment, error: Message2?) =
    InfoPresenter.presentMessageForFragment(fragment, error, null)
