/*
 * Holds only the reel id, which Gson fills from the "reelId" key; it stays null when that key is
 * missing.
 */
package com.cytevo.android.sauce.campaign.choose;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reel returned by reel/copy. The server names the id "reelId", as in the reel
 * JSON read by EditItem.
 */
public final class Reel {
    @SerializedName("reelId")
    private String id;

    public final String getId() {
        return id;
    }
}
