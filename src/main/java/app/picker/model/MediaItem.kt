/*
 * Holds one media entry (path, name, size in pixels, size in bytes and as text, duration in
 * milliseconds and as text, date added, type) and carries it through a Parcel. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them, and changing one
 * without the other misreads every field after the change. Equality and hash use only path, so two
 * items with the same path count as one in selectedList.contains and indexOf.
 */
package app.picker.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class MediaItem() : Parcelable {
    var path = ""
    var displayName = ""
    var height = 0
    var width = 0
    var sizeBytes: Long = 0
    var sizeText = "0B"
    var durationMs: Long = 0
    var durationText = "00:00"
    /**
     * Set to the current time in milliseconds at construction; the Parcel constructor then
     * overwrites it.
     */
    var dateAdded = Calendar.getInstance().timeInMillis
    var mediaType = 1

    constructor(parcel: Parcel) : this() {
        // A null string read from the Parcel becomes "", not the field's default such as "0B" or
        // "00:00".
        path = parcel.readString() ?: ""
        displayName = parcel.readString() ?: ""
        height = parcel.readInt()
        width = parcel.readInt()
        sizeBytes = parcel.readLong()
        sizeText = parcel.readString() ?: ""
        durationMs = parcel.readLong()
        durationText = parcel.readString() ?: ""
        dateAdded = parcel.readLong()
        mediaType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(displayName)
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeLong(sizeBytes)
        parcel.writeString(sizeText)
        parcel.writeLong(durationMs)
        parcel.writeString(durationText)
        parcel.writeLong(dateAdded)
        parcel.writeInt(mediaType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem {
            return MediaItem(parcel)
        }

        override fun newArray(size: Int): Array<MediaItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only the class and the path are compared; size, dates and type are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MediaItem
        if (path != other.path) return false
        return true
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
