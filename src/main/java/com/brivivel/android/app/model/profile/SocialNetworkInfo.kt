/*
 * Holds a connected social account's details, built by Jackson from JSON and passed between
 * Android components as a Parcelable. Any of its fields may be null.
 */
package com.brivivel.android.app.model.profile

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A connected social account as the network reports it.
 */
data class SocialNetworkInfo @JsonCreator constructor(
        @JsonProperty("userId") val userId: String?,
        @JsonProperty("imageUrl") val imageUrl: String?,
        @JsonProperty("firstName") val firstName: String?,
        @JsonProperty("lastName") val lastName: String?,
        @JsonProperty("profileUrl") val profileUrl: String?,
        @JsonProperty("occupation") val occupation: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the six fields in constructor order, which createFromParcel reads back in the
        // same order; writeString stores nulls as well.
        listOf(userId, imageUrl, firstName, lastName, profileUrl, occupation).forEach(dest::writeString)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when it
         * rebuilds the object from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<SocialNetworkInfo> {
            override fun createFromParcel(source: Parcel) = SocialNetworkInfo(source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString())

            override fun newArray(size: Int) = arrayOfNulls<SocialNetworkInfo>(size)
        }
    }
}
