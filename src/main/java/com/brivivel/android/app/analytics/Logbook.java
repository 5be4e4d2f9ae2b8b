/*
 * Sends fixed analytics event names to the Timber log at info level. Each public static method
 * passes its one name to the private log helper, and the private constructor stops instances.
 */
package com.brivivel.android.app.analytics;

import timber.log.Timber;

/**
 * The app's analytics events, written to the log.
 */
public final class Logbook {
    private Logbook() {
    }

    private static void log(String event) {
        Timber.i("analytics event: %s", event);
    }

    public static void logCreatePost() {
        log("create_post");
    }

    public static void logChatEnablePrivateMessaging() {
        log("chat_enable_private_messaging");
    }

    public static void logChatDisablePrivateMessaging() {
        log("chat_disable_private_messaging");
    }
}
