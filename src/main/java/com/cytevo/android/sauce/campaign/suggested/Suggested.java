/*
 * Gson fills description from the JSON key of the same name; the constructor sets it directly for
 * objects built in code.
 */
package com.cytevo.android.sauce.campaign.suggested;

import com.google.gson.annotations.SerializedName;

/**
 * The suggestion details attached to a suggested campaign.
 */
public final class Suggested {
    @SerializedName("description")
    private String description;

    public Suggested(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }
}
