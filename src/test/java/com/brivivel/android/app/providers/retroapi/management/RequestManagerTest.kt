/*
 * Sends RPC requests through RequestManager and checks how device and session ids are stored and
 * reused. call builds the default headers, wraps the method and parameters in an RpcRequest, picks
 * registered or unregistered sending, and blocks for the JsonNode reply. After each step the
 * stored ids are read back through the persister. Failures are checked both by their error code
 * and on the errors stream.
 */
package com.brivivel.android.app.providers.retroapi.management

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.persistance.StorageKeys
import com.brivivel.android.app.providers.retroapi.management.session.DefaultSessionUpdater
import com.brivivel.android.app.rpc.RpcException
import com.brivivel.android.app.rpc.RpcRequest
import com.fasterxml.jackson.databind.JsonNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Sessions and requests through the app's graph against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RequestManagerTest {
    private val c = (RuntimeEnvironment.getApplication() as EventApplication).component
    private val requests = c.requestManager

    private fun call(method: String, registered: Boolean, vararg params: Any?): JsonNode {
        val headers = requests.headersBuilder().build()
        val body = RpcRequest(method, params.toList())
        // A registered request obtains or creates a session on demand, while an unregistered one,
        // as the last test shows, sends none.
        val single = if (registered) requests.registeredRequest<JsonNode>(body, DefaultSessionUpdater(), headers, JsonNode::class.java)
        else requests.unregisteredRequest<JsonNode>(body, DefaultSessionUpdater(), headers, JsonNode::class.java)
        return single.toBlocking().value()
    }

    private fun failure(block: () -> Unit): RpcException {
        val e = runCatching(block).exceptionOrNull()!!
        // The error may arrive wrapped, so its cause is taken when the thrown value is not itself
        // an RpcException; a block that does not throw fails at the !! assertion.
        return (e as? RpcException ?: e.cause) as RpcException
    }

    private fun stored(key: StorageKeys<String>) = c.persister.load(key)

    @Test
    fun firstCallRegistersLaterCallReusesAndNoSessionRestores() {
        // The first registered call creates and stores both a device id and a session id.
        call("attendees.filters", true)
        val device = stored(StorageKeys.DEVICE_ID)
        val session = stored(StorageKeys.SESSION_ID)
        assertNotNull(device)
        assertNotNull(session)

        call("attendees.filters", true)
        assertEquals(session, stored(StorageKeys.SESSION_ID))

        // Clearing only the session makes the next call register a new session under the same
        // device id.
        c.sessionManager.updateSessionId(null)
        call("attendees.filters", true)
        assertEquals(device, stored(StorageKeys.DEVICE_ID))
        assertNotEquals(session, stored(StorageKeys.SESSION_ID))
        assertNotNull(stored(StorageKeys.SESSION_ID))
    }

    @Test
    fun concurrentSubscribersShareOneLookup() {
        // Two subscriptions made before either completes must receive the same session id, which
        // is also the one that ends up stored.
        val first = c.accessManager.sessionAndTokenSingle.test()
        val second = c.accessManager.sessionAndTokenSingle.test()
        first.await().assertComplete()
        second.await().assertComplete()
        assertEquals(first.values()[0].first, second.values()[0].first)
        assertEquals(stored(StorageKeys.SESSION_ID), first.values()[0].first)
    }

    @Test
    fun unknownSessionIsClearedAndNextCallGetsANewOne() {
        call("attendees.filters", true)
        c.sessionManager.updateSessionId("ses-forgotten")
        val errors = requests.errors().test()

        // An id the server does not know makes the call fail with SESSION_UNKNOWN, clears the
        // stored session and publishes one error.
        assertEquals(RpcException.SESSION_UNKNOWN, failure { call("attendees.filters", true) }.code)
        assertNull(stored(StorageKeys.SESSION_ID))
        errors.assertValueCount(1)

        // The next registered call then obtains a fresh session.
        call("attendees.filters", true)
        assertNotNull(stored(StorageKeys.SESSION_ID))
    }

    @Test
    fun unregisteredRequestSendsOnlyAccessAndFailuresArePublished() {
        // access only: an open method answers and no session is looked up
        assertEquals("t5", call("twitter.feed", false, "eventapp", null)["items"][0]["id"].asText())
        // The open call leaves no session stored.
        assertNull(stored(StorageKeys.SESSION_ID))

        // even with a session stored, none is sent; a failure here leaves the stored id alone
        call("attendees.filters", true)
        val session = stored(StorageKeys.SESSION_ID)
        val errors = requests.errors().test()
        // The failing unregistered call still publishes exactly one error.
        assertEquals(RpcException.SESSION_UNKNOWN, failure { call("attendees.filters", false) }.code)
        assertEquals(session, stored(StorageKeys.SESSION_ID))
        errors.assertValueCount(1)
    }
}
