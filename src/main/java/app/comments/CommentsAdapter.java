/*
 * Feeds a RecyclerView with a comment list, optionally preceded by a single header comment that
 * takes position 0. getItemViewType picks header, movie-owner or other comment, and
 * onCreateViewHolder builds the matching holder subclass; getCommentAt shifts positions past the
 * header. Every holder shares Base.bind, which decodes the message, makes links clickable, builds
 * the name and relative date line and sets the avatar's user id. setComments swaps the list and
 * refreshes every row.
 */
package app.comments;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.profile.AvatarImageView;
import com.cytevo.android.sauce.social.CommentItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.core2.NoOps;
import app.core2.Base64Utils;
import app.prefs.AppPreferences;
import logging.Logger2;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import ui.dialog.DialogListener;

public final class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   @NotNull
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   /**
    * Used for the owner abbreviation, the date format string and link formatting during bind.
    */
   private final Context context;
   @NotNull
   private final String movieOwnerId;
   @Nullable
   private final CommentItem headerComment;
   private final String tag = "CommentsAdapter";
   /**
    * Starts empty and is replaced wholesale by setComments; positions after the header index into
    * it.
    */
   private List<CommentItem> comments = new ArrayList<>();
   private DialogListener listener;
   /**
    * Read once from preferences at construction and compared with each comment's user id to choose
    * the owner abbreviation.
    */
   private final String currentUserId;

   public CommentsAdapter(@NotNull Context context, @NotNull String movieOwnerId, @Nullable CommentItem headerComment) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(movieOwnerId, "movieOwnerId");
      this.context = context;
      this.movieOwnerId = movieOwnerId;
      this.headerComment = headerComment;
      this.currentUserId = new AppPreferences(context).getUsersId();
   }

   /**
    * Subtracts the header slot. With a header, adapter position 3 maps to comments index 2;
    * without one, positions map directly.
    */
   private final CommentItem getCommentAt(int i) {
      return this.comments.get(i - this.getHeaderCount());
   }

   public final int getHeaderCount() {
      return this.headerComment == null ? 0 : 1;
   }

   private final boolean isMovieOwnerComment(CommentItem comment) {
      return Intrinsics.areEqual(comment.getUserId(), this.movieOwnerId);
   }

   private final boolean isOwnComment(CommentItem comment) {
      return Intrinsics.areEqual(comment.getUserId(), this.currentUserId);
   }

   /**
    * Keeps the caller's list by reference and rebinds every row; items are not diffed.
    */
   public final void setComments(@NotNull List<CommentItem> commentsList) {
      Intrinsics.checkNotNullParameter(commentsList, "commentsList");
      NoOps.doNothing();
      this.comments = commentsList;
      this.notifyDataSetChanged();
   }

   public final void setListener(@Nullable DialogListener l) {
      this.listener = l;
   }

   // 0: header comment, 1: comment by the movie owner, 2: any other comment
   @Override
   public int getItemViewType(int position) {
      if (position == 0 && this.getHeaderCount() > 0) {
         return 0;
      } else {
         // Only reached for comment rows, so getCommentAt never receives the header position.
         return this.isMovieOwnerComment(this.getCommentAt(position)) ? 1 : 2;
      }
   }

   @NotNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // Type 0 gets the header holder, 1 the movie-owner holder and 2 the plain holder. Any other
      // value throws, so a new type needs a case here and in getItemViewType.
      switch(viewType) {
      case 0:
         return (Base)this.createHeaderViewHolder(parent);
      case 1:
         return (Base)this.createOwnCommentViewHolder(parent);
      case 2:
         return (Base)this.createCommentViewHolder(parent);
      default:
         throw (new IllegalArgumentException("Unknown viewType " + viewType));
      }
   }

   @Override
   public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Logger2.i(this.tag, "onBindViewHolder: position=" + position);
      // Dispatch is by holder class, not position; all three share Base.bind and differ only in
      // the layout they were inflated from.
      if (holder instanceof Header) {
         // A Header holder is only created for type 0, which requires a non-null header comment,
         // so this check holds on that path.
         Intrinsics.checkNotNull(this.headerComment);
         ((Header)holder).bind(this.headerComment);
      } else if (holder instanceof OwnComment) {
         ((OwnComment)holder).bind(this.getCommentAt(position));
      } else if (holder instanceof Comment) {
         ((Comment)holder).bind(this.getCommentAt(position));
      }

   }

   @Override
   public int getItemCount() {
      // Example: a header and four comments give five rows, with rows 1 to 4 mapped to comments 0
      // to 3.
      return this.getHeaderCount() + this.comments.size();
   }

   @NotNull
   public final String getDisplayName(@NotNull CommentItem comment) {
      Intrinsics.checkNotNullParameter(comment, "comment");
      Logger2.i(this.tag, "displayName");
      String displayName;
      // Comments by the current user show the owner_abbreviation string instead of a name;
      // everyone else gets first and last name.
      if (this.isOwnComment(comment)) {
         displayName = this.context.getString(R.string.owner_abbreviation);
         Intrinsics.checkNotNullExpressionValue(displayName, "{\n            context.ge…r_abbreviation)\n        }");
      } else {
         // Trimming drops the joining space when one part is empty, so first name Ann with an
         // empty last name shows as Ann.
         displayName = StringsKt.trim(comment.getFirstName() + " " + comment.getLastName()).toString();
      }

      return displayName;
   }

   private final Header createHeaderViewHolder(ViewGroup parent) {
      // Header rows use the same layout as movie-owner comments.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_comment_item_owner, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new Header(view);
   }

   private final OwnComment createOwnCommentViewHolder(ViewGroup parent) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_comment_item_owner, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new OwnComment(view);
   }

   private final Comment createCommentViewHolder(ViewGroup parent) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_comment_item, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new Comment(view);
   }

   public final class Comment extends Base {
      public Comment(@NotNull View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
      }
   }

   public final class Header extends Base {
      public Header(@NotNull View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
      }
   }

   public final class OwnComment extends Base {
      public OwnComment(@NotNull View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
      }
   }

   public class Base extends RecyclerView.ViewHolder {
      private final TextView commentText;
      private final TextView nameDate;
      @NotNull
      private final AvatarImageView profilePic;

      public Base(@NotNull View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
         // Each lookup is checked and throws if the inflated layout lacks the id, so both comment
         // layouts must contain these three views.
         View textView = view.findViewById(R.id.player_comment_text);
         Intrinsics.checkNotNullExpressionValue(textView, "view.findViewById(R.id.player_comment_text)");
         this.commentText = (TextView)textView;
         View nameDateView = view.findViewById(R.id.player_comment_name_date);
         Intrinsics.checkNotNullExpressionValue(nameDateView, "view.findViewById(R.id.player_comment_name_date)");
         this.nameDate = (TextView)nameDateView;
         View picView = view.findViewById(R.id.player_comment_profile_pic);
         Intrinsics.checkNotNullExpressionValue(picView, "view.findViewById(R.id.player_comment_profile_pic)");
         this.profilePic = (AvatarImageView)picView;
      }

      // Spaces become non-breaking spaces so the relative time stays on one line.
      private final String formatRelativeDate(Date date) {
         // The local offset for that instant is added before formatting. For a zone at UTC+2 that
         // is 7200000 ms, which moves the time two hours later.
         int offset = TimeZone.getDefault().getOffset(date.getTime());
         return StringsKt.replace(DateUtils.getRelativeTimeSpanString(date.getTime() + offset).toString(), ' ', '\u00a0',
               false);
      }

      public final void bind(@NotNull CommentItem comment) {
         Intrinsics.checkNotNullParameter(comment, "comment");
         // The message arrives URL-safe Base64 encoded and is decoded before any link check.
         String message = Base64Utils.decodeUrlSafe(comment.getMessage());
         LinkFormatter formatter = LinkFormatter.INSTANCE;
         if (formatter.containsLinks(message)) {
            CharSequence linkedText = formatter.toLinkedText(CommentsAdapter.this.context, message);
            this.commentText.setText(linkedText);
            this.commentText.setMovementMethod(LinkMovementMethod.getInstance());
         } else {
            this.commentText.setText(message);
            // Clearing the movement method matters because holders are recycled; a row that last
            // showed links would otherwise keep link handling.
            this.commentText.setMovementMethod(null);
         }

         String dateText;
         if (comment.getDate() != null) {
            Date date = comment.getDate();
            Intrinsics.checkNotNull(date);
            dateText = this.formatRelativeDate(date);
         } else {
            // A missing date still formats, leaving the date part of the name line empty.
            dateText = "";
         }

         this.nameDate.setText(CommentsAdapter.this.context.getString(R.string.comment_name_date_format,
               CommentsAdapter.this.getDisplayName(comment), dateText));
         AvatarImageView avatar = this.profilePic;
         String userId = comment.getUserId();
         // Throws if the comment has no user id; the avatar is keyed by that id.
         Intrinsics.checkNotNull(userId);
         avatar.setUserId(userId);
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
