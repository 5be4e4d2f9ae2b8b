/*
 * Holds the upload reply, whose JSON "location" field is read as the uploaded image's URL.
 */
package com.brivivel.android.app.utils.images

import com.fasterxml.jackson.annotation.JsonProperty

data class ImageUploadResult(
        @JsonProperty("location")
        val uploadedImageUrl: String
)
