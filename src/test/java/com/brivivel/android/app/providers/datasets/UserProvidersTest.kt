/*
 * Tests the user attendee and profile providers and the social metadata helper through the app
 * component. Results are read by blocking on Singles and Completables, and profile changes are
 * awaited through profileUpdates with the shared await helper. The social accounts test is a
 * sequence that connects facebook, LinkedIn and Twitter in turn, then disconnects Twitter, and
 * each step checks what the helper derives from the updated profile.
 */
package com.brivivel.android.app.providers.datasets

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.model.SocialNetwork.facebook
import com.brivivel.android.app.model.SocialNetwork.linkedin
import com.brivivel.android.app.model.SocialNetwork.twitter
import com.brivivel.android.app.model.profile.SocialNetworkInfo
import com.brivivel.android.app.rpc.RpcException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.Completable
import rx.Observable
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UserProvidersTest {
    private val component = (RuntimeEnvironment.getApplication() as EventApplication).component
    private val profiles = component.userProfileProvider
    private val helper = component.socialMetadataHelper

    /**
     * Completable.get blocks until the Completable terminates and returns its error, or null on
     * completion, so callers test the type of the returned error.
     */
    private fun failure(c: Completable) = c.get()
    /**
     * Waits for a non-null profile whose connection to network matches yes, skipping earlier
     * profiles.
     */
    private fun connected(network: SocialNetwork, yes: Boolean = true) =
            profiles.profileUpdates().await { it != null && it.isConnectedTo(network) == yes }

    @Test
    fun userAttendeeReloadsOnceWhenNoneIsHeld() {
        val attendees = component.userAttendeeProvider
        assertNull(attendees.attendee())
        // With no attendee held, the first call starts a reload, and the second call leaves the
        // cursor state as the same instance, so no second reload is dispatched.
        attendees.attendeeObservable()
        val reloading = component.userAttendeeCursor.state
        assertTrue(reloading.reloading())
        attendees.attendeeObservable()
        assertSame(reloading, component.userAttendeeCursor.state)
        // nonNullAttendeeSingle waits past the reload until an attendee arrives.
        assertEquals("a3", attendees.nonNullAttendeeSingle().toBlocking().value().id)
        assertEquals("Varga", attendees.attendee().lastName)
    }

    @Test
    fun settingFlagsAreStoredInvertedAndSentOnlyOnChange() {
        assertNull(profiles.profile())
        assertEquals("p3", profiles.justProfile().toBlocking().value().id)
        // Settings are stored as disable flags and the provider reports their inverse: sounds off,
        // messaging and push on.
        assertFalse(profiles.isSoundsEnabled)
        assertTrue(profiles.isMessagingEnabled && profiles.isPushNotificationsEnabled)

        val before = component.userProfileStore.state
        profiles.enableMessaging(true).toBlocking().value()
        // Enabling messaging while it is already enabled leaves the store state as the same
        // instance.
        assertSame(before, component.userProfileStore.state)
        // Enabling sounds stores disable_sounds as the string false.
        assertEquals("false", profiles.enableSounds(true).toBlocking().value().settings()["disable_sounds"])
        profiles.enablePushNotifications(false)
        // Disabling push replaces the store state, and the check below polls the remote profile
        // every 50 ms until both settings show there.
        assertNotSame(before, component.userProfileStore.state)
        // the backend stores both
        Observable.defer { component.rpcApi.profile().toObservable() }.repeatWhen { it.delay(50, TimeUnit.MILLISECONDS) }
                .await { it.settings()["disable_push"] == "true" && it.settings()["disable_sounds"] == "false" }
    }

    @Test
    fun socialAccountsConnectAndDisconnectThroughTheBackend() {
        // Connecting facebook with no metadata fails with IllegalArgumentException, and
        // disconnecting an unconnected Twitter fails with IllegalStateException.
        assertTrue(failure(profiles.connectFacebook("fb-1", null)) is IllegalArgumentException)
        assertTrue(failure(profiles.disconnect(twitter)) is IllegalStateException)

        val ann = SocialNetworkInfo("fb-1", "", "Ann", "Lee", null)
        profiles.connectFacebook("fb-1", helper.createMetadata(ann)).await()
        // The facebook title comes from the metadata's first and last names.
        assertEquals("Ann Lee", helper.getSocialTitle(connected(facebook), facebook))
        assertEquals("https://www.facebook.com/fb-1", helper.getSocialProfileUrl(profiles.profile(), facebook))

        // A rejected LinkedIn code surfaces as an RpcException, while a valid one returns the
        // connected person's info.
        assertTrue(failure(profiles.connectLinkedIn("wrong").toCompletable()) is RpcException)
        assertEquals("Ada", profiles.connectLinkedIn("li-code-1").toBlocking().value().firstName)
        assertEquals("https://www.linkedin.example/in/ada-varga", helper.getSocialProfileUrl(connected(linkedin), linkedin))
        assertEquals("Engineer", profiles.linkedInInfo.toBlocking().value().occupation)

        profiles.connectTwitter("tw-token-1", "tw-secret-1").toBlocking().value()
        assertEquals("https://twitter.com/adavarga", helper.getSocialProfileUrl(connected(twitter), twitter))
        assertEquals("tw-ada", profiles.twitterInfo.toBlocking().value().userId)
        profiles.disconnect(twitter).await()
        // After the disconnect the title falls back to the network's name and Twitter info is
        // refused.
        assertEquals("Twitter", helper.getSocialTitle(connected(twitter, false), twitter))
        assertTrue(failure(profiles.twitterInfo.toCompletable()) is RpcException)

        // LinkedIn supplies an auth URL, while asking the same for facebook gives an RpcException.
        assertTrue(profiles.fetchSocialNetworkAuthInfo(linkedin).toBlocking().value().url.startsWith("https://www.linkedin.example/"))
        assertTrue(failure(profiles.fetchSocialNetworkAuthInfo(facebook).toCompletable()) is RpcException)
    }
}
