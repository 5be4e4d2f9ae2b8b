package com.brivivel.android.app.model.timeline.attachment

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Something attached to a timeline item, told apart by "type" in JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes(JsonSubTypes.Type(value = PhotoAttachment::class, name = "photo"))
abstract class Attachment {
    /** The attachment's kind, written into its JSON also when it is an element of an untyped list. */
    abstract val type: String

    companion object {
        /**
         * A photo at url; it has no id until the backend stores it.
         */
        @JvmStatic
        fun photo(url: String, dimensions: Dimensions?) = PhotoAttachment(null, url, dimensions)
    }
}

data class PhotoAttachment(
        @JsonProperty("id") val id: String?,
        @JsonProperty("url") val url: String,
        @JsonProperty("dimensions") val dimensions: Dimensions?
) : Attachment() {
    override val type: String
        get() = "photo"
}

data class Dimensions(@JsonProperty("width") val width: Int, @JsonProperty("height") val height: Int)

/**
 * The first photo among the attachments, or null.
 */
fun firstPhoto(attachments: List<Attachment>?): PhotoAttachment? = attachments?.filterIsInstance<PhotoAttachment>()?.firstOrNull()
