/*
 * Holds an upload's status, optional numeric id and title in volatile fields, so other threads see
 * the latest write. It writes these fields to a Parcel and reads them back in the same order.
 */
package app.upload2;

import android.os.Parcel;

import app.media3.MediaItem;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UploadItemState implements MediaItem {
    @NotNull
    private volatile ItemStatus status = ItemStatus.NOT_STARTED;
    @Nullable
    private volatile Integer id;
    @NotNull
    private volatile String title = "";

    @Nullable
    public Integer getId() {
        return id;
    }

    public void setId(@Nullable Integer id) {
        this.id = id;
    }

    @NotNull
    @Override
    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(@NotNull ItemStatus itemStatus) {
        status = itemStatus;
    }

    @NotNull
    public String getPath() {
        // Returns the title field; setTitle is the only setter that changes it.
        return title;
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
    }

    /**
     * Writes in the order id, status, title, which readFromParcel must follow. A null id is
     * written as 0.
     */
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Integer storedId = this.getId();
        parcel.writeInt(storedId == null ? 0 : storedId);
        parcel.writeSerializable(this.getStatus());
        parcel.writeString(this.getPath());
    }

    /**
     * A null status read back throws through requireNonNull; a null title becomes "UNKNOWN".
     */
    public final void readFromParcel(@NotNull Parcel parcel) {
        this.setId(parcel.readInt());
        ItemStatus itemStatus = (ItemStatus) parcel.readSerializable();
        Objects.requireNonNull(itemStatus);
        this.setStatus(itemStatus);
        String readTitle = parcel.readString();
        if (readTitle == null) {
            readTitle = "UNKNOWN";
        }

        this.setTitle(readTitle);
    }
}
