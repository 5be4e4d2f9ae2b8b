package com.brivivel.android.app.model.profile

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Where the user authorizes the app at a social network.
 */
data class SocialNetworkAuth @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
        @JsonProperty("url") val url: String
)
