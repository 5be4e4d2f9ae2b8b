/*
 * Builds the navigation menu and its selection from three streams: the navigation slice of the
 * store (read through a Cursor), the app stage config details, and hub settings.
 * getBasicNavigationUpdates takes the latest of all three and rebuilds a fresh Feature list on the
 * computation scheduler whenever any of them changes. The custom-feature and event-search lists
 * are driven by the config stream alone. Selection and visibility changes flow the other way: they
 * are dispatched as actions into the store, and the resulting state comes back out through the
 * same cursor.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.Context;

import com.brivivel.android.app.data.reductor.AppNavigation;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.config.ConfigDetails;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.fake.ContactScanFeature;
import com.brivivel.android.app.model.features.fake.EventCodeFeature;
import com.brivivel.android.app.model.features.fake.EventFeature;
import com.brivivel.android.app.model.features.fake.EventSearchFeature;
import com.brivivel.android.app.model.features.fake.FakeAttendeeFeature;
import com.brivivel.android.app.model.features.fake.FavoritesNotesFeature;
import com.brivivel.android.app.model.features.fake.HomeFeature;
import com.brivivel.android.app.model.features.fake.TimeLineFeature;
import com.brivivel.android.app.model.requestademo.HubSettings;
import com.brivivel.android.app.utils.Triple;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.yheriatovych.reductor.Cursor;
import com.yheriatovych.reductor.Dispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class NavigationProvider {

    public final Context context;
    public final Dispatcher dispatcher;
    public final Cursor<AppNavigation.State> appNavigationCursor;

    /**
     * Both streams are built once in the constructor and shared by every method below.
     */
    public final Observable<HubSettings> hubSettingsObservable;
    /**
     * Holds only the ConfigDetails, unwrapped from each AppStageConfig by the map in the
     * constructor.
     */
    public final Observable<ConfigDetails> appConfigsDetalsObservable;

    public NavigationProvider(Context context,
                              Dispatcher dispatcher,
                              Cursor<AppNavigation.State> appNavigationCursor,
                              AppConfigsProvider appConfigsProvider,
                              AppSettingsProvider appSettingsProvider) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.appNavigationCursor = appNavigationCursor;

        hubSettingsObservable = appSettingsProvider.hubSettingsUpdates();
        appConfigsDetalsObservable = appConfigsProvider.appStageConfigUpdates()
                .map(AppStageConfig::data);
    }

    private Observable<AppNavigation.State> getNavigationStateUpdates() {
        return RxUtils.asObservable(appNavigationCursor);
    }

    /**
     * combineLatest emits nothing until navigation state, config and hub settings have each
     * emitted at least once, so no menu appears before all three are known. For example, an event
     * config with showContactScan true gives [TimeLine, FakeAttendee, FavoritesNotes,
     * ContactScan], while a non-event config with showEventCode false gives [Home, Event,
     * FavoritesNotes].
     */
    public Observable<List<Feature>> getBasicNavigationUpdates() {

        return Observable.combineLatest(
                getNavigationStateUpdates(),
                appConfigsDetalsObservable,
                hubSettingsObservable,
                Triple::create)
                .observeOn(Schedulers.computation())
                .map(triple -> {
                    final AppNavigation.State navigationState = triple.first;
                    final ConfigDetails stageConfigDetails = triple.second;
                    final HubSettings hubSettings = triple.third;

                    // A new list is built on every emission, so no list handed to a subscriber is
                    // changed afterwards by this code.
                    final List<Feature> items = new ArrayList<>();

                    // Event and single-event configs get the attendee-oriented menu; every other
                    // config gets the home menu.
                    if (stageConfigDetails.isEventOrSingleEvent()) {

                        // TimeLineFeature for single event and event
                        items.add(new TimeLineFeature(hubSettings, context));
                        items.add(new FakeAttendeeFeature(hubSettings, context));
                        items.add(new FavoritesNotesFeature(context));

                        // Contact scan is optional and always goes last in the event menu.
                        if (navigationState.showContactScan()) {
                            items.add(new ContactScanFeature(context));
                        }

                    } else {

                        // HomeFeature + EventFeature/EventCode
                        items.add(new HomeFeature(context));
                        items.add(new EventFeature(context));
                        // Event code is optional and is placed between EventFeature and
                        // FavoritesNotesFeature.
                        if (navigationState.showEventCode()) {
                            items.add(new EventCodeFeature(context));
                        }
                        items.add(new FavoritesNotesFeature(context));
                    }
                    return items;
                });
    }

    /**
     * Emits the configured feature list as it is, once for each config update.
     */
    public Observable<List<Feature>> getCustomFeaturesUpdates() {
        return appConfigsDetalsObservable.map(ConfigDetails::features);
    }

    /**
     * Non-event configs are filtered out, so this stream stays silent for them instead of emitting
     * an empty list.
     */
    public Observable<List<Feature>> getEventNavigationUpdates() {
        return appConfigsDetalsObservable
                .filter(ConfigDetails::isEventOrSingleEvent)
                .map(details -> Collections.singletonList(new EventSearchFeature(context)));
    }

    /**
     * distinctUntilChanged suppresses repeats when other navigation fields change but the selected
     * id stays the same.
     */
    public Observable<String> getNavigationSelectionUpdates() {
        return RxUtils.asObservable(appNavigationCursor)
                .map(AppNavigation.State::selectedFeatureId)
                .distinctUntilChanged();
    }

    /**
     * A null previous selection selects "home"; any non-null previous selection selects
     * "timeline".
     */
    public void selectDefault(String prevSelection) {
        selectItem(getDefaultSelected(prevSelection));
    }

    /**
     * The selection is not stored here: the dispatched action updates the store, and the new id
     * reaches getNavigationSelectionUpdates through the cursor.
     */
    public void selectItem(String id) {
        dispatcher.dispatch(AppNavigation.actions.updatedSelection(id));
    }

    public void updateItemsVisibility(boolean eventFeatureVisible, boolean nestedItemsVisibility) {
        dispatcher.dispatch(AppNavigation.actions.updatedItemsVisibility(
                eventFeatureVisible, nestedItemsVisibility));
    }

    private String getDefaultSelected(String prevSelection) {
        return prevSelection == null
                ? "home"
                : "timeline";
    }
}
