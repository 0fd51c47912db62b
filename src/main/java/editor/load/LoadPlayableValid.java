/*
 * Decides per check whether an imported video's container, codecs, resolution and frame rate can
 * be kept as is. The format checks read only the playable's metadata, while the resolution and fps
 * checks compare against limits read from the device cameras. Those limits come from camera2
 * characteristics first and, when that yields nothing, from CamcorderProfile. Each device helper
 * returns -1 when no limit is found, leaving only the fixed thresholds.
 */
package editor.load;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;

import com.cytevo.android.editor.ImportingEditorPlayable;

import java.util.Arrays;
import java.util.List;

import logging.Logger2;

/**
 * Checks whether an imported video can be used without compressing it
 */
public class LoadPlayableValid {
    /**
     * Matched by equals against getFileExtension, so values must be lowercase with no leading dot.
     */
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("3gp", "mp4", "webm", "mkv");

    /**
     * Highest upper bound of any camera's high-speed video fps range, e.g. ranges [120,120] and
     * [30,240] give 240. With none found, falls back to the largest QUALITY_HIGH_SPEED_LOW profile
     * frame rate; -1 if neither gives a value.
     */
    private static int getDeviceMaxFps(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return -1;
        }

        int maxFps = -1;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                Range<Integer>[] highSpeedVideoFpsRanges = map.getHighSpeedVideoFpsRanges();
                for (Range<Integer> highSpeedVideoFpsRange : highSpeedVideoFpsRanges) {
                    maxFps = Math.max(maxFps, highSpeedVideoFpsRange.getUpper());
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            // An error in the first pass returns the partial result, possibly -1, and skips the
            // profile fallback.
            Logger2.error("LoadPlayableValid", "getDeviceMaxFps m1", e);
            return maxFps;
        }

        if (maxFps > 0) {
            return maxFps;
        }

        try {
            for (String id : manager.getCameraIdList()) {
                // A non-numeric camera id throws NumberFormatException, an
                // IllegalArgumentException, which ends the fallback loop.
                int i = Integer.valueOf(id);
                if (CamcorderProfile.hasProfile(i, CamcorderProfile.QUALITY_HIGH_SPEED_LOW)) {
                    maxFps = Math.max(maxFps, CamcorderProfile.get(i, CamcorderProfile.QUALITY_HIGH_SPEED_LOW).videoFrameRate);
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Logger2.error("LoadPlayableValid", "getDeviceMaxFps m2", e);
        }

        return maxFps;
    }

    /**
     * Largest side of any camera's JPEG output size, so 4032x3024 yields 4032. Falls back to the
     * larger QUALITY_HIGH profile dimension, and -1 when neither gives a value.
     */
    private static int getDeviceMaxResolution(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return -1;
        }

        int maxRes = -1;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                Size[] outputSizes = map.getOutputSizes(ImageFormat.JPEG);
                if (outputSizes != null) {
                    for (Size outputSize : outputSizes) {
                        maxRes = Math.max(maxRes, Math.max(outputSize.getWidth(), outputSize.getHeight()));
                    }
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            // As with fps, an error here returns the partial result without trying the profile
            // fallback.
            Logger2.error("LoadPlayableValid", "getDeviceMaxRes m1", e);
            return maxRes;
        }

        if (maxRes > 0) {
            return maxRes;
        }

        try {
            for (String id : manager.getCameraIdList()) {
                int i = Integer.valueOf(id);
                if (CamcorderProfile.hasProfile(i, CamcorderProfile.QUALITY_HIGH)) {
                    CamcorderProfile camcorderProfile = CamcorderProfile.get(i, CamcorderProfile.QUALITY_HIGH);
                    maxRes = Math.max(maxRes, Math.max(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight));
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Logger2.error("LoadPlayableValid", "getDeviceMaxRes m2", e);
        }

        return maxRes;
    }

    /**
     * Valid when the codec string is neither null nor empty; the codec name itself is not checked.
     */
    public static boolean hasValidAudioCodec(ImportingEditorPlayable playable) {
        Logger2.info("LoadPlayableValid", "hasValidACodec: "+playable.getACodec());
        return !TextUtils.isEmpty(playable.getACodec());
    }

    public static boolean hasValidExtension(ImportingEditorPlayable playable) {
        Logger2.info("LoadPlayableValid", "hasValidExtn: "+playable.getFileExtension());
        return SUPPORTED_EXTENSIONS.contains(playable.getFileExtension());
    }

    public static boolean hasValidFps(Context context, ImportingEditorPlayable playable) {
        int deviceMaxFps = getDeviceMaxFps(context);
        Logger2.info("LoadPlayableValid", "hasValidFps: "+playable.getFps()+", "+deviceMaxFps);
        // Anything under 31 fps passes; faster video passes only up to the device limit, so 60 fps
        // passes against 240 but fails against -1.
        return playable.getFps() < 31 || playable.getFps() <= deviceMaxFps;
    }

    public static boolean hasValidResolution(Context context, ImportingEditorPlayable playable) {
        int videoRes = Math.max(playable.getXResolution(), playable.getYResolution());
        int deviceMaxResolution = getDeviceMaxResolution(context);
        Logger2.info("LoadPlayableValid", "hasValidResolution: "+videoRes+", "+deviceMaxResolution);
        // Uses the longer side, so 1080x1920 counts as 1920. Up to 1280 always passes; above that
        // it must not exceed the camera maximum, so 1920 passes against 4032 and 3840 fails
        // against 1920.
        return videoRes <= 1280 || videoRes <= deviceMaxResolution;
    }

    /**
     * Prefix match on the codec description per container: 3gp allows h263, h264 or mpeg4 Simple
     * Profile; mp4 allows h263, h264, h265 or hevc; webm and mkv allow vp8 or vp9; any other
     * extension is false. Extension and codec must be non-null, since switching on a null String
     * or calling startsWith on null throws NullPointerException.
     */
    public static boolean hasValidVideoCodec(ImportingEditorPlayable playable) {
        Logger2.info("LoadPlayableValid", "hasValidVCodec: "+playable.getFileExtension()+", "+playable.getVCodec());
        switch (playable.getFileExtension()) {
            case "3gp":
                return playable.getVCodec().startsWith("h263") || playable.getVCodec().startsWith("h264") || playable.getVCodec().startsWith("mpeg4 (Simple Profile)");
            case "mp4":
                return playable.getVCodec().startsWith("h263") || playable.getVCodec().startsWith("h264") || playable.getVCodec().startsWith("h265") || playable.getVCodec().startsWith("hevc");
            case "webm":
            case "mkv":
                return playable.getVCodec().startsWith("vp8") || playable.getVCodec().startsWith("vp9");
        }
        return false;
    }
}
