/*
 * Builds the app's whole object graph by hand when the application starts, as properties
 * initialized top to bottom. Each initializer may use only properties declared above it, while the
 * Provider lambdas read theirs only when called. Data flows from the shared Jackson mapper and
 * persister into the HTTP client and RPC layers, which feed RpcApi. RpcApi in turn feeds the
 * epics, the main store and a second store for the user profile. Cursors cut the main store into
 * slices, providers pair store and cursor, and presenter Providers build a fresh presenter per
 * screen from those providers.
 */
package com.brivivel.android.app.dagger.components

import android.app.Application
import com.brivivel.android.app.utils.AppMetadataHelper
import com.brivivel.android.app.utils.social.SocialMetadataHelper
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.brivivel.android.app.R
import com.brivivel.android.app.data.reductor.AppConfigs
import com.brivivel.android.app.data.reductor.AppNavigation
import com.brivivel.android.app.data.reductor.AppSettings
import com.brivivel.android.app.data.reductor.AppStageState
import com.brivivel.android.app.data.reductor.AppStageStateReducer
import com.brivivel.android.app.data.reductor.Attendees
import com.brivivel.android.app.data.reductor.Attendees_EpicsModule_CacheFactory
import com.brivivel.android.app.data.reductor.Attendees_EpicsModule_LoadMoreFactory
import com.brivivel.android.app.data.reductor.KeepStateReducer
import com.brivivel.android.app.data.reductor.Leaderboard
import com.brivivel.android.app.data.reductor.NewsEpics
import com.brivivel.android.app.data.reductor.NewsReducer
import com.brivivel.android.app.data.reductor.NewsState
import com.brivivel.android.app.data.reductor.RemindersState
import com.brivivel.android.app.data.reductor.SchedulesState
import com.brivivel.android.app.data.reductor.TicketRegistration
import com.brivivel.android.app.data.reductor.TwitterEpics
import com.brivivel.android.app.data.reductor.TwitterReducer
import com.brivivel.android.app.data.reductor.TwitterState
import com.brivivel.android.app.data.reductor.UserAttendee
import com.brivivel.android.app.data.reductor.meta.AccessSettings
import com.brivivel.android.app.data.reductor.meta.UserProfile
import com.brivivel.android.app.mvp.attendees.AttendeeSocialPanelPresenter
import com.brivivel.android.app.mvp.attendees.AttendeeSocialPanelPresenterImpl
import com.brivivel.android.app.mvp.camera.ImageCropPresenter
import com.brivivel.android.app.mvp.camera.ImageCropPresenterImpl
import com.brivivel.android.app.mvp.news.NewsPresenter
import com.brivivel.android.app.mvp.news.NewsPresenterImpl
import com.brivivel.android.app.mvp.post.CreatePostPresenter
import com.brivivel.android.app.mvp.post.CreatePostPresenterImpl
import com.brivivel.android.app.mvp.settings.ProfileSocialNetworksPresenter
import com.brivivel.android.app.mvp.settings.ProfileSocialNetworksPresenterImpl_Factory
import com.brivivel.android.app.mvp.settings.SocialNetworkConnectorPresenter
import com.brivivel.android.app.mvp.settings.SocialNetworkConnectorPresenterImpl_Factory
import com.brivivel.android.app.mvp.twitter.TwitterPresenter
import com.brivivel.android.app.mvp.twitter.TwitterPresenterImpl
import com.brivivel.android.app.persistance.Persister
import com.brivivel.android.app.providers.datasets.AppConfigsProvider
import com.brivivel.android.app.providers.datasets.AppSettingsProvider
import com.brivivel.android.app.providers.datasets.NavigationProvider
import com.brivivel.android.app.providers.datasets.NewsProvider
import com.brivivel.android.app.providers.datasets.NewsProvider_Factory
import com.brivivel.android.app.providers.datasets.SponsorAdsReactiveDataset
import com.brivivel.android.app.providers.datasets.TwitterProvider
import com.brivivel.android.app.providers.datasets.TwitterProvider_Factory
import com.brivivel.android.app.providers.datasets.UserAttendeeProvider
import com.brivivel.android.app.providers.datasets.UserProfileProvider
import com.brivivel.android.app.providers.datasets.UserProfileProvider_Factory
import com.brivivel.android.app.providers.retroapi.RpcApi
import com.brivivel.android.app.providers.retroapi.RpcApiImpl
import com.brivivel.android.app.providers.retroapi.management.AccessManager
import com.brivivel.android.app.providers.retroapi.management.RequestManager
import com.brivivel.android.app.providers.retroapi.management.SessionManager
import com.brivivel.android.app.rpc.HostRedirectInterceptor
import com.brivivel.android.app.rpc.RpcApiClient
import com.brivivel.android.app.rpc.RpcHeaders
import com.brivivel.android.app.utils.images.ImageUploader
import com.brivivel.android.app.mvp.timeline.PostActionPresenter
import com.brivivel.android.app.mvp.timeline.PostActionPresenterImpl
import com.brivivel.android.app.mvp.timeline.SocialActionHelper
import com.brivivel.android.app.providers.datasets.TimelineReactiveDataset
import com.brivivel.android.app.providers.timeline.LocalTimelineManager
import com.brivivel.android.app.utils.FlowUtils
import com.brivivel.android.app.utils.Utils
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.Cursors
import com.yheriatovych.reductor.Store
import com.yheriatovych.reductor.rx.EpicMiddleware
import javax.inject.Provider
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/**
 * The app's object graph, written by hand: each part is created once, in dependency order.
 */
class AppStageComponent(val application: Application) {

    /**
     * Unknown JSON fields are ignored instead of failing deserialization. This one mapper goes to
     * the persister, RPC client, image uploader, datasets and social metadata helper, so all of
     * them tolerate extra fields alike.
     */
    val objectMapper: ObjectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    /**
     * Built before the RPC layer because SessionManager needs it.
     */
    val persister = Persister(application, objectMapper)

    // RPC and sessions: the backend URL is a setting; the files host is served by the same backend.
    val backendUrl: String = System.getProperty("backend.url") ?: application.getString(R.string.backend_url)
    /**
     * The redirect is stored in Utils.filesHostRedirect before Utils.buildOkHttpClient() runs,
     * both inside this one initializer. The resulting client is shared by the RPC client, image
     * uploader, news download and post actions.
     */
    val okHttpClient: OkHttpClient = run {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, so a bad upload URL
        // would stop the graph, and the app, from starting.
        Utils.filesHostRedirect = HostRedirectInterceptor(HttpUrl.get(ImageUploader.URL_IMAGE_UPLOAD).host(), backendUrl)
        Utils.buildOkHttpClient()
    }
    /**
     * The access_hash string resource seeds this store's reducer; AccessManager reaches the store
     * through a lambda that returns this same instance.
     */
    val accessSettings: Store<AccessSettings.State> =
        Store.create(AccessSettings.reducer(application.getString(R.string.access_hash)))
    /**
     * One default header set, shared by the session manager, request manager and image uploader.
     */
    val defaultHeaders: RpcHeaders = RpcHeaders.Builder().build()
    val rpcApiClient = RpcApiClient(okHttpClient, backendUrl, objectMapper)
    /**
     * Each RPC layer wraps the one above it: SessionManager uses the client and persister,
     * AccessManager the sessions, RequestManager the access manager, and RpcApiImpl the request
     * manager.
     */
    val sessionManager = SessionManager(persister, rpcApiClient, defaultHeaders)
    val accessManager = AccessManager(sessionManager) { accessSettings }
    val requestManager = RequestManager(accessManager, defaultHeaders, rpcApiClient)
    val imageUploader = ImageUploader(okHttpClient, accessManager, defaultHeaders, objectMapper)

    /** The backend's calls. */
    val rpcApi: RpcApi = RpcApiImpl(requestManager)

    /**
     * Supplies one reducer per AppStageState slice. The four slices built with KeepStateReducer
     * get a lambda that makes their starting state instead of a reducer of their own.
     */
    val appStageStateReducer: AppStageStateReducer = AppStageStateReducer.builder()
        .attendeesReducer(Attendees.AtendeesReducer.create())
        .leaderboardReducer(KeepStateReducer { Leaderboard.State() })
        .settingsReducer(AppSettings.reducer)
        .configsReducer(AppConfigs.reducer)
        .navigationReducer(AppNavigation.NavigationReducer())
        .userAttendeeReducer(UserAttendee.UserAttendeeReducer())
        .schedulesReducer(KeepStateReducer { SchedulesState() })
        .ticketRegistrationReducer(KeepStateReducer { TicketRegistration() })
        .remindersReducer(KeepStateReducer { RemindersState() })
        .newsReducer(NewsReducer())
        .twitterReducer(TwitterReducer.create())
        .build()

    /**
     * The epic holders are private: only the epics they build leave the graph, through
     * epicMiddleware.
     */
    private val attendeesEpics = Attendees.EpicsModule()
    private val twitterEpics = TwitterEpics()
    /**
     * NewsEpics downloads feeds through the shared client.
     */
    private val newsEpics = NewsEpics(okHttpClient)

    /**
     * Every epic here gets the store's action stream, and the actions it emits are dispatched back
     * to the store. The two attendee epics made by generated factories take their dependency as a
     * Provider lambda and are unwrapped at once with get().
     */
    val epicMiddleware: EpicMiddleware<AppStageState> = EpicMiddleware.create(listOf(
        twitterEpics.reload(rpcApi),
        twitterEpics.loadMore(rpcApi),
        attendeesEpics.restoreFromCache(persister),
        Attendees_EpicsModule_LoadMoreFactory.create(attendeesEpics, Provider { rpcApi }).get(),
        attendeesEpics.reload(rpcApi),
        attendeesEpics.reloadAvailableFilters(rpcApi),
        Attendees_EpicsModule_CacheFactory.create(attendeesEpics, Provider { persister }).get(),
        AppSettings.loadEpic(rpcApi),
        AppConfigs.loadEpic(rpcApi),
        UserAttendee.reloadEpic(rpcApi),
        newsEpics.reload()))

    /** The app state; it is also the dispatcher of every action. */
    val store: Store<AppStageState> = Store.create(appStageStateReducer, epicMiddleware)

    /**
     * Each cursor exposes one slice of the store's state by mapping every AppStageState through
     * its getter; the providers below read their slice through these.
     */
    val attendeesCursor: Cursor<Attendees.State> = Cursors.map(store) { it.attendees() }
    val leaderboardCursor: Cursor<Leaderboard.State> = Cursors.map(store) { it.leaderboard() }
    val settingsCursor: Cursor<AppSettings.State> = Cursors.map(store) { it.settings() }
    val configsCursor: Cursor<AppConfigs.State> = Cursors.map(store) { it.configs() }
    val navigationCursor: Cursor<AppNavigation.State> = Cursors.map(store) { it.navigation() }
    val userAttendeeCursor: Cursor<UserAttendee.State> = Cursors.map(store) { it.userAttendee() }
    val schedulesCursor: Cursor<SchedulesState> = Cursors.map(store) { it.schedules() }
    val ticketRegistrationCursor: Cursor<TicketRegistration> = Cursors.map(store) { it.ticketRegistration() }
    val remindersCursor: Cursor<RemindersState> = Cursors.map(store) { it.reminders() }
    val newsCursor: Cursor<NewsState> = Cursors.map(store) { it.news() }
    val twitterCursor: Cursor<TwitterState> = Cursors.map(store) { it.twitter() }

    val appMetadataHelper = AppMetadataHelper(application)
    /**
     * socialMetadataHelper is shared by the profile provider and two social presenters.
     */
    val socialMetadataHelper = SocialMetadataHelper(objectMapper)

    /** The user's profile, application-wide: its own store, which is also its dispatcher. */
    val userProfileStore: Store<UserProfile.State> = Store.create(UserProfile.reducer(),
        EpicMiddleware.create(UserProfile.reloadEpic(rpcApi), UserProfile.enableSettingEpic(rpcApi)))

    // Providers
    val appSettingsProvider = AppSettingsProvider(store, settingsCursor)
    val appConfigsProvider = AppConfigsProvider(store, configsCursor)
    /**
     * Declared after appConfigsProvider and appSettingsProvider because it takes both.
     */
    val navigationProvider = NavigationProvider(application, store, navigationCursor, appConfigsProvider, appSettingsProvider)
    val userAttendeeProvider = UserAttendeeProvider(store, userAttendeeCursor)
    /**
     * Built through the generated factory, with each dependency wrapped in a Provider lambda;
     * userProfileStore fills two of the constructor parameters.
     */
    val userProfileProvider: UserProfileProvider = UserProfileProvider_Factory.create(Provider { userProfileStore },
        Provider { rpcApi }, Provider { socialMetadataHelper }, Provider { userProfileStore }, Provider { appMetadataHelper }).get()
    /**
     * The twitter and news providers each get their slice's cursor and the whole store, through
     * Provider lambdas unwrapped at once.
     */
    val twitterProvider: TwitterProvider = TwitterProvider_Factory.create(Provider { twitterCursor }, Provider { store }).get()
    val newsProvider: NewsProvider = NewsProvider_Factory.create(Provider { newsCursor }, Provider { store }).get()

    /** Persistent datasets: kept in these preferences, written on their own thread. */
    val datasetPreferences = application.getSharedPreferences("datasets", Context.MODE_PRIVATE)
    /**
     * Started here because HandlerThread.getLooper() returns null before start(). Both datasets
     * post their writes to this single thread, so those writes run one after another.
     */
    private val datasetWrites = HandlerThread("dataset-writes").apply { start() }
    /**
     * Uses the shared preferences file, mapper, write thread and RpcApi; timelineDataset below is
     * built the same way.
     */
    val sponsorAdsDataset = SponsorAdsReactiveDataset(datasetPreferences, objectMapper, Handler(datasetWrites.looper), rpcApi)

    // Presenters: each get() makes a new one for a screen, which hands in its own view.
    val createPostPresenter: Provider<out CreatePostPresenter> = Provider { CreatePostPresenterImpl(userProfileProvider) }
    val imageCropPresenter: Provider<out ImageCropPresenter> = Provider { ImageCropPresenterImpl() }
    val twitterPresenter: Provider<out TwitterPresenter> = Provider { TwitterPresenterImpl(twitterProvider) }
    val newsPresenter: Provider<out NewsPresenter> = Provider { NewsPresenterImpl(newsProvider) }
    val attendeeSocialPanelPresenter: Provider<out AttendeeSocialPanelPresenter> =
        Provider { AttendeeSocialPanelPresenterImpl(socialMetadataHelper, appSettingsProvider) }
    /**
     * This generated factory is itself the Provider, so each get() runs the generated code, which
     * reads userProfileProvider through the lambda when called.
     */
    val socialNetworkConnectorPresenter: Provider<out SocialNetworkConnectorPresenter> =
        SocialNetworkConnectorPresenterImpl_Factory.create(Provider { userProfileProvider })
    val profileSocialNetworksPresenter: Provider<out ProfileSocialNetworksPresenter> = ProfileSocialNetworksPresenterImpl_Factory.create(
        Provider { userProfileProvider }, Provider { socialMetadataHelper }, Provider { appSettingsProvider })

    // Timeline
    val flowUtils = FlowUtils(userAttendeeCursor)
    /**
     * Shares the preferences file and write thread with sponsorAdsDataset.
     */
    val timelineDataset = TimelineReactiveDataset(datasetPreferences, objectMapper, Handler(datasetWrites.looper), rpcApi)
    /**
     * Combines the user attendee, RpcApi, the timeline dataset and the image uploader, so it is
     * built after all of them.
     */
    val localTimelineManager = LocalTimelineManager(userAttendeeProvider, rpcApi, timelineDataset, imageUploader, application)

    /** A presenter for each timeline item's actions. */
    fun postActionPresenter(): PostActionPresenter = PostActionPresenterImpl(application, rpcApi, okHttpClient)

    /**
     * Fills both fields of the helper; each call gives it a new PostActionPresenter from
     * postActionPresenter().
     */
    fun inject(socialActionHelper: SocialActionHelper) {
        socialActionHelper.flowUtils = flowUtils
        socialActionHelper.actionPresenter = postActionPresenter()
    }
}
