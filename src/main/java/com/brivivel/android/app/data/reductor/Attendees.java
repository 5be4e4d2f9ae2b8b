/*
 * Defines the attendees slice of the app state: the immutable State and ViewState values, the
 * transitions that derive a new State from an old one, the actions that trigger them, and the
 * epics that do loading and persistence. The epics listen for RELOAD, LOAD_MORE and UPDATED
 * actions, call the RPC API or the Persister, and emit further actions such as updated or the
 * error actions. Paging relies on the cursor stored in State. reload fetches a first page and
 * replaces the list, while loadMore appends the page after the cursor. A Cache value mirrors the
 * list, cursor, sorting and filters in a Jackson-serializable form, so they can be saved after
 * updates and restored later.
 */
package com.brivivel.android.app.data.reductor;

import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.attendee.AttendeeAvailableFilters;
import com.brivivel.android.app.model.attendee.AttendeesConfig;
import com.brivivel.android.app.persistance.Persister;
import com.brivivel.android.app.persistance.StorageKeys;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.brivivel.android.app.utils.FunctionalUtils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.Reducer;

import com.github.andrewoma.dexx.collection.IndexedLists;
import com.google.auto.value.AutoValue;

import com.yheriatovych.reductor.ActionCreator;
import com.yheriatovych.reductor.Actions;
import com.yheriatovych.reductor.rx.TypeFilter;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import androidx.annotation.Nullable;

import timber.log.Timber;

import rx.Observable;
import rx.schedulers.Schedulers;

public interface Attendees {

    /**
     * Each transition copies the old State with toBuilder and returns a new value, leaving the
     * input untouched.
     */
    abstract class AtendeesReducer implements Reducer<State> {
        public static AtendeesReducer create() {
            return new AtendeesReducerImpl();
        }

        /**
         * The starting state is sorted by first name, with an empty list, empty filters and a
         * ViewState that has nothing loaded. The cursor is left unset, so it is null until a page
         * arrives.
         */
        public static State initialState() {
            return State.builder()
                    .sorting(AttendeesConfig.Sorting.firstName)
                    .attendees(IndexedLists.of())
                    .attendeeAvailableFilters(AttendeeAvailableFilters.empty())
                    .viewState(ViewState.empty())
                    .build();
        }

        public State filtersLoaded(State state, AttendeeAvailableFilters filters) {
            return state.toBuilder()
                    .attendeeAvailableFilters(filters)
                    .build();
        }

        /**
         * Only raises loadingMore. The list and cursor stay as they are until loaded or
         * loadMoreFailed replaces the state.
         */
        public State loadMore(State state) {
            return state.toBuilder()
                    .viewState(state.viewState().toBuilder()
                            .loadingMore(true)
                            .build())
                    .build();
        }

        /**
         * Clears loadingMore and stamps lastFailedRequest with the current wall-clock time in
         * milliseconds. The error field is left as it was.
         */
        public State loadMoreFailed(State state, Throwable error) {
            return state.toBuilder()
                    .viewState(state.viewState().toBuilder()
                            .loadingMore(false)
                            .lastFailedRequest(System.currentTimeMillis())
                            .build())
                    .build();
        }

        /**
         * Replaces the list rather than appending to it. Callers pass the full list, which for
         * load-more is the joined list built in the loadMore epic. Both loading flags clear, error
         * resets to null and hasData becomes true.
         */
        public State loaded(State state, com.github.andrewoma.dexx.collection.List<Attendee> attendees,
                            String nextPageCursor) {
            return state.toBuilder()
                    .attendees(attendees)
                    .cursor(nextPageCursor)
                    .viewState(state.viewState().toBuilder()
                            .loading(false)
                            .loadingMore(false)
                            .error(null)
                            .hasData(true)
                            .build())
                    .build();
        }

        /**
         * Sets only loading, so the current list stays in State while the first page is refetched.
         */
        public State reload(State state) {
            return state.toBuilder()
                    .viewState(state.viewState().toBuilder()
                            .loading(true)
                            .build())
                    .build();
        }

        /**
         * Keeps the existing attendees and cursor. It records the error and the failure time,
         * turns off loading and sets hasData to true.
         */
        public State reloadFailed(State state, Throwable error) {
            return state.toBuilder()
                    .viewState(state.viewState()
                            .toBuilder()
                            .loading(false)
                            .error(error)
                            .hasData(true)
                            .lastFailedRequest(System.currentTimeMillis())
                            .build()
                    )
                    .build();
        }

        /**
         * Applies the values read from the Persister: list, cursor, sorting and filters all come
         * from the cache. The view is marked as having data with no request in progress. error and
         * lastFailedRequest keep their current values.
         */
        public State restoreFromCache(State state,
                                      com.github.andrewoma.dexx.collection.List<Attendee> attendees,
                                      String cursor, AttendeesConfig.Sorting sorting,
                                      AttendeeAvailableFilters availableFilters) {
            return state.toBuilder()
                    .attendees(attendees)
                    .cursor(cursor)
                    .sorting(sorting)
                    .attendeeAvailableFilters(availableFilters)
                    .viewState(state.viewState()
                            .toBuilder()
                            .hasData(true)
                            .loading(false)
                            .loadingMore(false)
                            .build())
                    .build();
        }

        public State setSelection(State state, Selection selection) {
            return state.toBuilder()
                    .viewState(state.viewState()
                            .toBuilder()
                            .selection(selection)
                            .build())
                    .build();
        }

        /**
         * Changes only the stored sorting and does not re-sort the list here. The reload epic
         * reads this value the next time it builds its request.
         */
        public State setSorting(State state, AttendeesConfig.Sorting sorting) {
            return state.toBuilder()
                    .sorting(sorting)
                    .build();
        }
    }

    /**
     * Reductor builds the implementation assigned to actions below. Each method creates an Action
     * whose type is the string in its annotation and whose values are the method's arguments in
     * declaration order.
     */
    @ActionCreator
    interface AttendeeActions {
        /**
         * The ATTENDEES_ prefix keeps these types apart from other slices' actions, since the
         * combined reducer passes every action to every slice.
         */
        String RELOAD = "ATTENDEES_RELOAD";
        String RELOAD_ERROR = "ATTENDEES_RELOAD_ERROR";
        String LOAD_MORE = "ATTENDEES_LOAD_MORE";
        String LOAD_MORE_ERROR = "ATTENDEES_LOAD_MORE_ERROR";
        String UPDATED = "ATTENDEES_UPDATED";
        String SET_SORTING = "ATTENDEES_SET_SORTING";
        String RESTORE_FROM_CACHE = "ATTENDEES_RESTORE_FROM_CACHE";
        String SET_SELECTION = "ATTENDEES_SET_SELECTION";
        String FILTERS_LOADED = "ATTENDEES_FILTERS_LOADED";

        @ActionCreator.Action(RELOAD)
        Action reload();

        @ActionCreator.Action(RELOAD_ERROR)
        Action reloadError(Throwable error);

        @ActionCreator.Action(LOAD_MORE)
        Action loadMore();

        @ActionCreator.Action(LOAD_MORE_ERROR)
        Action loadMoreError(Throwable error);

        @ActionCreator.Action(UPDATED)
        Action updated(com.github.andrewoma.dexx.collection.List<Attendee> attendees, String nextPageCursor);

        @ActionCreator.Action(SET_SORTING)
        Action setSorting(AttendeesConfig.Sorting sorting);

        @ActionCreator.Action(RESTORE_FROM_CACHE)
        Action restore(com.github.andrewoma.dexx.collection.List<Attendee> attendees,
                       String nextPageCursor,
                       AttendeesConfig.Sorting sorting,
                       AttendeeAvailableFilters filters);

        @ActionCreator.Action(SET_SELECTION)
        Action setSelection(Selection selection);

        @ActionCreator.Action(FILTERS_LOADED)
        Action filtersLoaded(AttendeeAvailableFilters filters);
    }

    /**
     * The shared action factory the epics use to create actions. As an interface field it is
     * implicitly static and final.
     */
    AttendeeActions actions = Actions.from(AttendeeActions.class);

    class EpicsModule {

        /**
         * Ignores both the incoming action stream and the state. It emits at most one
         * RESTORE_FROM_CACHE action per subscription, loading from the Persister on the io
         * scheduler.
         */
        public AppStageEpic restoreFromCache(Persister persister) {
            return (actions, state) -> {
                final Callable<Action> callable = () -> {
                    final Cache cache = persister.load(StorageKeys.ATTENDEES);
                    // When no cache was saved, the callable yields null. The notNull filter below
                    // is applied to that result, so no action is dispatched.
                    if (cache == null) {
                        return null;
                    }
                    Timber.d("attendees restored, size = %d, cursor = %s, sorting = %s",
                            cache.attendees().size(), cache.cursor(), cache.sorting());
                    // The cached java.util.List is copied into a dexx list, which is the list type
                    // State holds.
                    return Attendees.actions.restore(
                            IndexedLists.copyOf(cache.attendees()),
                            cache.cursor(),
                            cache.sorting(),
                            cache.filters()
                    );
                };

                // Any failure while loading or mapping the cache completes the stream empty, which
                // leaves the current state in place.
                return Observable.fromCallable(callable)
                        .filter(RxUtils.notNull)
                        .subscribeOn(Schedulers.io())
                        .onErrorResumeNext(error -> Observable.empty());
            };
        }

        /**
         * On each LOAD_MORE, fetches the page after the stored cursor and emits updated with the
         * old list plus that page. A failure emits loadMoreError instead. switchMap drops a
         * pending request if another LOAD_MORE arrives first.
         */
        public AppStageEpic loadMore(RpcApi rpcApi) {
            return (actions, state) ->
                    actions.filter(new TypeFilter(AttendeeActions.LOAD_MORE))
                            .switchMap(action -> {
                                // State is read when the action arrives, so the list being
                                // extended is the one held at that moment. For example, with 20
                                // attendees held and a response of 20 items and a new cursor,
                                // updated carries all 40 and that cursor. loaded then stores them
                                // in place of the old list.
                                final Attendees.State attendeesState = state.getState().attendees();

                                return rpcApi.attendeesFetchPage(attendeesState.cursor())
                                        .toObservable()
                                        .map(response -> {
                                            final com.github.andrewoma.dexx.collection.List<Attendee> joined =
                                                    FunctionalUtils.appendAll(attendeesState.attendees(),
                                                            response.items());
                                            return Attendees.actions.updated(joined, response.cursor());
                                        })
                                        .onErrorResumeNext(error -> Observable.just(Attendees.actions.loadMoreError(error)));
                            });
        }

        /**
         * On each RELOAD, builds the request from the current sorting and emits updated with a
         * copy of the first page, which replaces the whole list. A failure becomes reloadError. A
         * newer RELOAD cancels an older request that is still running.
         */
        public AppStageEpic reload(RpcApi rpcApi) {
            return (actions, state) ->
                    actions.filter(new TypeFilter(AttendeeActions.RELOAD))
                            .switchMap(action -> {
                                final Attendees.State attendeesState = state.getState().attendees();
                                final AttendeesConfig config =
                                        AttendeesConfig.fetch(attendeesState.sorting());

                                return rpcApi.attendeesInitialConfig(config)
                                        .map(response -> Attendees.actions.updated(IndexedLists.copyOf(response.items()),
                                                response.cursor()))
                                        .toObservable()
                                        .onErrorResumeNext(error -> Observable.just(Attendees.actions.reloadError(error)));
                            });
        }

        /**
         * Also listens for RELOAD, independently of reload, so one RELOAD fetches the list and the
         * available filters in parallel. A filter failure emits nothing and leaves the previous
         * filters in State.
         */
        public AppStageEpic reloadAvailableFilters(RpcApi rpcApi) {
            return (actions, state) ->
                    actions.filter(new TypeFilter(AttendeeActions.RELOAD))
                            .switchMap(action -> rpcApi.attendeeAvailableFilters()
                                            .toObservable()
                                            .map(Attendees.actions::filtersLoaded)
                                            .onErrorResumeNext(error -> Observable.empty())
                            );
        }

        /**
         * Persists the attendees once UPDATED actions stop arriving for five seconds, so a burst
         * of page loads is written once, with the last list. It emits no actions of its own,
         * because every item is mapped to an empty stream.
         */
        public AppStageEpic cache(Persister persister) {
            return (actions, state) ->
                    actions.filter(new TypeFilter(AttendeeActions.UPDATED))
                            .debounce(5L, TimeUnit.SECONDS, Schedulers.io())
                            .doOnNext(action -> {
                                // can we do this in generic way ?
                                com.github.andrewoma.dexx.collection.List<Attendee> attendees = action.getValue(0);
                                // Depends on the parameter order of updated(attendees,
                                // nextPageCursor). Reordering those parameters breaks these reads.
                                String cursor = action.getValue(1);

                                // Sorting and filters are read from the store at save time, while
                                // the list and cursor come from the action.
                                final State attendeesState = state.getState().attendees();
                                final AttendeesConfig.Sorting sorting = attendeesState.sorting();
                                final AttendeeAvailableFilters filters = attendeesState.attendeeAvailableFilters();
                                // asList turns the dexx list into the java.util.List that Cache
                                // holds.
                                final Cache updatedCache =
                                        Attendees.Cache.create(attendees.asList(), cursor, sorting, filters);

                                persister.save(StorageKeys.ATTENDEES, updatedCache);
                                Timber.d("attendees cached, size = %d, sorting = %s", attendees.size(), sorting);
                            })
                            .switchMap(action -> Observable.empty());
        }
    }

    /**
     * The JsonProperty names are the stored keys. They must stay stable for previously saved data
     * to map back through create.
     */
    @AutoValue
    abstract class Cache {
        @JsonCreator
        public static Cache create(@JsonProperty("attendees") List<Attendee> attendees,
                                   @JsonProperty("cursor") String cursor,
                                   @JsonProperty("sorting") AttendeesConfig.Sorting sorting,
                                   @JsonProperty("filters") AttendeeAvailableFilters filters) {
            return new AutoValue_Attendees_Cache(
                    attendees,
                    cursor,
                    sorting,
                    filters
            );
        }

        @JsonProperty("attendees")
        public abstract List<Attendee> attendees();

        /**
         * Nullable because the cursor saved from an updated action may be null.
         */
        @Nullable
        @JsonProperty("cursor")
        public abstract String cursor();

        @JsonProperty("sorting")
        public abstract AttendeesConfig.Sorting sorting();

        @JsonProperty("filters")
        public abstract AttendeeAvailableFilters filters();
    }

    /**
     * Immutable snapshot of the slice held in AppStageState. cursor is the paging position that
     * the next loadMore request uses.
     */
    @AutoValue
    abstract class State {
        public static Builder builder() {
            return new AutoValue_Attendees_State.Builder();
        }

        public abstract com.github.andrewoma.dexx.collection.List<Attendee> attendees();

        @Nullable
        public abstract String cursor();

        public abstract AttendeesConfig.Sorting sorting();

        public abstract ViewState viewState();

        public abstract AttendeeAvailableFilters attendeeAvailableFilters();

        public abstract Builder toBuilder();

        @AutoValue.Builder
        public abstract static class Builder {
            public abstract State build();

            public abstract Builder attendees(com.github.andrewoma.dexx.collection.List<Attendee> attendees);

            public abstract Builder cursor(String cursor);

            public abstract Builder sorting(AttendeesConfig.Sorting sorting);

            public abstract Builder viewState(ViewState viewState);

            public abstract Builder attendeeAvailableFilters(AttendeeAvailableFilters availableFilters);
        }
    }

    /**
     * UI flags kept apart from the list data. A failed reload records error and lastFailedRequest,
     * while hasData stays true.
     */
    @AutoValue
    abstract class ViewState {
        public static Builder builder() {
            return new $AutoValue_Attendees_ViewState.Builder();
        }

        /**
         * lastFailedRequest stays 0 until a failure stamps it with epoch milliseconds. The
         * selection starts on people.
         */
        public static ViewState empty() {
            return builder()
                    .lastFailedRequest(0L)
                    .selection(Selection.people)
                    .loading(false)
                    .loadingMore(false)
                    .hasData(false)
                    .build();
        }

        public abstract Builder toBuilder();

        public abstract Selection selection();

        @Nullable
        public abstract Throwable error();

        public abstract boolean loading();

        public abstract long lastFailedRequest();

        public abstract boolean loadingMore();

        // whether do we have any cached data to show
        public abstract boolean hasData();

        public abstract ViewState withLoading(boolean loading);

        @AutoValue.Builder
        public abstract static class Builder {
            public abstract Builder lastFailedRequest(long lastFailedRequest);

            public abstract Builder loading(boolean loading);

            public abstract Builder error(Throwable e);

            public abstract Builder selection(Selection selection);

            public abstract Builder loadingMore(boolean loadingMore);

            public abstract ViewState build();

            public abstract Builder hasData(boolean hasData);
        }
    }

    /**
     * Stored in ViewState.selection. It starts as people in ViewState.empty and is changed only
     * through setSelection.
     */
    enum Selection {
        people,
        leaderboard
    }
}
