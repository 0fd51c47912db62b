/*
 * Wraps either an EditItem or a FeedCard behind the VideoItem interface and forwards every
 * VideoItem query to whichever one is present. The type tag picks the wrapped object, and
 * equality, hashing and toString depend only on that object's media identifier. The class is
 * Parcelable: it writes the tag and then each optional item behind a presence flag, and
 * ParcelCreator reads them back in the same order.
 */
package com.cytevo.android.sauce.selecteditems

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import app.selectedvideos.VideoItem
import com.cytevo.android.common.upload.StorageType
import com.cytevo.android.sauce.feed.FeedCard
import com.cytevo.android.sauce.timeline.EditItem
import com.cytevo.android.sauce.util.MediaIdentifier

/**
 * Wrapper for EditItems and Feedcards.
 */
data class SelectedVideo(
        val type: SourceKind,
        val editItem: EditItem?,
        val feedCard: FeedCard?
) : VideoItem, Parcelable {

    constructor(editItem: EditItem) : this(SourceKind.EditItem, editItem, null)
    constructor(feedCard: FeedCard) : this(SourceKind.FeedCard, null, feedCard)

    enum class SourceKind {
        EditItem,
        FeedCard
    }

    /**
     * Exactly one of the two items must be non-null; passing both or neither throws
     * IllegalArgumentException. The type tag must also name the non-null one, because
     * createDelegate relies on it.
     */
    init {
        require((editItem == null && feedCard != null)
                || (editItem != null && feedCard == null)
        )
    }

    val selectedEditItem: EditItem?
        get() = editItem

    val selectedFeedCard: FeedCard?
        get() = feedCard

    override fun getByteSize(): Long
        = sizeSource.byteSize

    override fun getStorageType(): StorageType
        = storageSource.storageType

    override fun isLocal(): Boolean {
        return readySource.isLocal()
    }

    override fun getMediaIdentifier(): MediaIdentifier
        = identifierSource.mediaIdentifier

    override fun toUri(context: Context): Uri = VideoItem.VideoItemDefaults.resolveUri(this, context)

    override fun getDuration(): Double?
        = durationSource.duration

    override fun getPath(): String {
        return titleSource.getPath()
    }

    override fun toString(): String {
        return createDelegate().mediaIdentifier.toString()
    }

    override fun hashCode(): Int {
        return createDelegate().mediaIdentifier.hashCode()
    }

    /**
     * Two wrappers are equal when their media identifiers match, whatever the source kind, so an
     * EditItem wrapper and a FeedCard wrapper for the same media compare equal. hashCode uses the
     * same identifier, which keeps it consistent with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != SelectedVideo::class.java) return false

        other as SelectedVideo

        val a = createDelegate()
        val b = other.createDelegate()
        return a.mediaIdentifier == b.mediaIdentifier
    }


    /**
     * Defers calls to the correct source class.
     */
    private fun createDelegate(): VideoItem {
        return when (type) {
            SourceKind.EditItem -> editItem!!
            SourceKind.FeedCard -> feedCard!!
        }
    }

    /**
     * These run after the require check above, in declaration order, and each holds the same
     * delegate object, resolved once at construction.
     */
    private val identifierSource = createDelegate()
    private val titleSource = createDelegate()
    private val sizeSource = createDelegate()
    private val durationSource = createDelegate()
    private val readySource = createDelegate()
    private val storageSource = createDelegate()

//////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Factory
//////////////////////////////////////////////////////////////////////////////////////////////////////////////

    companion object Factory {
        fun fromEditItems(items: List<EditItem>): ArrayList<SelectedVideo> {
            return ArrayList(items.map { SelectedVideo(it) })
        }


//////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Parceling
//////////////////////////////////////////////////////////////////////////////////////////////////////////////

        @JvmField
        val CREATOR: Parcelable.Creator<SelectedVideo> = ParcelCreator()
    }


    /**
     * Reads fields in the order writeToParcel writes them: the tag name, then a flag followed by
     * an EditItem if the flag is nonzero, then a flag and a FeedCard in the same way.
     */
    class ParcelCreator : Parcelable.Creator<SelectedVideo> {
        override fun createFromParcel(parcel: Parcel): SelectedVideo {
            return SelectedVideo(
                    SourceKind.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else EditItem.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else FeedCard.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<SelectedVideo?> {
            return arrayOfNulls(size)
        }
    }


    override fun describeContents(): Int {
        return 0
    }


    /**
     * apply returns its non-null receiver, so the elvis branch writes 0 only when the item is
     * null; for an EditItem wrapper the layout is the name, 1, the item data, then 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)

        editItem?.apply {
            dest.writeInt(1)
            editItem.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)

        feedCard?.apply {
            dest.writeInt(1)
            feedCard.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
    }
}
