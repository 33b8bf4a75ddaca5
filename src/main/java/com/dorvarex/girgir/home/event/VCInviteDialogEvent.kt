/*
 * Carries the answer to a call invite as a Parcelable. writeToParcel and createFromParcel must
 * keep the same field order: two longs, then two ints, with accept stored as 1 or 0.
 */
package com.dorvarex.girgir.home.event

import android.os.Parcel
import android.os.Parcelable

/** A 1v1 call invite answered in the invite dialog: inviter, room, accepted, and the call type. */
data class VCInviteDialogEvent(
    val targetUid: Long,
    val sid: Long,
    val accept: Boolean,
    val businessType: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(targetUid)
        dest.writeLong(sid)
        // Booleans are written as ints; when reading, any value other than 1 becomes false.
        dest.writeInt(if (accept) 1 else 0)
        dest.writeInt(businessType)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VCInviteDialogEvent> {
        /**
         * The read order must match writeToParcel exactly: targetUid, sid, accept, businessType.
         */
        override fun createFromParcel(source: Parcel) =
            VCInviteDialogEvent(source.readLong(), source.readLong(), source.readInt() == 1, source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<VCInviteDialogEvent>(size)
    }
}
