/*
 * Runs a step-by-step wizard that builds or edits one campaign and returns it to the caller. The
 * steps are title, description, photo and preview, and each is shown in one content container.
 * Fragments report through onTitleChanged and onNextPressed, which edit the shared campaign field
 * and move to the next step. A save sends a create request when the campaign has no id and an
 * update request when it has one. A successful save either finishes at once or first uploads a
 * locally picked photo. All network paths end by dismissing the tagged progress dialog, either
 * with a result, with the quota dialog, or with an error message.
 */
package com.cytevo.android.sauce.campaign.create_edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.api_retrofit.images.ImageUploader;
import com.cytevo.android.sauce.api_retrofit.images.UploadListener;
import com.cytevo.android.sauce.api_retrofit.images.UploadType;
import com.cytevo.android.sauce.campaign.Campaign;
import com.cytevo.android.sauce.campaign.MiniUser;
import com.cytevo.android.sauce.campaign.quota.QuotaType;

import app.campaign.api.CampaignApi;
import app.campaign.create.AddDescriptionFragment;
import app.campaign.create.AddPhotoFragment;
import app.campaign.create.AddTitleFragment;
import app.campaign.create.AddTitleListener;
import app.campaign.create.CampaignIdResponse;
import app.campaign.create.CampaignProgressDialog;
import app.campaign.create.PreviewCampaignFragment;
import app.campaign3.CampaignMode;
import app.core.ImageUrls;
import app.core2.CommonUtils;
import app.core2.UploadErrorActivity;
import app.quota.ui.QuotaDialogFragment;
import app.selectedvideos.SelectedVideosHelper;
import app.selectedvideos.SelectedVideosViewModel2;
import app.prefs.AppPreferences;

import analytics2.Analytics;

import api2.ApiUtils;
import api2.BaseResponse;
import api2.RetrofitAPI;
import api2.RetryCallback;

import feedback.ImageLoader;
import feedback.InfoPresenter;
import feedback.Message2;

import logging.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import theme.ThemeUtils;

/**
 * Implements AddTitleListener so every wizard fragment feeds its input and its next presses back
 * into this one activity.
 */
public final class CreateCampaignActivity extends UploadErrorActivity implements AddTitleListener {
    /**
     * The single campaign that every step reads and edits; it is saved to and restored from
     * instance state under the key "campaign".
     */
    private Campaign campaign;
    private Analytics analytics;
    /**
     * Builds campaignService in onCreate and also judges failed API responses, deciding whether
     * retryRequest is used.
     */
    private RetrofitAPI errorHandler;
    private CampaignApi campaignService;
    /**
     * A mutated wrapper of the back icon, so tinting it in setTransparentActionBar does not change
     * other users of the same drawable.
     */
    private Drawable backDrawable;
    private Toolbar toolbar;
    private ImageView tribalStripe;
    /**
     * Holds the last look applied by setTransparentActionBar so it can be saved and restored
     * across recreation.
     */
    private boolean whiteActionBar;
    private SelectedVideosViewModel2 sharedModel;

    public static final Companion Companion = new Companion();

    /**
     * Pops one wizard step when any are on the back stack; otherwise leaves the activity. Example:
     * on the photo step the stack holds the description and photo entries, so back returns to
     * description. On the title step the stack is empty, so the activity finishes.
     */
    private final void navigateBack() {
        FragmentManager manager = this.getSupportFragmentManager();
        int fragmentCount = manager.getBackStackEntryCount();
        if (fragmentCount > 0) {
            manager.popBackStack();
        } else {
            CommonUtils.hideKeyboard(this);
            this.finish();
        }

    }

    /**
     * Sends an update for a campaign that already has an id, showing the transparent progress
     * dialog. On success it goes through notifyCampaignApiComplete and then logs an analytics
     * event.
     */
    private final void editCampaign() {
        Logger2.info("CreateCampaignActivity", "editCampaign");
        this.showTransparentCreatingDialog();
        CampaignApi service = this.campaignService;
        Campaign current = this.campaign;

        String campaignId = current.getCampaignId();
        String campaignJson = this.buildCampaignJson().toString();
        Call<BaseResponse> call = service.updateCampaign(campaignId, campaignJson);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Logger2.error("CreateCampaignActivity", "editCampaign: onFailure", t);
                CreateCampaignActivity.reportSaveFailure(CreateCampaignActivity.this);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> r) {
                // An HTTP-level failure goes straight to the error toast, with no retry.
                if (!r.isSuccessful()) {
                    Logger2.info("CreateCampaignActivity", "editCampaign: !r.isSuccessful(): " + r.headers());
                    CreateCampaignActivity.reportSaveFailure(CreateCampaignActivity.this);
                } else {
                    BaseResponse response = r.body();
                    // Stays the literal text "null" when the body is missing, so the log line and
                    // the error check still get a value.
                    String error = "null";
                    if (response != null) {
                        Boolean success = response.getSuccess();
                        if (success) {
                            CreateCampaignActivity.notifyCampaignApiComplete(CreateCampaignActivity.this, CreateCampaignActivity.this.campaign);
                            if (CreateCampaignActivity.this.analytics != null) {
                                Analytics tracker = CreateCampaignActivity.this.analytics;
                                String category = CreateCampaignActivity.this.getString(R.string.ga_category_player);
                                String action = CreateCampaignActivity.this.getString(R.string.ga_action_campaign_edited);
                                tracker.trackWithLabel(category, action, null);
                            }
                            return;
                        }
                    }

                    if (response != null) {
                        error = response.getError();
                    }

                    Logger2.info("CreateCampaignActivity", "editCampaign: !response.isSuccess(): " + error);
                    RetrofitAPI handler = CreateCampaignActivity.this.errorHandler;
                    // retryRequest is handed to the error handler; the save failure is shown only
                    // when the returned result reports complete.
                    if (handler.checkRetrofitResponse(error, CreateCampaignActivity.this.retryRequest).isComplete()) {
                        CreateCampaignActivity.reportSaveFailure(CreateCampaignActivity.this);
                    }
                }

            }
        });

    }

    /**
     * The only path that returns a result: it closes the progress dialog, restores the non-white
     * bar, and attaches the campaign as a parcelable under "campaign" with result code -1.
     */
    private final void finishWithResult() {
        Logger2.info("CreateCampaignActivity", "finishActivity");
        this.dismissProgressDialog();
        this.setTransparentActionBar(false);
        Intent data = new Intent();
        data.putExtra("campaign", (Parcelable)this.campaign);
        this.setResult(-1, data);
        this.finish();
    }

    // Sends the create or the edit request again, depending on whether the campaign already has an id.
    private final RetryCallback retryRequest = new RetryCallback() {
       @Override
       public void onRetry() {
          Logger2.info("CreateCampaignActivity", "retryRequest");
          Campaign current = CreateCampaignActivity.this.campaign;
          if (TextUtils.isEmpty(current.getCampaignId())) {
             CreateCampaignActivity.this.createCampaign();
          } else {
             CreateCampaignActivity.this.editCampaign();
          }

       }
    };

    /**
     * Starts from ApiUtils' standard parameters and adds the raw title and description. On
     * JSONException the object is returned holding only the keys added before the failure.
     */
    private final JSONObject buildCampaignJson() {
        JSONObject json = ApiUtils.getStandardParams(this);

        try {
            Campaign current = this.campaign;
            json.put("title", current.getRawTitle());
            current = this.campaign;
            json.put("description", current.getRawDescription());
        } catch (JSONException e) {
            Logger2.error("CreateCampaignActivity", "createCampaign: JSONException", e);
        }

        return json;
    }

    public static final void notifyCampaignApiComplete(CreateCampaignActivity activity, Campaign campaign) {
        activity.onCampaignApiComplete(campaign);
    }

    /**
     * Finds the dialog by the tag that both show methods use. It skips dismissal once state is
     * saved, because a fragment transaction after that point throws. A missing dialog, or a
     * fragment of another type, is ignored.
     */
    private final void dismissProgressDialog() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String tag = "CreatingProjectDialogFragment";
        Object obj = fragmentManager.findFragmentByTag(tag);
        if (!(obj instanceof DialogFragment)) {
            obj = null;
        }

        DialogFragment dialog = (DialogFragment)obj;
        if (dialog != null && !dialog.isStateSaved()) {
            dialog.dismiss();
        }

    }

    /**
     * Replaces the progress dialog with the campaign quota dialog. Closing that dialog finishes
     * the activity without setting a result.
     */
    private final void showMaxCampaignsDialog() {
        Logger2.info("CreateCampaignActivity", "maxCampaignsReached");
        this.dismissProgressDialog();
        QuotaDialogFragment dialog = QuotaDialogFragment.Companion.newInstance(QuotaType.CAMPAIGN, this.campaign);
        CreateCampaignActivity activity = this;
        dialog.setDismissListener(di -> onQuotaDialogDismissed(activity, di));
        dialog.show(this.getSupportFragmentManager(), "QuotaDialogFragment");
    }

    private static final void onQuotaDialogDismissed(CreateCampaignActivity activity, DialogInterface di) {
        activity.finish();
    }

    /**
     * Called after a successful create or edit. With no local photo it finishes now; otherwise the
     * image upload must succeed first.
     */
    private final void onCampaignApiComplete(Campaign campaign) {
        Logger2.info("CreateCampaignActivity", "onCampaignApiComplete: " + campaign.getCampaignId());
        if (!campaign.hasLocalPath()) {
            this.finishWithResult();
        } else {
            this.uploadCampaignImage();
        }

    }

    /**
     * The fragments call this to switch between the white-on-image bar and the normal themed bar.
     */
    @Override
    public void setNavigationEnabled(boolean enabled) {
        Logger2.info("CreateCampaignActivity", "updateActionBar: " + enabled);
        this.setTransparentActionBar(enabled);
    }

    @Override
    public void onTitleChanged(String tag, String value) {
        Logger2.info("CreateCampaignActivity", "onInputUpdated: " + tag + ", " + value);
        // Dispatches on the tag's hash, and the equals check inside each case rejects other
        // strings that share a hash. An unknown tag, or a null campaign, changes nothing.
        switch (tag.hashCode()) {
            case -1403627065:
                if (tag.equals("AddTitleFragment")) {
                    Campaign current = this.campaign;
                    if (current != null) {
                        current.setTitle(value);
                    }
                }
                break;
            case 125623339:
                if (tag.equals("AddDescriptionFragment")) {
                    Campaign current = this.campaign;
                    if (current != null) {
                        current.setDescription(value);
                    }
                }
                break;
            case 1863908257:
                if (tag.equals("AddPhotoFragment")) {
                    Campaign current = this.campaign;
                    if (current != null) {
                        current.setLocalPath("file://" + value);
                    }
                }
        }

    }

    @Override
    public void onNextPressed(String tag) {
        Logger2.info("CreateCampaignActivity", "onNextClicked: " + tag);
        // Forward order is title, then description, then photo, then preview; the tag
        // "CampaignFragment" triggers the save.
        switch (tag) {
            case "AddTitleFragment":
                this.showAddDescriptionFragment();
                break;
            case "AddDescriptionFragment":
                // Hides the keyboard when leaving the description step, because the photo step has
                // no text input.
                CommonUtils.hideKeyboard(this);
                this.showAddPhotoFragment();
                break;
            case "CampaignFragment": {
                Campaign current = this.campaign;
                CharSequence campaignId;
                if (current != null) {
                    campaignId = current.getCampaignId();
                } else {
                    campaignId = null;
                }

                // A null campaign or an empty id both count as new, so a create is sent.
                if (campaignId == null || campaignId.length() == 0) {
                    this.createCampaign();
                } else {
                    this.editCampaign();
                }
                break;
            }
            case "AddPhotoFragment":
                this.showPreviewPage();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Campaign current;
        Logger2.info("CreateCampaignActivity", "onCreate: savedInstanceState = " + savedInstanceState);
        // The campaign's source is chosen in priority order: saved state first, then the intent
        // extra, then a new campaign built from the stored user.
        Bundle bundle = this.getIntent().getExtras();
        // Saved state takes precedence over an intent extra. A fresh campaign gets empty strings
        // and the current user.
        if (savedInstanceState != null && savedInstanceState.containsKey("campaign")) {
            current = (Campaign) savedInstanceState.getParcelable("campaign");
        } else if (bundle != null && bundle.containsKey("campaign")) {
            current = (Campaign) bundle.getParcelable("campaign");
        } else {
            AppPreferences prefs = new AppPreferences(this);
            MiniUser user = new MiniUser(prefs.getUsersId(), prefs.getFirstName(), prefs.getLastName());
            String empty = "";
            // A fresh campaign gets empty strings and the current user.
            current = new Campaign(empty, user, empty, empty);
        }

        this.campaign = current;
        SelectedVideosHelper.Companion helper = SelectedVideosHelper.Companion;
        // Falls back to an empty id for a new campaign, so the selected-videos model is still
        // keyed by a non-null string.
        String campaignId = "";
        if (current != null) {
            String id = current.getCampaignId();
            if (id != null) {
                campaignId = id;
            }
        }

        this.sharedModel = helper.createViewModel(this, campaignId, true);
        // The campaign and the shared model are set up before the superclass onCreate is called.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_single_fragment_toolbar);
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.tribalStripe = (ImageView)this.findViewById(R.id.tribal_stripe);
        this.setSupportActionBar(this.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            // mutate() gives the wrapped icon its own state, so the tint does not leak to other
            // uses of the resource.
            this.backDrawable = DrawableCompat.wrap(backIcon).mutate();
            actionBar.setHomeAsUpIndicator(this.backDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.analytics = Analytics.Companion.getInstance(this);
        RetrofitAPI retrofitApi = new RetrofitAPI(this);
        this.errorHandler = retrofitApi;
        this.campaignService = retrofitApi.createService(CampaignApi.class);
        // On recreation the fragment manager restores the visible step, so only the bar look is
        // reapplied. On first start the video selection is cleared and the title step is shown.
        if (savedInstanceState != null) {
            this.setTransparentActionBar(savedInstanceState.getBoolean("WhiteActionBar"));
        } else {
            this.sharedModel.clearSelection();
            this.showCampaignFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.analytics != null) {
            Analytics tracker = this.analytics;
            tracker.logEmpty((String)null, this.getString(R.string.ga_activity_create_campaign));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        this.navigateBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One specific item id is routed through navigateBack, the same path as the back key;
        // every other item goes to the superclass.
        if (item.getItemId() == 16908332) {
            this.navigateBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Pairs with onCreate: "campaign" is restored before the intent extra is checked, and
        // "WhiteActionBar" is restored into setTransparentActionBar.
        savedInstanceState.putParcelable("campaign", this.campaign);
        savedInstanceState.putBoolean("WhiteActionBar", this.whiteActionBar);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Posts a new campaign using the opaque progress dialog and logs a "creation started" event
     * before the request. On success it stores the returned id on the campaign before
     * notifyCampaignApiComplete, so an image upload or a later retry uses that id.
     */
    private final void createCampaign() {
        Logger2.info("CreateCampaignActivity", "createCampaign");
        this.showCreatingDialog();
        if (this.analytics != null) {
            Analytics tracker = this.analytics;
            String category = this.getString(R.string.ga_category_player);
            String action = this.getString(R.string.ga_action_campaign_creation_started);
            tracker.trackWithLabel(category, action, null);
        }

        CampaignApi service = this.campaignService;
        String campaignJson = this.buildCampaignJson().toString();
        Call<CampaignIdResponse> call = service.createCampaign(campaignJson);
        call.enqueue(new Callback<CampaignIdResponse>() {
            @Override
            public void onFailure(Call<CampaignIdResponse> call, Throwable t) {
                Logger2.error("CreateCampaignActivity", "createCampaign: onFailure", t);
                reportSaveFailure(CreateCampaignActivity.this);

            }

            @Override
            public void onResponse(Call<CampaignIdResponse> call, Response<CampaignIdResponse> r) {
                if (!r.isSuccessful()) {
                    Logger2.info("CreateCampaignActivity", "createCampaign: !r.isSuccessful(): " + r.headers());
                    reportSaveFailure(CreateCampaignActivity.this);
                } else {
                    CampaignIdResponse response = r.body();
                    String error = "null";
                    if (response != null) {
                        Boolean success = response.getSuccess();
                        if (success) {
                            Campaign current = campaign;
                            String newCampaignId = response.getCampaignId();
                            current.setCampaignId(newCampaignId);
                            notifyCampaignApiComplete(CreateCampaignActivity.this, campaign);
                            if (analytics != null) {
                                Analytics tracker = analytics;
                                String category = getString(R.string.ga_category_player);
                                String action = getString(R.string.ga_action_campaign_created);
                                tracker.trackWithLabel(category, action, null);
                            }

                            return;
                        }
                    }

                    if (response != null) {
                        error = response.getError();
                    }

                    Logger2.info("CreateCampaignActivity", "createCampaign: !response.isSuccess(): " + error);
                    RetrofitAPI handler = errorHandler;
                    if (handler.checkRetrofitResponse(error, retryRequest).isComplete()) {
                        // Only this exact server error text leads to the quota dialog; any other
                        // completed error shows the generic save failure.
                        if ("Max campaigns reached".equals(error)) {
                            showMaxCampaignsDialog();
                        } else {
                            reportSaveFailure(CreateCampaignActivity.this);
                        }
                    }
                }

            }
        });
    }

    /**
     * Does nothing until onCreate has set the toolbar and the back icon. When white is true, the
     * icon and title take textOnBitmap, the bar background becomes ColorDrawable(0) (fully
     * transparent), and the stripe is hidden. When false, they take textColorPrimary, the
     * statusBarColor background, and a fully visible stripe.
     */
    private final void setTransparentActionBar(boolean white) {
        Logger2.info("CreateCampaignActivity", "setTransparentActionBar: " + white);
        if (this.toolbar != null && this.backDrawable != null) {
            // Recorded only when the look is actually applied, so the saved value matches what is
            // on screen.
            this.whiteActionBar = white;
            int actionBarColor;
            if (white) {
                actionBarColor = ThemeUtils.getThemeColor(this, R.attr.textOnBitmap, -65536);
            } else {
                actionBarColor = ThemeUtils.getThemeColor(this, android.R.attr.textColorPrimary, -65536);
            }

            Drawable icon = this.backDrawable;
            DrawableCompat.setTint(icon, actionBarColor);
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(this.backDrawable);
            }

            Toolbar currentToolbar = this.toolbar;
            if (currentToolbar != null) {
                currentToolbar.setTitleTextColor(actionBarColor);
            }

            int backgroundColor = white ? 0 : ThemeUtils.getThemeColor(this, android.R.attr.statusBarColor, -65536);
            ColorDrawable background = new ColorDrawable(backgroundColor);
            ActionBar currentActionBar = this.getSupportActionBar();
            if (currentActionBar != null) {
                currentActionBar.setBackgroundDrawable(background);
            }

            ImageView stripe = this.tribalStripe;
            if (stripe != null) {
                float alpha;
                if (white) {
                    alpha = 0.0F;
                } else {
                    alpha = 1.0F;
                }

                stripe.setAlpha(alpha);
            }
        }

    }

    /**
     * Create and edit show dialogs under the same tag so that dismissProgressDialog closes
     * whichever one is up. The edit variant passes true for the transparent style.
     */
    private final void showCreatingDialog() {
        CampaignProgressDialog dialog = CampaignProgressDialog.newInstance(false);
        dialog.show(this.getSupportFragmentManager(), "CreatingProjectDialogFragment");
    }

    private final void showTransparentCreatingDialog() {
        CampaignProgressDialog dialog = CampaignProgressDialog.newInstance(true);
        dialog.show(this.getSupportFragmentManager(), "CreatingProjectDialogFragment");
    }

    private final void showAddDescriptionFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        Campaign current = this.campaign;
        // Each step after the title is added to the back stack under its own tag, which lets
        // navigateBack return to it.
        transaction.replace(R.id.activity_single_fragment_content, AddDescriptionFragment.newInstance(current.getDescription()));
        transaction.addToBackStack("AddDescriptionFragment");
        transaction.commit();
    }

    private final void showAddPhotoFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        AddPhotoFragment.Companion companion = AddPhotoFragment.companion;
        Campaign current = this.campaign;
        transaction.replace(R.id.activity_single_fragment_content, companion.newInstance(current.getOriginalImageUrl()));
        transaction.addToBackStack("AddPhotoFragment");
        transaction.commit();
    }

    /**
     * Gives the preview EDIT mode when the campaign has a non-empty id and CREATE mode otherwise,
     * using the same test as the save path.
     */
    private final void showPreviewPage() {
        Logger2.info("CreateCampaignActivity", "showPreviewPage: campaign: " + this.campaign);
        Campaign current = this.campaign;
        CharSequence campaignId;
        if (current != null) {
            campaignId = current.getCampaignId();
        } else {
            campaignId = null;
        }

        CampaignMode mode;
        if (campaignId == null || campaignId.length() == 0) {
            mode = CampaignMode.CREATE;
        } else {
            mode = CampaignMode.EDIT;
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_single_fragment_content, PreviewCampaignFragment.Companion.newInstance(this.campaign, mode));
        transaction.addToBackStack("PreviewCampaignFragment");
        transaction.commit();
    }

    /**
     * The title step is the wizard root and is deliberately left off the back stack, so back from
     * it finishes the activity.
     */
    private final void showCampaignFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        Campaign current = this.campaign;
        transaction.replace(R.id.activity_single_fragment_content, AddTitleFragment.newInstance(current.getTitle()));
        transaction.commit();
    }

    public static final void reportSaveFailure(CreateCampaignActivity activity) {
        activity.showSaveProblem();
    }

    /**
     * The progress dialog is dismissed first, then the error message is posted to the UI thread.
     */
    private final void showSaveProblem() {
        this.dismissProgressDialog();
        runOnUiThread(new Runnable() {
            public final void run() {
                CreateCampaignActivity.showSaveErrorToast(CreateCampaignActivity.this);
            }
        });
    }

    private static final void showSaveErrorToast(CreateCampaignActivity activity) {
        InfoPresenter.presentCompatById$default(activity, R.string.problem_saving_campaign, Message2.MessageLevel.INFO_PROMINENT, null, null, 24, null);
    }

    private final void uploadCampaignImage() {
        Logger2.info("CreateCampaignActivity", "uploadCampaignImage");
        Campaign current = this.campaign;
        String filePath = current.getLocalPath();
        if (filePath != null && filePath.startsWith("file://")) {
            filePath = filePath.substring("file://".length());
        }

        Logger2.info("CreateCampaignActivity", "uploadCampaignImage: filePath: " + filePath);
        ImageUploader uploader = new ImageUploader(this);
        uploader.setCallback(new UploadListener() {
            @Override
            public void onComplete(boolean success) {
                 if (success) {
                    Logger2.info("CreateCampaignActivity", "uploadCampaignImage: onResult: success");
                    Campaign uploaded = campaign;
                    // The image URLs are built only from the campaign id and a quality, so a new
                    // upload reuses the same URLs. The low and original URLs are invalidated so
                    // later loads do not show the old picture.
                    String lowUrl = ImageUrls.buildCampaignImageUrl(uploaded.getCampaignId(), ImageUrls.ImageQuality.LOW);
                    uploaded = campaign;
                    String originalUrl = ImageUrls.buildCampaignImageUrl(uploaded.getCampaignId(), ImageUrls.ImageQuality.ORIGINAL);
                    Logger2.info("CreateCampaignActivity", "uploadCampaignImage: invalidating Picasso cache of " + lowUrl);
                    ImageLoader.invalidate(lowUrl);
                    Logger2.info("CreateCampaignActivity", "uploadCampaignImage: invalidating Picasso cache of " + originalUrl);
                    ImageLoader.invalidate(originalUrl);
                    finishWithResult();
                } else {
                    Logger2.info("CreateCampaignActivity", "uploadCampaignImage: onResult: failure");
                    // A failed upload leaves the campaign saved on the server but shows the save
                    // error and keeps the activity open.
                    reportSaveFailure(CreateCampaignActivity.this);
                }

            }

            @Override
            public void onProgress(int progress) {
                Logger2.info("CreateCampaignActivity", "onProgress: " + progress);
            }
        });
        uploader.startUpload(UploadType.CAMPAIGN, filePath, campaign.getCampaignId());
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
