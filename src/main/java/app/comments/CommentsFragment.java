/*
 * Shows the comment list for one playable (a trick or an edit), loading a locally stored JSON copy
 * first and then pages from the server, and lets the user post a comment through an input view
 * found in the host activity. Arguments from the factory set the playable and keyboard flag in
 * onCreate; onCreateView builds the adapter, scroll listener and pull-to-refresh, and onResume
 * fetches page 0 whenever needsRefresh is set. Each load result, cached or remote, ends in
 * handleCommentList, which clears the isFetching guard, hides the spinners and either replaces the
 * list (startIndex 0) or appends to it. The two broadcast receivers and the scroll listener reach
 * back into the fragment's state through the static accessors.
 */
package app.comments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevo.android.common.player.BasePlayable;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.player.Playable;
import com.cytevo.android.sauce.social.CommentInputView;
import com.cytevo.android.sauce.social.CommentItem;

import api2.ApiCallback;
import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiUtils;

import app.core2.Base64Utils;
import app.core2.CommonUtils;
import app.core2.JsonUtils;

import app.permission.AppDirectories;
import app.permission.AppUtils;
import app.permission.DimensionConverter;
import app.permission.EndlessScrollListener;

import app.prefs.AppPreferences;

import app.recyclerview.decoration.EdgeSpacingItemDecoration;

import feedback.InfoPresenter;

import logging.Logger2;

import ui.dialog.DialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentsFragment extends Fragment {
  /**
   * Entry point for creating instances; its newInstance stores the arguments that onCreate reads
   * back.
   */
  public static final CommentsFragmentFactory factory = new CommentsFragmentFactory();
  /**
   * Holds comments newest first, as the server is asked for descending timestamps and a posted
   * comment goes in at index 0; the adapter is handed this same list after each change, and it is
   * saved in onSaveInstanceState.
   */
  private ArrayList<CommentItem> comments = new ArrayList();
  /**
   * Starts true so the first onResume fetches page 0 from the server even after cached comments
   * were shown; the receivers set it again when a refresh arrives while the fragment is not
   * resumed.
   */
  private boolean needsRefresh = true;
  private boolean openKeyboard = true;
  private Playable playable;
  private String userId;
  private CommentsAdapter adapter;
  private SwipeRefreshLayout refreshLayout;
  private EndlessScrollListener scrollListener;
  /**
   * Set in onCreateView when the playable has a non-empty title, which adds a header row;
   * isListEmpty then treats the list as non-empty so the placeholder stays hidden.
   */
  private boolean hasCommentTitle;
  /**
   * Guards fetchComments against overlapping requests; set when a request is sent and cleared only
   * at the start of handleCommentList, which cache loads also pass through.
   */
  private boolean isFetching;
  /**
   * These views are looked up in the host activity in onAttach, not in this fragment's layout, so
   * each may be null and is checked before use.
   */
  private View placeholderView;
  private ProgressBar progressBar;
  private CommentInputView commentInput;
  private CommentItemListener callbacks;

  public CommentsFragment() {
  }

  // Accessors used by the scroll listener and the anonymous callbacks
  public static final CommentItemListener access$getCallbacks$p(CommentsFragment $this) {
    return $this.callbacks;
  }

  public static final String access$getUserId$p(CommentsFragment $this) {
    return $this.userId;
  }

  public static final View access$getPlaceholderView$p(CommentsFragment $this) {
    return $this.placeholderView;
  }

  public static final Playable access$getPlayable$p(CommentsFragment $this) {
    return $this.playable;
  }

  public static final ProgressBar access$getProgressBar$p(CommentsFragment $this) {
    return $this.progressBar;
  }

  public static final void access$setPlayable$p(CommentsFragment $this, Playable newPlayable) {
    $this.playable = newPlayable;
  }

  public static final void access$setNeedsRefresh$p(CommentsFragment $this, boolean needsRefresh) {
    $this.needsRefresh = needsRefresh;
  }

  public static final ArrayList access$getComments$p(CommentsFragment $this) {
    return $this.comments;
  }

  public static final void access$fetchCommentsFrom(CommentsFragment $this, int pageSize, int startIndex) {
    $this.fetchComments(pageSize, startIndex);
  }

  public static final CommentsAdapter access$getAdapter$p(CommentsFragment $this) {
    return $this.adapter;
  }

  public static final void access$onRefresh(CommentsFragment $this) {
    $this.onRefresh();
  }

  public static final void access$updateCommentCount(CommentsFragment $this) {
    $this.updateCommentCount();
  }

  /**
   * Reacts to the player switching media: a different id means the list is stale, so it reloads
   * now if resumed or on the next onResume; with the same id only the stored playable object is
   * replaced, so updated fields such as the comment count are picked up without a reload.
   */
  private final BroadcastReceiver playerVideoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger2.info("CommentsFragment", "playerVideoReceiver");
      Playable playableIn = (Playable)intent.getParcelableExtra("playable");
      BasePlayable current = CommentsFragment.access$getPlayable$p(CommentsFragment.this);
      if (!Objects.equals(current != null ? current.getId() : null, playableIn != null ? playableIn.getId() : null)) {
        CommentsFragment.access$setPlayable$p(CommentsFragment.this, playableIn);
        if (CommentsFragment.this.isResumed()) {
          CommentsFragment.access$onRefresh(CommentsFragment.this);
        } else {
          CommentsFragment.access$setNeedsRefresh$p(CommentsFragment.this, true);
        }
      } else {
        CommentsFragment.access$setPlayable$p(CommentsFragment.this, playableIn);
      }

    }
  };

  /**
   * Reloads page 0 when comments change elsewhere, or defers the reload to onResume through
   * needsRefresh.
   */
  private final BroadcastReceiver commentsUpdatedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger2.info("CommentsFragment", "commentsUpdatedReceiver");
      if (CommentsFragment.this.isResumed()) {
        CommentsFragment.access$onRefresh(CommentsFragment.this);
      } else {
        CommentsFragment.access$setNeedsRefresh$p(CommentsFragment.this, true);
      }

    }
  };

  /**
   * Builds the header row from the playable's owner, trimmed title and creation time; the owner's
   * own content gets the owner abbreviation as first name and an empty last name instead of the
   * owner's names.
   */
  private final CommentItem buildHeaderItem() {
    String headerTitle;
    String headerNameFirst;
    String headerNameLast;
    Playable current = playable;
    String headerOwner = current.getUsersId();
    current = playable;
    CharSequence rawTitle = current.getTitle();

    // Trim characters <= ' ' from both ends of the title
    int startPos = 0;
    // Example: for "  ab " startPos stops at 2 and endPos at 3, giving "ab"; for an all-blank
    // title startPos runs past endPos and the subsequence is empty.
    int endPos = rawTitle.length() - 1;
    boolean startFound = false;
    while (startPos <= endPos) {
      boolean isBlank = rawTitle.charAt(!startFound ? startPos : endPos) <= ' ';
      if (!startFound) {
        if (!isBlank) {
          startFound = true;
        } else {
          startPos++;
        }
      } else {
        if (!isBlank) {
          break;
        }
        endPos--;
      }
    }

    // The title is encoded the same way as a posted comment's message, so header and comment
    // bodies reach the adapter in one form.
    headerTitle = Base64Utils.encodeUrlSafe$default(rawTitle.subSequence(startPos, endPos + 1).toString(), null, 2, null);
    if (Objects.equals(headerOwner, userId)) {
      headerNameFirst = this.requireContext().getResources().getString(R.string.owner_abbreviation);
      headerNameLast = "";
    } else {
      headerNameFirst = CommentsFragment.access$getPlayable$p(this).getFirstName();
      headerNameLast = CommentsFragment.access$getPlayable$p(this).getLastName();
    }

    current = playable;
    long headerTimestamp = current.getTimestampMs().longValue();
    Calendar cal = Calendar.getInstance();
    // The adapter adds the zone offset to every date, as the server's dates are UTC text read in
    // the device's zone. This time is already true, so the offset is taken off first, as a new
    // comment's is.
    cal.setTimeInMillis(headerTimestamp - TimeZone.getDefault().getOffset(headerTimestamp));
    Date headerDate = cal.getTime();
    return new CommentItem(headerOwner, headerNameFirst, headerNameLast, "header", headerTitle, headerDate);
  }

  /**
   * Returns the name of the cached-response file, e.g. a trick with id 42 gives
   * get_trick_comments_42_v2 and the file get_trick_comments_42_v2.json; null when there is no
   * playable or its type is neither TRICK nor EDIT, and callers then skip the cache.
   */
  private final String getCommentsApiKey() {
    String apiKey = null;
    if (playable != null) {
      Playable.PlayableType type = playable.getType();
      if (type != null) {
        switch (type) {
          case TRICK:
            apiKey = "get_trick_comments_" + playable.getId() + "_v2";
            break;

          case EDIT:
            apiKey = "get_reel_comments_" + playable.getId() + "_v2";
        }
      }
    }

    return apiKey;
  }

  /**
   * Requests one page of comments, newest first, starting at startIndex; the response reaches
   * handleCommentList through responseListener.
   */
  private final void fetchComments(int pageSize, int startIndex) {
    Logger2.info("CommentsFragment", "getComments: startIndex=" + startIndex);
    // A call made while a request is pending is dropped, not queued, so a pull-to-refresh during a
    // load-more does nothing until the earlier response arrives.
    if (isFetching) {
      Logger2.info("CommentsFragment", "getComments: already fetching");
    } else {
      isFetching = true;
      JSONObject param = ApiUtils.getStandardParams(this.getContext());

      // If a put fails the error is logged and the request is still sent with whatever parameters
      // were set before it.
      try {
        Playable.PlayableType type = playable.getType();
        if (type != null) {
          switch (type) {
            case TRICK:
              param.put("operation", "get_trick_comments");
              param.put("trickId", playable.getId());
              break;

            case EDIT:
              param.put("operation", "get_reel_comments");
              param.put("reelId", playable.getId());
          }
        }

        param.put("sortKey", "timestamp");
        param.put("asc", false);
        param.put("startIndex", startIndex);
        param.put("maxResults", pageSize);
      } catch (JSONException e) {
        Logger2.error("CommentsFragment", "getComments:JSONException", e);
      }

      // Trick and reel requests alike are sent as GET_TRICK_COMMENTS, which is the case
      // responseListener routes to handleCommentList.
      ApiMethod method = ApiMethod.GET_TRICK_COMMENTS;
      FragmentActivity activity = requireActivity();
      ApiRequest request = new ApiRequest(param, method, activity, false, 8, null);
      request.setCallback(responseListener);
      request.run();
    }
  }

  /**
   * Shows the stored copy of the last first page, if any, through the same handleCommentList path
   * as a server response, with isCached set so it is not written back.
   */
  private final void loadStoredComments() {
    Logger2.info("CommentsFragment", "getStoredComments");
    Context c = this.requireContext();
    File file = AppDirectories.getStoredDir(c);
    String fileKey = this.getCommentsApiKey();
    if (fileKey != null) {
      Logger2.info("CommentsFragment", "getStoredComments: readJSONFile");
      File storedFile = new File(file, fileKey + ".json");
      JSONObject storedJson = JsonUtils.readJsonFile(storedFile);
      if (storedJson != null) {
        this.handleCommentList(storedJson, true, false);
      }
    } else {
      Logger2.info("CommentsFragment", "getStoredComments: apiKey==null");
    }

  }

  /**
   * True only when there is no header row and no comment; a null list counts as empty.
   */
  private final boolean isListEmpty() {
    return !this.hasCommentTitle && (this.comments == null || this.comments.isEmpty());
  }

  private final void showLoadError() {
    if (this.isAdded()) {
      InfoPresenter.presentForFragmentById$default(this, R.string.problem_getting_comments, null, null, null, 28, null);
    }

  }

  /**
   * Dispatches API results by method: comment pages go to handleCommentList with updateCache set,
   * and flag results are logged and confirmed to the user while the fragment is attached.
   */
  private static final void responseListener$lambda$0(CommentsFragment this$0, ApiMethod methodCalled, boolean success, JSONObject results) {
    if (methodCalled != null) {
      switch (methodCalled) {
        case GET_TRICK_COMMENTS:
          this$0.handleCommentList(results, false, true);
          break;

        case FLAG_CONTENT:
          Logger2.debug("CommentsFragment", "Flag content return: " + success);
          if (this$0.isAdded()) {
            InfoPresenter.presentForFragmentById$default(this$0, R.string.comment_flagged, null, null, null, 28, null);
          }
      }
    }

  }

  private final ApiCallback responseListener = (methodCalled, success, results) -> responseListener$lambda$0(this, methodCalled, success, results);

  /**
   * Swipe gesture handler; unlike onRefresh it leaves the activity progress bar alone, as the
   * swipe layout shows its own indicator, which handleCommentList turns off.
   */
  private final void onPullToRefresh() {
    Logger2.info("CommentsFragment", "onPullToRefresh");
    int pageSize = EndlessScrollListener.Companion.getPageSize();
    this.fetchComments(pageSize, 0);
  }

  /**
   * Reloads from the first item with the activity progress bar shown; handleCommentList hides it
   * again.
   */
  private final void onRefresh() {
    Logger2.info("CommentsFragment", "onRefresh");
    if (this.progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
    int pageSize = EndlessScrollListener.Companion.getPageSize();
    this.fetchComments(pageSize, 0);
  }

  /**
   * Applies a comments response from the server or the cache; isCached marks a stored copy and
   * updateCache allows writing a fresh first page to storage.
   */
  private final void handleCommentList(JSONObject response, boolean isCached, boolean updateCache) {
    Logger2.info("CommentsFragment", "returnCommentList");
    // The flag and spinners are reset before any check so that a null, late or failed response
    // still ends the loading state and lets the next fetch run.
    this.isFetching = false;
    if (this.refreshLayout != null) {
      this.refreshLayout.setRefreshing(false);
    }

    if (this.progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    if (response == null) {
      Logger2.info("CommentsFragment", "commentList == null");
      this.showLoadError();
    } else if (!this.isAdded()) {
      Logger2.info("CommentsFragment", "!isAdded");
      this.showLoadError();
    } else {
      try {
        if (!response.getBoolean("success")) {
          Logger2.info("CommentsFragment", "Server error: " + response.getString("error"));
          if (this.getActivity() != null) {
            String format = this.getString(R.string.server_error_msg);
            Object[] serverError2 = new Object[]{response.getString("error")};
            String serverError3 = String.format(format, Arrays.copyOf(serverError2, serverError2.length));
            InfoPresenter.presentForFragment$default(this, serverError3, null, null, null, 28, null);
          }
        } else {
          // A response without startIndex keeps -1 and is treated as a later page: its comments
          // are appended without clearing.
          int startIndex = -1;
          if (response.has("startIndex")) {
            startIndex = response.getInt("startIndex");
          }

          // A first page replaces the whole list, so a refresh does not duplicate comments already
          // shown.
          if (startIndex == 0) {
            Logger2.info("CommentsFragment", "returnCommentList: startIndex==0");
            this.comments.clear();
            int placeholderVisibility;
            if (this.isListEmpty() && this.placeholderView != null) {
              // 0 and 8 are the values of View.VISIBLE and View.GONE.
              placeholderVisibility = 0;
            } else {
              placeholderVisibility = 8;
            }

            if (this.placeholderView != null) {
              this.placeholderView.setVisibility(placeholderVisibility);
            }
          }

          if (!response.has("comments")) {
            Logger2.info("CommentsFragment", "No comments");
          } else {
            JSONArray commentList = response.getJSONArray("comments");

            // Each element becomes a CommentItem in server order and is appended after any
            // comments already held.
            for (int index = 0; index < commentList.length(); ++index) {
              JSONObject comment = commentList.getJSONObject(index);
              this.comments.add(new CommentItem(comment));
            }

            int placeholderVisibility;
            if (this.placeholderView != null && this.isListEmpty()) {
              placeholderVisibility = 0;
            } else {
              placeholderVisibility = 8;
            }

            if (this.placeholderView != null) {
              this.placeholderView.setVisibility(placeholderVisibility);
            }

            if (this.adapter != null) {
              Logger2.info("CommentsFragment", "returnCommentList - update comments");
              this.adapter.setComments(this.comments);
            }

            // Only a fresh first page from the server is stored, so a load-more response with
            // startIndex 20 or a response read from the cache is not written; the file is also
            // skipped when external storage is not mounted.
            if (!isCached && updateCache && startIndex == 0) {
              Context c = this.requireContext();
              File file = AppDirectories.getStoredDir(c);
              String fileKey = this.getCommentsApiKey();
              if (fileKey != null) {
                if (AppUtils.isExternalStorageMounted()) {
                  Logger2.info("CommentsFragment", "returnCommentList: writeJSONFile");
                  File cacheFile = new File(file, fileKey + ".json");
                  JsonUtils.instance.writeJsonFile(cacheFile, response);
                } else {
                  Logger2.info("CommentsFragment", "returnCommentList - External storage not writable");
                }
              }
            }
          }
        }
      } catch (JSONException e) {
        Logger2.error("CommentsFragment", "returnCommentList - JSONException", (Throwable)e);
        this.showLoadError();
      }

    }
  }

  /**
   * Puts the comment count in the activity title: 1 uses the singular string, any other count the
   * plural with the number, shown as the text 99+ above 99 (e.g. 150 shows 99+, 0 shows 0).
   */
  private final void updateCommentCount() {
    Logger2.info("CommentsFragment", "updateCommentCount");
    int numComments = playable.getNoOfComments();
    String commentsCountText;
    if (numComments == 1) {
      commentsCountText = getString(R.string.comments_count_singular);
    } else {
      commentsCountText = getString(R.string.comments_count_plural, numComments > 99 ? "99+" : String.valueOf(numComments));
    }

    Activity activity = this.getActivity();
    if (activity != null) {
      activity.setTitle((CharSequence)commentsCountText);
    }

  }

  public final void setCallbacks(CommentItemListener listener) {
    this.callbacks = listener;
  }

  /**
   * Finds the input, placeholder and progress views in the host activity's layout; onAttach runs
   * before onCreateView, so they are ready when the input helper and list are set up.
   */
  @Override
  public void onAttach(Context context) {
    Logger2.info("CommentsFragment", "* onAttach");
    super.onAttach(context);
    Activity activity = this.getActivity();
    this.commentInput = activity != null ? (CommentInputView)activity.findViewById(R.id.player_comments_input) : null;
    activity = this.getActivity();
    this.placeholderView = activity != null ? activity.findViewById(R.id.player_comments_placeholder) : null;
    activity = this.getActivity();
    if (activity != null) {
      progressBar = (ProgressBar)activity.findViewById(R.id.activity_single_fragment_progress);
    } else {
      progressBar = null;
    }
  }

  /**
   * Reads the playable, keyboard flag and signed-in user id; without arguments only an
   * invalid-input message is shown and these fields stay unset.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger2.debug("CommentsFragment", "* onCreate");
    Bundle arguments = this.getArguments();
    if (arguments == null) {
      Logger2.debug("CommentsFragment", "onCreate: args null");
      InfoPresenter.presentForFragmentById$default(this, R.string.invalid_input, null, null, null, 28, null);
    } else {
      this.playable = (Playable)arguments.getParcelable("playable");
      // The keyboard opens by default when the argument is missing.
      this.openKeyboard = arguments.getBoolean("CommentsActivity-openKeyboard", true);
      Context context = this.requireContext();
      AppPreferences prefs = new AppPreferences(context);
      String usersId = prefs.getUsersId();
      this.userId = usersId;
    }
  }

  /**
   * Builds the list and wires loading, refreshing, paging and posting; the adapter is created
   * before the scroll listener pages through it and before restored comments are handed over.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.player_comments_fragment, container, false);

    View varListView = view.findViewById(R.id.player_comments_list_view);
    final RecyclerView listView = (RecyclerView)varListView;
    this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.ptr_layout);

    // A saved list from onSaveInstanceState takes priority over the stored cache.
    boolean restoredComments = savedInstanceState != null && savedInstanceState.containsKey("comments");
    if (restoredComments) {
      Logger2.debug("CommentsFragment", "* onCreateView: Loading commentList");
      this.comments = savedInstanceState.getParcelableArrayList("comments");
    }

    // The header is built only for a non-empty title, and the adapter receives null otherwise.
    CommentItem headerItem = null;
    Playable current = this.playable;
    if (!TextUtils.isEmpty((CharSequence)current.getTitle())) {
      this.hasCommentTitle = true;
      headerItem = this.buildHeaderItem();
    }

    /* adapter */
    Context varContext = this.requireContext();
    current = this.playable;
    String ownerId = current.getUsersId();
    // The adapter gets the content owner's id alongside the optional header row.
    this.adapter = new CommentsAdapter(varContext, ownerId, headerItem);

    /* layoutManager/scrollListener */
    LinearLayoutManager varLayoutManager = new LinearLayoutManager(this.getContext());
    listView.setLayoutManager(varLayoutManager);
    // The listener pages through fetchComments via the fragment accessors as the user scrolls
    // toward the end of the list.
    CommentsScrollListener loadMoreListener = new CommentsScrollListener(varLayoutManager, this);
    this.scrollListener = loadMoreListener;
    listView.addOnScrollListener(loadMoreListener);

    /* refreshLayout */
    if (this.refreshLayout != null) {
      this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          onPullToRefresh();
        }
      });
    }

    this.adapter.setListener(new DialogListener() {
    });
    listView.setAdapter(this.adapter);
    // Restored comments are shown at once; otherwise the list fills from the cache or server
    // further down.
    if (restoredComments) {
      this.adapter.setComments(this.comments);
    }

    CommentInputView inputView = this.commentInput;
    if (inputView != null) {
      // fetchJson builds the add-comment request body, and clearCache inserts the message locally
      // as a new comment so it appears without refetching.
      inputView.setHelper(new RemoteJsonService() {

        @Override
        public JSONObject fetchJson(Context context, String message) {
          JSONObject jsonObject = ApiUtils.getStandardParams(context);

          try {
            Playable.PlayableType type = playable.getType();
            if (type != null) {
              switch (type) {
                case TRICK:
                  jsonObject.put("operation", "add_trick_comment");
                  jsonObject.put("trickId", playable.getId());
                  break;
                case EDIT:
                  jsonObject.put("operation", "add_reel_comment");
                  jsonObject.put("reelId", playable.getId());
              }
            }

            // The message is URL-safe Base64 encoded before it is sent.
            jsonObject.put("message", Base64Utils.encodeUrlSafe$default(message, null, 2, null));
          } catch (JSONException e) {
            Logger2.warn("CommentsFragment", "addComment:JSONException", e);
          }

          return jsonObject;
        }

        @Override
        public void clearCache(String message) {
          Logger2.info("CommentsFragment", "onNewComment");
          // After the fragment is detached the comment is not added here and the count is not
          // changed.
          if (!CommentsFragment.this.isAdded()) {
            return;
          }
          Context context = CommentsFragment.this.getContext();
          String ownerName = context.getResources().getString(R.string.owner_abbreviation);
          String encoded = Base64Utils.encodeUrlSafe$default(message, null, 2, null);
          // The local offset is taken off as in buildHeaderItem, since the adapter adds it back to
          // every date; e.g. at UTC+2 the stored date is two hours earlier than now.
          Date date = new Date();
          int tzoffset = TimeZone.getDefault().getOffset(date.getTime());
          Date dateOffset = new Date(date.getTime() - (long)tzoffset);
          CommentItem comment = new CommentItem(userId, ownerName, "", "new_comment", encoded, dateOffset);
          ArrayList commentList = comments;
          if (commentList != null) {
            // Index 0 keeps the newest-first order that server pages use.
            commentList.add(0, comment);
          }
          CommentsAdapter commentsAdapter = adapter;
          if (commentsAdapter != null) {
            commentsAdapter.setComments(comments);
          }
          CommentItemListener listener = callbacks;
          if (listener != null) {
            listener.onCommentItem(comment);
          }
          View placeholder = placeholderView;
          if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
          }
          // The count on the playable is raised by one and the title redrawn, e.g. 99 becomes 100
          // and the title shows 99+.
          playable.setNoOfComments(playable.getNoOfComments() + 1);
          updateCommentCount();
        }

      });
    }

    if (this.openKeyboard) {
      CommentInputView keyboardInput = this.commentInput;
      if (keyboardInput != null) {
        keyboardInput.focusInput();
      }
    }

    DimensionConverter converter = DimensionConverter.INSTANCE;
    Context gutterContext = this.requireContext();
    // 12 dp of edge spacing, converted to pixels for this screen's density.
    int listGutter = converter.dpToPx(gutterContext, 12);
    listView.addItemDecoration(new EdgeSpacingItemDecoration(listGutter, false, false));
    this.setHasOptionsMenu(true);
    // The stored copy is read only when nothing was restored; onResume then fetches fresh comments
    // when needsRefresh is set.
    if (!restoredComments) {
      this.loadStoredComments();
    }
    this.updateCommentCount();
    return view;
  }

  /**
   * Receivers are released in onDestroy, so a broadcast during pause or stop can still set
   * needsRefresh for the next onResume.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger2.info("CommentsFragment", "* onDestroy");
    CommonUtils.unregisterQuietly(this.getActivity(), this.playerVideoReceiver);
    CommonUtils.unregisterQuietly(this.getActivity(), this.commentsUpdatedReceiver);
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger2.info("CommentsFragment", "* onPause");
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger2.info("CommentsFragment", "* onResume");
    // The flag is cleared before loading so a receiver firing during the fetch can set it again
    // for the next resume.
    if (this.needsRefresh) {
      this.needsRefresh = false;
      this.onRefresh();
    }

  }

  /**
   * Saving the list lets onCreateView restore it and skip the cache read after recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putParcelableArrayList("comments", this.comments);
  }

  public static final class CommentsFragmentFactory {

    /**
     * The private constructor leaves the static factory field as the single instance.
     */
    private CommentsFragmentFactory() {
    }

    /**
     * Stores the playable and keyboard flag under the keys onCreate reads.
     */
    public final CommentsFragment newInstance(Playable playable, boolean openKeyboard) {
      CommentsFragment instance = new CommentsFragment();
      Bundle args = new Bundle();
      args.putParcelable("playable", playable);
      args.putBoolean("CommentsActivity-openKeyboard", openKeyboard);
      instance.setArguments(args);
      return instance;
    }
  }
}
