package com.brivivel.android.app.providers.timeline

import com.brivivel.android.app.model.SocialNetwork

/**
 * The networks a sent post still waits to be posted to.
 */
data class CrossPostAction(val postId: String, val networks: Set<SocialNetwork>)
