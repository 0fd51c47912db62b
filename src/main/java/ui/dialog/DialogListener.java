package ui.dialog;

/** Listener a host gives the comments list (CommentsAdapter.setListener). */
public interface DialogListener {
}
