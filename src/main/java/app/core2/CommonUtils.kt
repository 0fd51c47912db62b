/*
 * Collects Android helpers used across the app: hiding and showing the soft keyboard, reading free
 * storage, building a device-info JSON object, walking up to the outermost fragment, choosing a
 * screen orientation and formatting timestamps. The only shared state is a single cached Long with
 * the time it was stored. getCachedValue returns it for one day after setCachedValue stores it.
 * getDeviceInfo, getAndroidVersionName and unregisterQuietly log their exceptions rather than
 * throw them.
 */
package app.core2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.media3.ConfigReader
import app.media3.DeviceCapabilities
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastUtils
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject

object CommonUtils {

    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        if (context == null) return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A null view leaves the keyboard alone, since the view's window token is what
        // hideSoftInputFromWindow needs.
        view?.let {
            it.clearFocus()
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    @JvmStatic
    fun hideKeyboard(activity: FragmentActivity?) {
        if (activity == null) return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falling back to the decor view gives a window token even when nothing has focus.
        val view = activity.currentFocus ?: activity.window.decorView
        with(view) {
            clearFocus()
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    @JvmStatic
    fun getAvailableStorageBytes(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        // Returns the free bytes on the data partition: the blocks available to the app times the
        // block size, both computed as Long.
        return availableBlocks * blockSize
    }

    @JvmStatic
    fun getDeviceInfo(context: Context): JSONObject {
        val json = JSONObject()
        try {
            json.put("brand", Build.BRAND)
            json.put("device", Build.DEVICE)
            json.put("display", Build.DISPLAY)
            json.put("manufacturer", Build.MANUFACTURER)
            json.put("model", Build.MODEL)
            json.put("product", Build.PRODUCT)
            json.put("version", getAndroidVersionName())

            // The inner try keeps the Build fields already written if the package lookup fails. A
            // JSONException skips the remaining puts, but the partly filled object is still
            // returned.
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                json.put("appVersionName", pInfo.versionName)
                json.put("appVersionCode", pInfo.versionCode)

            } catch (e: PackageManager.NameNotFoundException) {
                Logger2.error("CommonUtils", "getDeviceInfo: getAppVersionName: Exception", e)
            }

        } catch (e: JSONException) {
            Logger2.error("CommonUtils", "getDeviceInfo: JSONException", e)

        }
        return json
    }

    @JvmStatic
    fun getRootFragment(fragment: Fragment): Fragment {
        val parent = fragment.parentFragment
        // Recurses up parentFragment until it reaches a fragment with no parent; a top-level
        // fragment returns itself.
        if (parent != null) return getRootFragment(parent)
        return fragment
    }

    /**
     * Returns a persistent Unique ID that is valid for the whole device
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getUniqueId(context: Context): String {
        Logger2.info("CommonUtils", "* getUniqueId")

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // The telephony lookup is only reached when ANDROID_ID is null or empty.
        if (!androidId.isNullOrEmpty()) return androidId

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val telephonyId: String = telephonyManager.deviceId
        return telephonyId
    }

    /**
     * General code for showing the keyboard
     */
    @JvmStatic
    fun showKeyboard(editText: EditText) {
        val editTextRef = WeakReference<EditText>(editText)
        val mainHandler = Handler(Looper.getMainLooper())
        // Posting defers the work to a later main-thread message, even when called on the main
        // thread. The weak reference lets the EditText be collected in the meantime, and if it is,
        // nothing happens.
        mainHandler.post { showKeyboardNow(editTextRef) }
    }

    private fun showKeyboardNow(editTextRef: WeakReference<EditText>) {
        val editText = editTextRef.get() ?: return

        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    @JvmStatic
    fun roundToDecimals(d: Float, decimalPlace: Int): Float {
        val pow = Math.pow(10.0, decimalPlace.toDouble())
        // Example: d=3.14159f with decimalPlace=2 gives pow=100.0, Math.round(314.159...)=314, and
        // the result 3.14. A negative decimalPlace rounds to tens and beyond: 1234f with -1 gives
        // 1230.
        return (Math.round(d * pow) / pow).toFloat()
    }

    @JvmStatic
    fun formatTimestamp(timestamp: kotlin.Long?, timeZone: TimeZone?): String {
        val cal = Calendar.getInstance()
        // Both arguments must be non-null; otherwise the !! throws NullPointerException.
        cal.timeInMillis = timestamp!!
        cal.timeZone = timeZone!!
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // The formatter's own zone decides the printed fields, so the Calendar's zone is copied
        // onto it and the text shows the wall-clock time in timeZone.
        format.timeZone = cal.timeZone
        return format.format(cal.time)
    }

    @JvmStatic
    fun unregisterQuietly(context: Context?, receiver: BroadcastReceiver?) {
        try {
            // Null arguments fail at !! with a NullPointerException, which the generic catch logs
            // like any other failure.
            val lbm = LocalBroadcastUtils.getInstance(context!!)
            lbm.unregisterReceiver(receiver!!)

        } catch (iae: IllegalArgumentException) {
            Logger2.warn("CommonUtils", "unregisterQuietly: IllegalArgumentException:$iae", iae)

        } catch (e: Exception) {
            Logger2.warn("CommonUtils", "unregisterQuietly: Exception:$e", e)
        }
    }

    // USER when the layout check fails, rotation is requested and the device supports it; USER_PORTRAIT otherwise
    fun getScreenOrientation(activity: Activity, rotatable: Boolean): Int {
        var orientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        if (!ConfigReader.INSTANCE.readBoolean(activity) && rotatable && DeviceCapabilities.isSupported()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
        return orientation
    }

    fun getAndroidVersionName(): String {
        // Reflects over the public constants of Build.VERSION_CODES and returns the name of the
        // first one whose value equals the running SDK_INT. If none matches, the number itself is
        // returned as text.
        val fields = Build.VERSION_CODES::class.java.fields
        val fieldCount = fields.size
        for (i in 0 until fieldCount) {
            val field = fields[i]
            val fieldName = field.name
            var fieldValue = -1

            try {
                // The fields are static, so the receiver object passed to getInt is ignored. A
                // field that cannot be read keeps -1 and never matches.
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                Logger2.debug("CommonUtils", "getAndroidVersionName: Exception", e)
            } catch (e: IllegalAccessException) {
                Logger2.debug("CommonUtils", "getAndroidVersionName: Exception", e)
            } catch (e: NullPointerException) {
                Logger2.debug("CommonUtils", "getAndroidVersionName: Exception", e)
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                return fieldName
            }
        }
        return Build.VERSION.SDK_INT.toString()
    }

    /**
     * Long.MIN_VALUE marks an unset cache, so storing Long.MIN_VALUE reads back as no value.
     */
    private var cachedValue = kotlin.Long.MIN_VALUE
    private var cachedAt = kotlin.Long.MIN_VALUE

    // The cached value is valid for one day after it was set
    fun getCachedValue(): kotlin.Long {
        // Example: for a value set at time t, a read at t+86400000 ms still returns it, and a read
        // one millisecond later returns Long.MIN_VALUE.
        if (cachedValue != kotlin.Long.MIN_VALUE && cachedAt != kotlin.Long.MIN_VALUE && System.currentTimeMillis() - cachedAt <= 86400000L) {
            return cachedValue
        }
        return kotlin.Long.MIN_VALUE
    }

    fun setCachedValue(b: kotlin.Long) {
        cachedValue = b
        cachedAt = System.currentTimeMillis()
    }
}
