package com.brivivel.android.app.model.timeline

import com.brivivel.android.app.model.SocialNetwork
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.EnumSet

/**
 * The backend's reply to a new post or a cross-post: the post's id and revision, and per network
 * name whether posting there worked.
 */
data class PostResponse(
        @JsonProperty("id") val id: String,
        @JsonProperty("revision") val revision: String,
        @JsonProperty("crossPosts") val crossPosts: Map<String, Boolean>?
)

/**
 * The networks where posting failed.
 */
val PostResponse.failedCrossPosts: Set<SocialNetwork>
    get() = crossPosts.orEmpty().filterValues { !it }.keys
            .mapNotNullTo(EnumSet.noneOf(SocialNetwork::class.java)) { name -> SocialNetwork.values().find { it.name == name } }
