/*
 * Extends the editor item with the imported clip's resolution, frame rate and video and audio
 * codec strings, all fixed at construction. Both serialized forms place these values after
 * everything the superclass writes: toJson adds keys to the superclass object, and writeToParcel
 * appends them to the superclass's parcel data. The private parcel constructor must therefore read
 * the superclass first and then these five fields in the same order. toString reuses the JSON
 * form.
 */
package com.cytevo.android.editor;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * An extension of EditorPlayable that carries additional information about the imported video.
 */
public class ImportingEditorPlayable extends EditorPlayable {

    public static final Parcelable.Creator<ImportingEditorPlayable> CREATOR
            = new Parcelable.Creator<ImportingEditorPlayable>() {

        @Override
        public ImportingEditorPlayable createFromParcel(Parcel in) {
            // Goes through the private parcel constructor, which is the only way this class is
            // rebuilt from a parcel.
            return new ImportingEditorPlayable(in);
        }

        @Override
        public ImportingEditorPlayable[] newArray(int size) {
            return new ImportingEditorPlayable[size];
        }
    };

    private final int xResolution;
    private final int yResolution;
    private final float fps;
    private final String vCodec;
    private final String aCodec;

    public ImportingEditorPlayable(String id,
                                   int startMs,
                                   int endMs,
                                   Uri thumbnail,
                                   String path,
                                   int durationMs,
                                   int xRes,
                                   int yRes,
                                   float fps,
                                   String vCodec,
                                   String aCodec,
                                   int inherentRotation,
                                   String imagePath) {
        // Uses the superclass constructor that takes no storage type.
        super(id, startMs, endMs, thumbnail, path, durationMs, inherentRotation, imagePath);
        this.xResolution = xRes;
        this.yResolution = yRes;
        this.fps = fps;
        this.vCodec = vCodec;
        this.aCodec = aCodec;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        // If a put throws, the error is logged and the object is still returned, without that key
        // or any key added after it.
        try {
            jsonObject.put("xResolution", xResolution);
            jsonObject.put("yResolution", yResolution);
            jsonObject.put("fps", fps);
            jsonObject.put("vCodec", vCodec);
            jsonObject.put("aCodec", aCodec);
        } catch (JSONException e) {
            Logger2.error("ImportingEditorPlayable", "toString: JSONException", e);
        }
        return jsonObject;
    }


    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getACodec() {
        return aCodec;
    }

    public String getFileExtension() {
        // Returns the text after the last dot, lowercased, so "/clips/a.MP4" gives "mp4". With no
        // dot, lastIndexOf gives -1, the substring starts at 0, and the whole path comes back
        // lowercased.
        return getVideoPath().substring(getVideoPath().lastIndexOf(".") + 1).toLowerCase();
    }

    public float getFps() {
        return fps;
    }

    public String getVCodec() {
        return vCodec;
    }

    public int getXResolution() {
        return xResolution;
    }

    public int getYResolution() {
        return yResolution;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass fields go first, followed by width, height, fps, video codec and audio codec.
        super.writeToParcel(out, flags);
        out.writeInt(xResolution);
        out.writeInt(yResolution);
        out.writeFloat(fps);
        out.writeString(vCodec);
        out.writeString(aCodec);
    }

    /**
     * Reconstruct an item from the data persisted by #writeToParcel.  The data is then accessible
     * via the getter methods, just as with any other instance of {@link ImportingEditorPlayable}.
     */
    private ImportingEditorPlayable(Parcel in) {
        // Reads must mirror writeToParcel exactly, or every later value would be taken from the
        // wrong position.
        super(in);
        xResolution = in.readInt();
        yResolution = in.readInt();
        fps = in.readFloat();
        vCodec = in.readString();
        aCodec = in.readString();
    }
}
