/*
 * Combines eleven independent sub-reducers into one reducer for the whole app stage state. Each
 * call to reduce splits the incoming AppStageState into its eleven parts and hands each part,
 * together with the same action, to its own sub-reducer. It then reassembles the results.
 * Sub-reducers only ever see their own slice, so any logic that spans slices has to live outside
 * them. Instances come only from the Builder, which refuses to build unless all eleven
 * sub-reducers are set.
 */
package com.brivivel.android.app.data.reductor;

import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.Reducer;

public final class AppStageStateReducer implements Reducer<AppStageState> {
    /**
     * Each sub-reducer is held by reference and invoked once per action in reduce. These fields
     * are final, so the set of sub-reducers is fixed once the instance is built.
     */
    public final Reducer<Attendees.State> attendeesReducer;
    public final Reducer<Leaderboard.State> leaderboardReducer;
    public final Reducer<AppSettings.State> settingsReducer;
    public final Reducer<AppConfigs.State> configsReducer;
    public final Reducer<AppNavigation.State> navigationReducer;
    public final Reducer<UserAttendee.State> userAttendeeReducer;
    public final Reducer<SchedulesState> schedulesReducer;
    public final Reducer<TicketRegistration> ticketRegistrationReducer;
    public final Reducer<RemindersState> remindersReducer;
    public final Reducer<NewsState> newsReducer;
    public final Reducer<TwitterState> twitterReducer;

    /**
     * Returns an empty Builder. Every sub-reducer must be set on it before build succeeds.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Private, so instances are created only through Builder.build, after its null checks have
     * passed.
     */
    private AppStageStateReducer(Reducer<Attendees.State> attendeesReducer,
                                 Reducer<Leaderboard.State> leaderboardReducer,
                                 Reducer<AppSettings.State> settingsReducer,
                                 Reducer<AppConfigs.State> configsReducer,
                                 Reducer<AppNavigation.State> navigationReducer,
                                 Reducer<UserAttendee.State> userAttendeeReducer,
                                 Reducer<SchedulesState> schedulesReducer,
                                 Reducer<TicketRegistration> ticketRegistrationReducer,
                                 Reducer<RemindersState> remindersReducer,
                                 Reducer<NewsState> newsReducer,
                                 Reducer<TwitterState> twitterReducer) {
        this.attendeesReducer = attendeesReducer;
        this.leaderboardReducer = leaderboardReducer;
        this.settingsReducer = settingsReducer;
        this.configsReducer = configsReducer;
        this.navigationReducer = navigationReducer;
        this.userAttendeeReducer = userAttendeeReducer;
        this.schedulesReducer = schedulesReducer;
        this.ticketRegistrationReducer = ticketRegistrationReducer;
        this.remindersReducer = remindersReducer;
        this.newsReducer = newsReducer;
        this.twitterReducer = twitterReducer;
    }

    @Override
    public AppStageState reduce(AppStageState state, Action action) {
        // Every part starts as null, so on the first call (when state is null) each sub-reducer is
        // handed null as its previous state.
        Attendees.State attendees = null;
        Leaderboard.State leaderboard = null;
        AppSettings.State settings = null;
        AppConfigs.State configs = null;
        AppNavigation.State navigation = null;
        UserAttendee.State userAttendee = null;
        SchedulesState schedules = null;
        TicketRegistration ticketRegistration = null;
        RemindersState reminders = null;
        NewsState news = null;
        TwitterState twitter = null;
        // A non-null state is unpacked here, once, so that the same references can be compared
        // after reducing.
        if (state != null) {
            attendees = state.attendees();
            leaderboard = state.leaderboard();
            settings = state.settings();
            configs = state.configs();
            navigation = state.navigation();
            userAttendee = state.userAttendee();
            schedules = state.schedules();
            ticketRegistration = state.ticketRegistration();
            reminders = state.reminders();
            news = state.news();
            twitter = state.twitter();
        }

        // Every sub-reducer runs for every action in this fixed order, even when the action
        // concerns only one slice. Each result depends only on its own slice and the action.
        Attendees.State newAttendees = attendeesReducer.reduce(attendees, action);
        Leaderboard.State newLeaderboard = leaderboardReducer.reduce(leaderboard, action);
        AppSettings.State newSettings = settingsReducer.reduce(settings, action);
        AppConfigs.State newConfigs = configsReducer.reduce(configs, action);
        AppNavigation.State newNavigation = navigationReducer.reduce(navigation, action);
        UserAttendee.State newUserAttendee = userAttendeeReducer.reduce(userAttendee, action);
        SchedulesState newSchedules = schedulesReducer.reduce(schedules, action);
        TicketRegistration newTicketRegistration = ticketRegistrationReducer.reduce(ticketRegistration, action);
        RemindersState newReminders = remindersReducer.reduce(reminders, action);
        NewsState newNews = newsReducer.reduce(news, action);
        TwitterState newTwitter = twitterReducer.reduce(twitter, action);

        // keep the same instance when no sub-state has changed
        if (state != null
                && attendees == newAttendees
                && leaderboard == newLeaderboard
                && settings == newSettings
                && configs == newConfigs
                && navigation == newNavigation
                && userAttendee == newUserAttendee
                && schedules == newSchedules
                && ticketRegistration == newTicketRegistration
                && reminders == newReminders
                && news == newNews
                && twitter == newTwitter) {
            // The comparison is by reference. A sub-reducer that returns an equal but newly built
            // object still forces a new AppStageState. Returning its input unchanged is what lets
            // the whole state keep its identity.
            return state;
        }
        // Reached on the first call, or when at least one slice changed. For example, if an action
        // changes only the news slice, the new object holds the ten previous references plus the
        // new news state. The arguments are positional, so their order must stay as the generated
        // class expects.
        return new AutoValue_AppStageState(newAttendees, newLeaderboard, newSettings, newConfigs, newNavigation,
                newUserAttendee, newSchedules, newTicketRegistration, newReminders, newNews, newTwitter);
    }

    /**
     * Mutable collector for the eleven sub-reducers. Its fields are public and can be assigned
     * directly as well as through the fluent setters. build validates them either way.
     */
    public static class Builder {
        public Reducer<Attendees.State> attendeesReducer;
        public Reducer<AppConfigs.State> configsReducer;
        public Reducer<Leaderboard.State> leaderboardReducer;
        public Reducer<AppNavigation.State> navigationReducer;
        public Reducer<NewsState> newsReducer;
        public Reducer<RemindersState> remindersReducer;
        public Reducer<SchedulesState> schedulesReducer;
        public Reducer<AppSettings.State> settingsReducer;
        public Reducer<TicketRegistration> ticketRegistrationReducer;
        public Reducer<TwitterState> twitterReducer;
        public Reducer<UserAttendee.State> userAttendeeReducer;

        /**
         * Private, so a Builder is obtained only through AppStageStateReducer.builder().
         */
        private Builder() {
        }

        /**
         * Each setter stores its argument and returns this for chaining. Passing null is accepted
         * here and is only rejected later by build.
         */
        public Builder attendeesReducer(Reducer<Attendees.State> attendeesReducer) {
            this.attendeesReducer = attendeesReducer;
            return this;
        }

        /**
         * Checks the sub-reducers in a fixed order and throws IllegalStateException naming the
         * first one that is still null. When several are missing, only the first is reported. No
         * sub-reducer is called here.
         */
        public AppStageStateReducer build() {
            if (attendeesReducer == null) {
                throw new IllegalStateException("attendeesReducer should not be null");
            }
            if (leaderboardReducer == null) {
                throw new IllegalStateException("leaderboardReducer should not be null");
            }
            if (settingsReducer == null) {
                throw new IllegalStateException("settingsReducer should not be null");
            }
            if (configsReducer == null) {
                throw new IllegalStateException("configsReducer should not be null");
            }
            if (navigationReducer == null) {
                throw new IllegalStateException("navigationReducer should not be null");
            }
            if (userAttendeeReducer == null) {
                throw new IllegalStateException("userAttendeeReducer should not be null");
            }
            if (schedulesReducer == null) {
                throw new IllegalStateException("schedulesReducer should not be null");
            }
            if (ticketRegistrationReducer == null) {
                throw new IllegalStateException("ticketRegistrationReducer should not be null");
            }
            if (remindersReducer == null) {
                throw new IllegalStateException("remindersReducer should not be null");
            }
            if (newsReducer == null) {
                throw new IllegalStateException("newsReducer should not be null");
            }
            if (twitterReducer == null) {
                throw new IllegalStateException("twitterReducer should not be null");
            }
            // The validated references are passed straight through. The Builder keeps them too, so
            // building twice yields two reducers that share the same sub-reducer instances.
            return new AppStageStateReducer(attendeesReducer, leaderboardReducer, settingsReducer, configsReducer,
                    navigationReducer, userAttendeeReducer, schedulesReducer, ticketRegistrationReducer,
                    remindersReducer, newsReducer, twitterReducer);
        }

        public Builder configsReducer(Reducer<AppConfigs.State> configsReducer) {
            this.configsReducer = configsReducer;
            return this;
        }

        public Builder leaderboardReducer(Reducer<Leaderboard.State> leaderboardReducer) {
            this.leaderboardReducer = leaderboardReducer;
            return this;
        }

        public Builder navigationReducer(Reducer<AppNavigation.State> navigationReducer) {
            this.navigationReducer = navigationReducer;
            return this;
        }

        public Builder newsReducer(Reducer<NewsState> newsReducer) {
            this.newsReducer = newsReducer;
            return this;
        }

        public Builder remindersReducer(Reducer<RemindersState> remindersReducer) {
            this.remindersReducer = remindersReducer;
            return this;
        }

        public Builder schedulesReducer(Reducer<SchedulesState> schedulesReducer) {
            this.schedulesReducer = schedulesReducer;
            return this;
        }

        public Builder settingsReducer(Reducer<AppSettings.State> settingsReducer) {
            this.settingsReducer = settingsReducer;
            return this;
        }

        public Builder ticketRegistrationReducer(Reducer<TicketRegistration> ticketRegistrationReducer) {
            this.ticketRegistrationReducer = ticketRegistrationReducer;
            return this;
        }

        public Builder twitterReducer(Reducer<TwitterState> twitterReducer) {
            this.twitterReducer = twitterReducer;
            return this;
        }

        public Builder userAttendeeReducer(Reducer<UserAttendee.State> userAttendeeReducer) {
            this.userAttendeeReducer = userAttendeeReducer;
            return this;
        }
    }
}
