/*
 * Exposes the current user's attendee held in the store's UserAttendee slice, both as a snapshot
 * and as a stream. Asking for the stream dispatches a reload when no attendee is present and none
 * is loading.
 */
package com.brivivel.android.app.providers.datasets;

import com.brivivel.android.app.data.reductor.UserAttendee;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.yheriatovych.reductor.Cursor;
import com.yheriatovych.reductor.Dispatcher;

import rx.Observable;
import rx.Single;

public class UserAttendeeProvider {

    public final Dispatcher dispatcher;
    public final Cursor<UserAttendee.State> userAttendeeCursor;

    public UserAttendeeProvider(Dispatcher dispatcher, Cursor<UserAttendee.State> userAttendeeCursor) {
        this.dispatcher = dispatcher;
        this.userAttendeeCursor = userAttendeeCursor;
    }

    public Attendee attendee() {
        return userAttendeeCursor.getState().attendee();
    }

    public Observable<Attendee> attendeeObservable() {
        final UserAttendee.State state = userAttendeeCursor.getState();
        // Checking reloading() avoids dispatching a second reload while one is already running.
        if (state.attendee() == null && !state.reloading()) {
            reload();
        }
        return RxUtils.asObservable(userAttendeeCursor).map(UserAttendee.State::attendee);
    }

    /**
     * Null attendees emitted while a reload is pending are skipped; the Single takes the first
     * non-null one.
     */
    public Single<Attendee> nonNullAttendeeSingle() {
        return attendeeObservable()
                .first(RxUtils.notNull)
                .toSingle();
    }

    public void reload() {
        dispatcher.dispatch(UserAttendee.actionsCreator.reload());
    }
}
