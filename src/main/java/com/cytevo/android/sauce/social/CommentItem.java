/*
 * Holds one comment, with its author's id and names, comment id, message and time, and converts it
 * between three forms: the server JSON read by the JSONObject constructor, the flatter JSON that
 * toJSON writes and FACTORY.fromJSON reads back, and an Android Parcel. The string fields start
 * empty, so a key that is never read leaves them empty rather than null. The picture fields are
 * only ever cleared here, and equals and hashCode use the other six fields.
 */
package com.cytevo.android.sauce.social;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public final class CommentItem implements Parcelable {
    private String mUserId = "";
    private String mCommentId = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mMessage = "";
    /**
     * SimpleDateFormat reads the server string in the device's default zone. The field is null
     * when parsing fails, and also when the six-argument constructor is given null.
     */
    private Date mDate; //local time

    //profile pic
    private boolean mHasProfilePic;
    private Bitmap mProfilePic;

    public final String getMessage() {
        return mMessage;
    }

    public final Date getDate() {
        return mDate;
    }

    public final String getFirstName() {
        return mFirstName;
    }

    public final String getLastName() {
        return mLastName;
    }

    public final String getUserId() {
        return mUserId;
    }

    private CommentItem() {
    }

    /**
     * Uses the same keys that fromJSON reads back, so a round trip keeps the id, names, comment id
     * and message. The datetime key is left out when the date is null.
     */
    public final JSONObject toJSON() {

        JSONObject json = new JSONObject();

        try {

            json.put("usersId", mUserId);
            json.put("firstName", mFirstName);
            json.put("lastName", mLastName);
            json.put("commentId", mCommentId);
            json.put("comment", mMessage);
            if (mDate != null) {
                json.put("datetime", mDate.getTime());
            }
            json.put("profilePic", mProfilePic);
            json.put("hasProfilePic", mHasProfilePic);

        } catch (JSONException e) {
            Logger2.warn("CommentItem", "toJSON: JSONException", e);
        }

        return json;
    }

    public CommentItem(String userId, String firstName, String lastName, String commentId, String message, Date date) {
        mUserId = userId;
        mFirstName = firstName;
        mLastName = lastName;
        mCommentId = commentId;
        mMessage = message;
        mDate = date;
    }

    /**
     * Reads the server shape, where the names sit in a nested user_info object and either one may
     * be absent. getString throws on a missing key, and the catch then keeps whatever was set
     * before it. For example, a missing commentId keeps the user id and names, but the message
     * stays empty and the date stays null.
     */
    public CommentItem(JSONObject json) {
        try {
            mUserId = json.getString("usersid");
            if (json.has("user_info")) {
                JSONObject user_info = json.getJSONObject("user_info");
                if (user_info.has("firstName")) {
                    mFirstName = user_info.getString("firstName");
                }
                if (user_info.has("lastName")) {
                    mLastName = user_info.getString("lastName");
                }
            }
            mCommentId = json.getString("commentId");
            mMessage = json.getString("message");

            // The pattern has no zone, so the string is taken as wall-clock time in the default
            // zone. Any other layout throws ParseException, which leaves only the date null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String date = json.getString("date");
            try {
                mDate = sdf.parse(date);

            } catch (ParseException e) {
                Logger2.error("CommentItem", "Date ParseException: dateString: " + date, e);
            }
        } catch (JSONException e) {
            Logger2.error("CommentItem", "Constructor: JSONException", e);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value. The picture is not sent, so a copy never has one.
     */
    private CommentItem(Parcel in) {
        mUserId = in.readString();
        mCommentId = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mMessage = in.readString();
        long time = in.readLong();
        mDate = time == Long.MIN_VALUE ? null : new Date(time);

        mProfilePic = null;
        mHasProfilePic = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mCommentId);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mMessage);
        // The date is sent as epoch milliseconds, or Long.MIN_VALUE when it is null. new Date(long)
        // on the other side compares equal, because Date equality uses getTime.
        dest.writeLong(mDate != null ? mDate.getTime() : Long.MIN_VALUE);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CommentItem) {
            CommentItem ci = (CommentItem) o;
            return Objects.equals(ci.mUserId, mUserId)
                    && Objects.equals(ci.mCommentId, mCommentId)
                    && Objects.equals(ci.mFirstName, mFirstName)
                    && Objects.equals(ci.mLastName, mLastName)
                    && Objects.equals(ci.mMessage, mMessage)
                    && Objects.equals(ci.mDate, mDate);

        } else
            return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUserId, mCommentId, mFirstName, mLastName, mMessage, mDate);
    }

    @Override
    public String toString() {
        return this.toJSON().toString();
    }

    public static final CommentItemFactory FACTORY = new CommentItemFactory();

    public static final class CommentItemFactory {

        private CommentItemFactory() {
        }

        /**
         * The opt getters return an empty string or zero for a missing key instead of throwing. A
         * missing datetime therefore becomes new Date(0), so an item whose date was null comes
         * back with a date of zero milliseconds.
         */
        public final CommentItem fromJSON(JSONObject jsonObject) {
            CommentItem commentItem = new CommentItem();

            try {
                if (false) {
                    // keeps the JSONException handler below legal for the compiler
                    throw (JSONException) null;
                }
                commentItem.mUserId = jsonObject.optString("usersId");
                commentItem.mFirstName = jsonObject.optString("firstName");
                commentItem.mLastName = jsonObject.optString("lastName");
                commentItem.mCommentId = jsonObject.optString("commentId");
                commentItem.mMessage = jsonObject.optString("comment");
                commentItem.mDate = new Date(jsonObject.optLong("datetime"));

                commentItem.mProfilePic = null;
                commentItem.mHasProfilePic = false;

                return commentItem;
            } catch (JSONException e) {
                Logger2.warn("CommentItem", "fromJSON: JSONException", e);
                return null;
            }
        }
    }

    /**
     * Android uses this to rebuild items from a Parcel, for example when a CommentItem travels in
     * an Intent extra.
     */
    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {

        @Override
        public CommentItem createFromParcel(Parcel in) {
            return new CommentItem(in);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
}
