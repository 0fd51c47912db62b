/*
 * Holds an ordered list of FeedCards and carries it through JSON and Parcel form. A list is built
 * from a server trick array (keeping only tricks with a non-empty YTfileList), from a JSON array
 * through FACTORY, or from a Parcel through CREATOR. The Parcel form is a count followed by each
 * card's own parcel, which readFromParcel reads back in the same order. The Object-typed list
 * methods return false or -1 for anything that is not a FeedCard and otherwise pass to card-typed
 * helpers.
 */
package com.cytevo.android.sauce.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public final class FeedCardList extends ArrayList<FeedCard> implements Parcelable {

    public FeedCardList() {
    }

    /**
     * Calls super.size() because size() is overridden to call getCount; calling size() here would
     * recurse forever.
     */
    public int getCount() {
        return super.size();
    }

    /**
     * As with getCount, each card helper calls the ArrayList method through super, since the
     * overridden Object version calls back into these helpers.
     */
    public int indexOfCard(FeedCard card) {
        return super.indexOf(card);
    }

    public int lastIndexOfCard(FeedCard card) {
        return super.lastIndexOf(card);
    }

    public boolean removeCard(FeedCard card) {
        return super.remove(card);
    }

    public boolean containsCard(FeedCard card) {
        return super.contains(card);
    }

    @Override
    public boolean contains(Object o) {
        // A non-FeedCard argument returns false at once, without an equality check against the
        // elements.
        if (!(o instanceof FeedCard)) {
            return false;
        }
        return containsCard((FeedCard) o);
    }

    @Override
    public int indexOf(Object o) {
        if (!(o instanceof FeedCard)) {
            return -1;
        }
        return indexOfCard((FeedCard) o);
    }

    @Override
    public int lastIndexOf(Object o) {
        if (!(o instanceof FeedCard)) {
            return -1;
        }
        return lastIndexOfCard((FeedCard) o);
    }

    @Override
    public boolean remove(Object o) {
        if (!(o instanceof FeedCard)) {
            return false;
        }
        return removeCard((FeedCard) o);
    }

    @Override
    public int size() {
        return getCount();
    }

    public static final class FeedCardListFactory {
        private FeedCardListFactory() {
        }

        /** Builds a list from the JSON written by toJson, skipping malformed cards. */
        public FeedCardList fromJson(JSONArray cardsJson) throws JSONException {
            FeedCardList deserialized = new FeedCardList();
            for (int i = 0; i < cardsJson.length(); i++) {
                JSONObject jso = cardsJson.getJSONObject(i);
                FeedCard fromJson = FeedCard.FACTORY.fromJson(jso);
                if (fromJson != null) {
                    deserialized.add(fromJson);
                }
            }
            return deserialized;
        }
    }

    public static final FeedCardListFactory FACTORY = new FeedCardListFactory();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so readFromParcel knows how many cards follow.
        dest.writeInt(size());
        java.util.Iterator<FeedCard> it = this.iterator();
        while (it.hasNext()) {
            FeedCard card = it.next();
            // Each card writes its full parcel, including inherited state, back to back with no
            // separators.
            card.writeToParcel(dest, flags);
        }
    }

    /** Saves this list to a JSON array. */
    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        java.util.Iterator<FeedCard> it = this.iterator();
        while (it.hasNext()) {
            FeedCard card = it.next();
            json.put(card.toJson());
        }
        return json;
    }

    /** Builds cards from a server trick list, skipping tricks without any video file. */
    public FeedCardList(String parentReelId, JSONArray trickList) {
        super();
        try {
            for (int i = 0; i < trickList.length(); i++) {
                JSONObject trick = trickList.getJSONObject(i);
                // getJSONObject throws when a trick has no YTfileList. The catch then ends the
                // loop and keeps the cards added so far, so if the second of three tricks lacks
                // one, only the first is kept.
                if (trick.getJSONObject("YTfileList").length() > 0) {
                    add(new FeedCard(parentReelId, trick));
                }
            }
        } catch (JSONException exception) {
            Logger2.logException("FeedCardList", "JSONException", exception);
        }
    }

    private void readFromParcel(Parcel parcel) {
        // Clears the list first so the list holds only the cards read from the Parcel.
        clear();
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            // Each FeedCard(Parcel) call consumes exactly one card's data, so the next iteration
            // starts at the following card.
            FeedCard card = new FeedCard(parcel);
            add(card);
        }
    }

    public FeedCardList(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Required by Parcelable; rebuilds the list through the Parcel constructor.
     */
    public static final Creator<FeedCardList> CREATOR = new Creator<FeedCardList>() {
        @Override
        public FeedCardList createFromParcel(Parcel in) {
            return new FeedCardList(in);
        }

        @Override
        public FeedCardList[] newArray(int size) {
            return new FeedCardList[size];
        }
    };
}
