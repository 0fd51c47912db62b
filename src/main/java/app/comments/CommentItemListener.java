/*
 * Callback contract that receives one comment item at a time.
 */
package app.comments;

import com.cytevo.android.sauce.social.CommentItem;

public interface CommentItemListener {
    void onCommentItem(CommentItem comment);
}
