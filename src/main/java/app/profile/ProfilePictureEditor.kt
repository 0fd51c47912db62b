/*
 * Drives a profile picture change from the permission check through picking, cropping and
 * uploading, and reports a Boolean outcome to the caller's callback. onPhotoPickRequested stores
 * the anchor view and callback, requests any missing camera or storage permission, then opens the
 * album picker with this object as its listener. A picked file, from that picker or from the
 * system content chooser opened through onOpenOtherFiles, is normalized and sent to
 * CropImageActivity, and the cropped file path is uploaded with ImageUploader. The flow resumes
 * only when onRequestPermissionsResult and onActivityResult are called with the results the owner
 * fragment receives. Cancels, failures and the upload outcome are reported through finishWith.
 */
package app.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.core.ImageUrls
import com.cytevo.android.sauce.R
import com.cytevo.android.sauce.api_retrofit.images.ImageUploader
import com.cytevo.android.sauce.api_retrofit.images.UploadListener
import com.cytevo.android.sauce.api_retrofit.images.UploadType
import com.cytevo.android.sauce.profile.CropImageActivity
import feedback.ImageLoader
import feedback.InfoPresenter
import logging.Logger2 as Logger
import java.io.File
import java.io.Serializable

/**
 * Runs the "change profile picture" flow for the owning fragment: permissions, picking,
 * cropping and uploading the picture.
 *
 * The outcome is reported through [PhotoPickHandler.FlagCallback] as a [Boolean].
 * `true` means the profile picture was successfully updated; `false` means the flow was
 * cancelled or failed.
 */
internal class ProfilePictureEditor(
    val usersId: String,
    val owner: Fragment
) : PhotoPickHandler, PickCallback {

    /**
     * Set by onPhotoPickRequested and read only by finishWith, so a result produced before any
     * request reaches no one.
     */
    private var resultCallback: PhotoPickHandler.FlagCallback? = null
    /**
     * Kept so the picker can be opened later, after an asynchronous permission answer, against the
     * same view.
     */
    private var anchorView: View? = null

    /**
     * requireContext throws if the fragment is not attached, so the editor must be constructed
     * while its owner is attached.
     */
    private val context: Context = owner.requireContext()
    private val logTag = "ProfileEditPictureManagerImpl"

    // =================================================================================
    // Step 1: request permissions, then show the picture chooser.

    override fun onPhotoPickRequested(anchorView: View, callback: PhotoPickHandler.FlagCallback) {
        Logger.i(logTag, "start")
        // Both fields are stored before the permission check because launchPictureChooser and
        // finishWith read them later.
        this.anchorView = anchorView
        this.resultCallback = callback
        checkPermissionsAndChoose()
    }

    /**
     * Only a permission answer carrying this code continues the flow; answers with other codes are
     * ignored in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1001

    private fun checkPermissionsAndChoose() {
        Logger.i(logTag, "choosePictureOrRequestPermissions")
        // Collects only the permissions still missing. For example, with camera granted and
        // storage not, the request carries just WRITE_EXTERNAL_STORAGE; with both granted, the
        // chooser opens immediately.
        val required = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            required.add(Manifest.permission.CAMERA)
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            required.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (required.isEmpty()) {
            launchPictureChooser()
        } else {
            owner.requestPermissions(required.toTypedArray(), permissionRequestCode)
        }
    }

    private fun launchPictureChooser() {
        Logger.i(logTag, "choosePicture")
        val anchored = anchorView
        // Passing this registers the editor as the listener, so the picker's outcome comes back
        // through the overridden pick callbacks below.
        AlbumPicker.INSTANCE.open(context, true, false, anchored, this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.i(logTag, "onRequestPermissionsResult: requestCode = $requestCode")
        if (requestCode == permissionRequestCode) {
            // The chooser opens only if every requested permission was granted; any denial ends
            // the flow with false.
            if (allGranted(grantResults)) {
                launchPictureChooser()
            } else {
                Logger.i(logTag, "onRequestPermissionsResult: choosePicture: !granted")
                finishWith(false)
            }
        }
    }

    // =================================================================================
    // Step 2: pick a picture.

    override fun onOpenOtherFiles() {
        Logger.i(logTag, "onOtherFilesSelected")
        launchOtherFilePicker()
    }

    private fun launchOtherFilePicker() {
        Logger.i(logTag, "chooseOtherFile")
        // Asks for any openable image on the device. EXTRA_LOCAL_ONLY limits the choice to content
        // available locally.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
        // startActivityForResult throws ActivityNotFoundException when no app handles the intent,
        // so the chooser is launched only if one resolves.
        if (intent.resolveActivity(context.packageManager) != null) {
            owner.startActivityForResult(intent, REQUEST_ALTERNATIVE_FILE)
        }
    }

    override fun onCanceled() {
        Logger.i(logTag, "onCanceled")
        finishWith(false)
    }

    /**
     * Every selection is cropped as a PROFILE upload, whatever isTemporary says.
     */
    override fun onFileSelected(uri: Uri, isTemporary: Boolean) {
        Logger.i(logTag, "onFileSelected: uri=$uri")
        // Step 3: crop the chosen image as a profile picture.
        startCrop(UploadType.PROFILE, uri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches on the request codes in the companion object; results for any other code are
        // left to other handlers.
        when (requestCode) {
            REQUEST_CROP -> this.onCropImageDone(resultCode, data)
            REQUEST_ALTERNATIVE_FILE -> this.onChooseOtherFileDone(resultCode, data)
        }
    }

    // =================================================================================
    // Step 3: process the picture.

    /**
     * Launches [CropImageActivity] with the given content [uri].
     */
    private fun startCrop(uploadType: UploadType, uri: Uri?) {
        Logger.i(logTag, "cropSelectedImage: $uri")
        if (uri == null) {
            return
        }

        // A URI that cannot be normalized shows file_not_found and ends the flow with false before
        // any crop starts.
        val normalized = normalizeUri(uri)
        if (normalized == null) {
            InfoPresenter.presentForFragmentById(owner, R.string.file_not_found)
            finishWith(false)
            return
        }
        val intent = Intent(context, CropImageActivity::class.java).apply {
            putExtra("CONTENT_URI", normalized)
            // The cast selects the Serializable overload of putExtra. onCropImageDone reads the
            // same key back from the crop result with getSerializableExtra.
            putExtra("UPLOAD_TYPE", uploadType as Serializable)
        }
        owner.startActivityForResult(intent, REQUEST_CROP)
    }

    /**
     * Converts a non-absolute [uri] to an absolute [Uri] using [File].
     *
     * @return The normalized URI, or null if normalization failed.
     */
    private fun normalizeUri(uri: Uri): Uri? {
        val result = when {
            uri.isAbsolute -> {
                Logger.i(logTag, "normalizeUri: no change: $uri")
                uri.normalizeScheme()
            }
            else -> {
                val path = uri.path ?: return null.also {
                    Logger.i(logTag, "normalizeUri: failed to normalize: $uri)")
                }
                val file = File(path)
                if (file.exists()) {
                    Uri.fromFile(file).also {
                        Logger.i(logTag, "normalizeUri: normalized to $it")
                    }
                } else {
                    null
                }
            }
        }

        // A schemeless URI whose file does not exist is logged only here.
        if (result == null) {
            Logger.i(logTag, "normalizeUri: failed to normalize: $uri)")
        }

        return result
    }

    private fun onChooseOtherFileDone(resultCode: Int, data: Intent?) {
        Logger.i(logTag, "onChooseOtherFileDone")
        when (resultCode) {
            Activity.RESULT_OK -> {
                val uri = data?.data
                if (uri == null) {
                    Logger.i(logTag, "onChooseOtherFileDone: No URI returned")
                    finishWith(false)
                } else {
                    // Step 2 -> 3.
                    onFileSelected(uri, isTemporary = false)
                }
            }
            Activity.RESULT_CANCELED -> {
                Logger.i(logTag, "onChooseOtherFileDone: Cancelled")
                finishWith(false)
            }
        }
    }

    private fun onCropImageDone(resultCode: Int, data: Intent?) {
        Logger.i(logTag, "onCropImageDone")
        when (resultCode) {
            Activity.RESULT_OK -> {
                // The crop result supplies the output path under FILE and echoes UPLOAD_TYPE; a
                // missing FILE arrives as null and is handled in uploadImage.
                val filePath = data!!.getStringExtra("FILE")
                val uploadType = data.getSerializableExtra("UPLOAD_TYPE") as UploadType
                // Step 3 -> 4.
                uploadImage(filePath, uploadType)
            }
            Activity.RESULT_CANCELED -> {
                Logger.i(logTag, "onCropImageDone: Cancelled")
                finishWith(false)
            }
        }
    }

    // =================================================================================
    // Step 4: upload the picture.

    /**
     * Uploads [filePath] using [uploadType], reloading the user's images on success.
     */
    private fun uploadImage(filePath: String?, uploadType: UploadType) {
        Logger.i(logTag, "uploadImage: filePath: $filePath, uploadType: $uploadType")

        when {
            filePath == null -> {
                Logger.i(logTag, "processImage: filePath==null")
                InfoPresenter.presentForFragmentById(owner, R.string.file_not_found)
                finishWith(false)
            }
            else -> {
                // A new uploader is created for each upload, and the listener is attached before
                // upload is called, so the completion callback has a receiver.
                val uploader = ImageUploader(context).apply {
                    setCallback(object : UploadListener {
                        override fun onComplete(success: Boolean) {
                            when {
                                success -> {
                                    Logger.i(logTag, "uploadImage: onResult: success")
                                    // Both the default and the medium-quality image URLs are
                                    // invalidated, so neither cached size keeps showing the old
                                    // picture.
                                    ImageLoader.invalidate(ImageUrls.getUserImageUrl(usersId))
                                    ImageLoader.invalidate(ImageUrls.buildUserImageUrl(usersId, ImageUrls.ImageQuality.MEDIUM))
                                    // The completion can arrive after the fragment is detached;
                                    // the message is then skipped, but the result is still
                                    // reported below.
                                    if (owner.isAdded) {
                                        InfoPresenter.presentForFragmentById(owner, R.string.image_updated)
                                    }
                                }
                                else -> {
                                    Logger.i(logTag, "uploadImage: onResult: failure")
                                }
                            }
                            // Reached for both outcomes, so the caller receives the upload's own
                            // success flag.
                            finishWith(success)
                        }

                        override fun onProgress(percentProgress: Int) {
                            // Progress is only logged; the caller learns nothing until completion.
                            Logger.i(logTag, "onProgress: $percentProgress")
                        }
                    })
                }
                uploader.upload(uploadType, filePath)
            }
        }
    }

    // =================================================================================
    // Completion.

    private fun finishWith(result: Boolean) {
        // Every cancel, failure and upload outcome in this class ends here.
        Logger.i(logTag, "commonFinish: success = $result")
        resultCallback?.onResult(result)
    }

    private fun allGranted(grantResults: IntArray): Boolean {
        // An interrupted request delivers no results, which is not a grant.
        if (grantResults.isEmpty()) return false
        for (result in grantResults) {
            // Returns false on the first denial. For example, [GRANTED, DENIED] gives false, and
            // [GRANTED, GRANTED] gives true.
            if (result == PackageManager.PERMISSION_DENIED) {
                Logger.i(logTag, "wasGranted: denied")
                return false
            }
        }
        Logger.i(logTag, "wasGranted: permitted")
        return true
    }

    companion object {
        /**
         * These codes differ from each other and from permissionRequestCode, which keeps
         * onActivityResult's dispatch unambiguous.
         */
        private const val REQUEST_CROP = 1000
        private const val REQUEST_ALTERNATIVE_FILE = 1251
    }
}
