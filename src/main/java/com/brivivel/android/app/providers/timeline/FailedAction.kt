package com.brivivel.android.app.providers.timeline

import rx.functions.Action0

/**
 * A send or edit that failed: the message to show and what retry and cancel do.
 */
class FailedAction(val message: String, val retry: Action0, val cancel: Action0)
