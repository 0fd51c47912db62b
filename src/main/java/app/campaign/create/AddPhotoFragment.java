/*
 * Lets the user pick a campaign photo by camera capture or by gallery pick, crops it in
 * CropImageActivity and previews it, and falls back to a randomly chosen stock background when no
 * photo is chosen. Request codes 0x64 (capture), 0x65 (pick) and 0x66 (crop) chain through
 * onActivityResult: capture and pick both feed cropSelectedImage, and only a successful crop sets
 * photoPath. Permission checks gate capture and pick, and codes 0xca and 0xc9 resume them in
 * onRequestPermissionsResult. Each photoPath change is reported through onTitleChanged, and the
 * menu is invalidated so the action label switches between Skip and Next.
 */
package app.campaign.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.sauce.App;
import com.cytevo.android.sauce.R;
import com.cytevo.android.sauce.api_retrofit.images.UploadType;
import com.cytevo.android.sauce.profile.CropImageActivity;

import java.io.File;

import logging.Logger2;

import feedback.InfoPresenter;

import app.permission.AppUtils;

public final class AddPhotoFragment extends Fragment {

    /**
     * Shared instance that carries the newInstance factory.
     */
    public static final AddPhotoFragment.Companion companion = new AddPhotoFragment.Companion();

    /**
     * Chosen image path or URL. Empty or null means no photo, which shows the stock background and
     * labels the action Skip.
     */
    private String photoPath = "";

    private AddTitleListener listener;

    private TextView subMessageView;
    private ImageView imageView;
    private View takePhotoButton;
    private View choosePhotoButton;

    /**
     * Picked once per instance in the constructor, so the preview and the fallback path in
     * onOptionsItemSelected use the same stock image.
     */
    private final StockBackground stockImageProvider;

    /**
     * Creates a destination file, exposes it through a FileProvider URI under the package's
     * ".fileprovider" authority, and asks a camera app to write there. The URI is kept in
     * lastCapturedImageUri because the capture result can come back without data.
     */
    private void takePicture() {
        Logger2.i("AddPhotoFragment", "takePicture");
        Context context = getContext();

        if (context == null) {
            return;
        }

        //setup file uri
        File photoFile = AppUtils.createImageFile(context);
        lastCapturedImageUri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, lastCapturedImageUri);
        Logger2.i("AddPhotoFragment", "takePicture: lastCapturedImagePath : " + lastCapturedImageUri);

        // Starts only if some activity can handle the capture intent; otherwise the tap does
        // nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 0x64);
        }
    }

    /**
     * Hands the image to CropImageActivity tagged as a campaign upload. Its result comes back
     * under 0x66, with the cropped file path in the "FILE" extra.
     */
    private void cropSelectedImage(Uri imageUri) {
        Logger2.i("AddPhotoFragment", "cropSelectedImage: " + imageUri);

        Intent intent = new Intent(getContext(), CropImageActivity.class);
        intent.putExtra("CONTENT_URI", imageUri);
        intent.putExtra("UPLOAD_TYPE", UploadType.CAMPAIGN);

        startActivityForResult(intent, 0x66);
    }

    /**
     * Forwards the custom action view's click to onOptionsItemSelected, because clicks on an
     * action view do not reach it on their own.
     */
    private static final void onNextClicked(AddPhotoFragment fragment, MenuItem nextMenuItem, View v) {
        fragment.onOptionsItemSelected(nextMenuItem);
    }

    private static final void onTakePhotoClicked(AddPhotoFragment fragment, View view) {
        fragment.takePictureOrRequestPermission();
    }

    private static final void onChoosePhotoClicked(AddPhotoFragment fragment, View view) {
        fragment.choosePictureOrRequestPermission();
    }

    /**
     * Requests only the permissions still missing among CAMERA and WRITE_EXTERNAL_STORAGE, always
     * under 0xca, so the result handler resumes takePicture once every requested permission is
     * granted.
     */
    private void takePictureOrRequestPermission() {
        boolean cameraGranted;
        boolean writeExternalStorageGranted;

        Logger2.i("AddPhotoFragment", "takePictureOrRequestPermission");

        Context context = getContext();
        if (context == null) {
            return;
        }

        cameraGranted = ContextCompat.checkSelfPermission(this.requireContext(),
                "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;

        writeExternalStorageGranted = ContextCompat.checkSelfPermission(this.requireContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

        //context has CAMERA and WRITE_EXTERNAL_STORAGE
        if (cameraGranted && writeExternalStorageGranted) {

            takePicture();
        } else if (!cameraGranted && !writeExternalStorageGranted) {

            // CAMERA, WRITE_EXTERNAL_STORAGE
            requestPermissions(new String[]{
                    "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 0xca);
        } else if (!cameraGranted) {

            //missing CAMERA
            requestPermissions(new String[]{
                    "android.permission.CAMERA"
            }, 0xca);
        } else {

            //missing WRITE_EXTERNAL_STORAGE
            requestPermissions(new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 0xca);
        }
    }

    private void updateImagePreview() {
        Logger2.i("AddPhotoFragment", "updateImage: " + photoPath);

        if (TextUtils.isEmpty(photoPath)) {
            ImageView imageView = this.imageView;
            imageView.setImageResource(this.stockImageProvider.getBackgroundResId());
        } else {

            String effectivePath = photoPath;
            if (!kotlin.text.StringsKt.startsWith(effectivePath, "http", false)) {
                effectivePath = "file://" + effectivePath;
            }
            App.Companion.getPicasso().load(effectivePath)
                    .placeholder(R.color.black)
                    .error(R.drawable.youtube_error)
                    .into(this.imageView);
        }

    }

    /**
     * Returns true unless some entry is PERMISSION_DENIED. An empty array, from an interrupted
     * request, returns false, and {GRANTED, DENIED} returns false.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        int index = 0;

        int length = grantResults.length;

        while (true) {
            if (index >= length) {
                return true;
            }

            // Stops at the first denied entry. For example, {GRANTED, GRANTED} runs index up to 2
            // and returns true.
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                break;
            } else {
                index++;
            }
        }
        return false;
    }

    private void choosePicture() {
        Logger2.i("AddPhotoFragment", "choosePicture");
        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 0x65);
        }
    }

    private void choosePictureOrRequestPermission() {
        Logger2.i("AddPhotoFragment", "choosePictureOrRequestPermission");

        Context it = this.getContext();
        if (it == null) {
            return;
        }

        // Picking checks only WRITE_EXTERNAL_STORAGE. A grant under 0xc9 continues with
        // choosePicture.
        if (ContextCompat.checkSelfPermission(it, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            choosePicture();
        } else {
            requestPermissions(new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 0xc9);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger2.info("AddPhotoFragment", "onActivityResult");

        switch (requestCode) {
            case 0x65:
                Logger2.i("AddPhotoFragment", "onActivityResult: Select image: " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    cropSelectedImage(data.getData());
                }
                break;
            case 0x64:
                Logger2.i("AddPhotoFragment", "onActivityResult: Capture image: " + resultCode);
                if (resultCode == Activity.RESULT_OK) {

                    Uri imageUri = null;

                    // Prefers a URI returned by the camera app. The result may carry no data when
                    // EXTRA_OUTPUT was set, so it falls back to the URI that takePicture stored.
                    if (data != null && data.getData() != null) {
                        imageUri = data.getData();
                    } else {

                        //read last captured image path
                        Logger2.i("AddPhotoFragment", "onActivityResult: Capture image: lastCapturedImagePath: " + lastCapturedImageUri);
                        imageUri = lastCapturedImageUri;
                    }

                    cropSelectedImage(imageUri);
                }
                break;
            case 0x66:
                Logger2.i("AddPhotoFragment", "onActivityResult: Crop image");
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful crop sets photoPath. Reporting it, refreshing the preview
                    // and invalidating the menu switch the action from Skip to Next.
                    photoPath = data.getStringExtra("FILE");

                    if (listener != null) {
                        listener.onTitleChanged("AddPhotoFragment", photoPath);
                    }

                    updateImagePreview();

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger2.i("AddPhotoFragment", "onAttach");

        try {
            listener = (AddTitleListener) context;
        } catch (ClassCastException e) {
            // Fails fast when the host activity does not implement AddTitleListener.
            throw new ClassCastException(context + " must implement CreatePageListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.i("AddPhotoFragment", "onCreate");

        Bundle arguments = getArguments();

        // Missing arguments leave photoPath null, which the TextUtils.isEmpty checks treat as
        // empty.
        photoPath = arguments != null ? arguments.getString("photo") : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Returns early if a Next item is already in the menu, so it is never inflated or wired
        // twice.
        if (menu.findItem(R.id.next) != null) {
            return;
        }
        inflater.inflate(R.menu.create_campaign_next_menu, menu);

        final MenuItem nextMenuItem = menu.findItem(R.id.next);

        View menuItem = nextMenuItem.getActionView();

        menuItem.setOnClickListener(v -> {
            onNextClicked(AddPhotoFragment.this, nextMenuItem, v);
        });

        // Colors the action label with the theme's textOnBitmap attribute, with red as the
        // fallback when the attribute cannot be resolved.
        int textOnBitmap = app.ui.ThemeColors.getColor(requireContext(), R.attr.textOnBitmap, Color.RED);
        ((TextView) menuItem.findViewById(R.id.appbar_item_text)).setTextColor(textOnBitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.i("AddPhotoFragment", "onCreateView");

        int hasAnyCamera;

        View view = inflater.inflate(R.layout.add_photo_fragment, container, false);

        subMessageView = view.findViewById(R.id.sub_message);
        imageView = view.findViewById(R.id.image_view);

        takePhotoButton = view.findViewById(R.id.take_photo_button);
        choosePhotoButton = view.findViewById(R.id.choose_photo_button);

        if (takePhotoButton != null) {
            takePhotoButton.setOnClickListener(v -> {
                AddPhotoFragment.onTakePhotoClicked(AddPhotoFragment.this, v);
            });
        }

        if (choosePhotoButton != null) {
            choosePhotoButton.setOnClickListener(v -> {
                onChoosePhotoClicked(AddPhotoFragment.this, v);
            });
        }

        Context context = getContext();
        // Stays 0 unless the package manager reports FEATURE_CAMERA_ANY. In that case the
        // take-photo button is hidden and only picking remains.
        hasAnyCamera = 0;

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager != null && packageManager
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                hasAnyCamera = 1;
            }
        }

        if (hasAnyCamera == 0) {
            if (takePhotoButton != null) {
                takePhotoButton.setVisibility(View.GONE);
            }
        }

        // Shows the argument's image, or the stock background, before the view is first displayed.
        updateImagePreview();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId != R.id.next) {
            return super.onOptionsItemSelected(item);
        }

        Logger2.i("AddPhotoFragment", "onOptionsItemSelected: skip/next");

        // With no chosen photo, Next acts as Skip: the stock background is written out as a file
        // path and reported as the choice.
        if (TextUtils.isEmpty(photoPath)) {
            Logger2.i("AddPhotoFragment", "onOptionsItemSelected: no image selected, using stock background");

            photoPath = stockImageProvider.asFilePath(requireContext());
            // If asFilePath yields null or empty, nothing is reported, and the check below shows
            // an error instead of moving on.
            if (photoPath != null && photoPath.length() != 0) {

                if (listener != null) {
                    String photoPath = this.photoPath;
                    listener.onTitleChanged("AddPhotoFragment", photoPath);
                }
            }

        }

        // Moves on only with a non-empty path. Otherwise it shows the problem_selecting_image
        // message and stays on this step.
        if (TextUtils.isEmpty(photoPath)) {
            Logger2.i("AddPhotoFragment", "onOptionsItemSelected: no image selected, can't perform Next");
            InfoPresenter.presentForFragmentById$default(this, R.string.problem_selecting_image, null, null, null, 28, null);

        } else if (listener != null) {
            listener.onNextPressed("AddPhotoFragment");
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger2.i("AddPhotoFragment", "onPrepareOptionsMenu: " + !TextUtils.isEmpty(photoPath));

        View actionView = menu.findItem(R.id.next).getActionView();
        TextView textView = actionView.findViewById(R.id.appbar_item_text);

        // The label reads Skip while no photo is chosen and Next once one is;
        // onOptionsItemSelected handles both the same way.
        textView.setText(TextUtils.isEmpty(photoPath) ? R.string.skip : R.string.next);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
        // Codes 0xc9 and 0xca resume pick and capture when allGranted holds. Denials are only
        // logged, so the user has to tap again, and other request codes are ignored.
        switch (requestCode) {
            case 0xc9:
                if (allGranted(grantResults)) {
                    choosePicture();
                } else {
                    Logger2.i("AddPhotoFragment", "onRequestPermissionsResult: choosePicture: !granted");

                }

                return;
            case 0xca:
                if (allGranted(grantResults)) {
                    takePicture();
                } else {
                    Logger2.i("AddPhotoFragment", "onRequestPermissionsResult: takePicture: !granted");
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Returns early when the host is not an AppCompatActivity, which also skips enabling
        // navigation.
        AppCompatActivity appCompatActivity = activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;

        if (appCompatActivity == null) {
            return;
        }

        ActionBar appBar = appCompatActivity.getSupportActionBar();
        if (appBar != null) {
            appBar.setTitle(R.string.add_a_photo);
        }

        if (listener != null) {
            // Enables host navigation while this step is shown.
            listener.setNavigationEnabled(true);
        }

    }

    /**
     * Chooses this instance's stock background once, at construction.
     */
    public AddPhotoFragment() {
        this.stockImageProvider = StockBackground.companion.randomBackground();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Passes the initial photo path under "photo", which onCreate reads back.
         */
        public final AddPhotoFragment newInstance(String photo) {
            AddPhotoFragment fragment = new AddPhotoFragment();
            Bundle args = new Bundle();
            args.putString("photo", photo);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Static, so the capture URI outlives a recreated fragment instance for as long as the process
     * lives, and every instance shares it.
     */
    private static Uri lastCapturedImageUri;
}
