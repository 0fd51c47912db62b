/*
 * Walks up the parentFragment links until a fragment has no parent, and returns that outermost
 * fragment.
 */
package app.util

import androidx.fragment.app.Fragment

/**
 * The outermost fragment of a nested chain: this fragment when it has no parent fragment.
 */
fun Fragment.requireRootFragment(): Fragment {
    var root = this
    while (root.parentFragment != null) {
        root = root.requireParentFragment()
    }
    return root
}
