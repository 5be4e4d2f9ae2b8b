package com.brivivel.android.app.data.reductor;

import com.google.auto.value.AutoValue;

/**
 * The whole app state: one slice per part of the app, each made by its own reducer in
 * AppStageStateReducer; no slice is null.
 */
@AutoValue
public abstract class AppStageState {
    public abstract Attendees.State attendees();

    public abstract Leaderboard.State leaderboard();

    public abstract AppSettings.State settings();

    public abstract AppConfigs.State configs();

    public abstract AppNavigation.State navigation();

    public abstract UserAttendee.State userAttendee();

    public abstract SchedulesState schedules();

    public abstract TicketRegistration ticketRegistration();

    public abstract RemindersState reminders();

    public abstract NewsState news();

    public abstract TwitterState twitter();
}
