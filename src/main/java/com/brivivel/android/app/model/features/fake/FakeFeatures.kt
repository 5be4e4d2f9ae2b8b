/*
 * Builds fixed navigation Feature entries whose ids are constants and whose titles come from
 * string resources, so each one needs a Context when it is constructed. Titles are read once, in
 * the language active at that moment, and do not change afterwards.
 */
package com.brivivel.android.app.model.features.fake

import android.content.Context
import com.brivivel.android.app.R
import com.brivivel.android.app.model.features.base.Feature
import com.brivivel.android.app.model.requestademo.HubSettings

// The app's own navigation features, not from the stage config. The hub may rename the timeline
// and attendees.

class TimeLineFeature(hubSettings: HubSettings, context: Context) :
        Feature("timeline", hubSettings.timelineName() ?: context.getString(R.string.feature_timeline))

/**
 * hubSettings must not be null; a null attendeesName falls back to the resource string.
 */
class FakeAttendeeFeature(hubSettings: HubSettings, context: Context) :
        Feature("attendees", hubSettings.attendeesName() ?: context.getString(R.string.feature_attendees))

class FavoritesNotesFeature(context: Context) : Feature("favorites_notes", context.getString(R.string.feature_favorites_notes))

class ContactScanFeature(context: Context) : Feature("contact_scan", context.getString(R.string.feature_contact_scan))

class HomeFeature(context: Context) : Feature("home", context.getString(R.string.feature_home))

class EventFeature(context: Context) : Feature("event", context.getString(R.string.feature_event))

class EventCodeFeature(context: Context) : Feature("event_code", context.getString(R.string.feature_event_code))

class EventSearchFeature(context: Context) : Feature("event_search", context.getString(R.string.feature_event_search))
