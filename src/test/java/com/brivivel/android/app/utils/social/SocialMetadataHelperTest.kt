/*
 * Checks how SocialMetadataHelper picks a title and a profile URL for each network when the
 * metadata stored on a profile is blank, empty, malformed or missing, and when there is no profile
 * at all.
 */
package com.brivivel.android.app.utils.social

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.model.SocialNetwork.facebook
import com.brivivel.android.app.model.SocialNetwork.linkedin
import com.brivivel.android.app.model.SocialNetwork.twitter
import com.brivivel.android.app.model.profile.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The fallbacks; connected profiles from the backend are in UserProvidersTest. */
@RunWith(RobolectricTestRunner::class)
class SocialMetadataHelperTest {
    private val component = (RuntimeEnvironment.getApplication() as EventApplication).component
    private val helper = component.socialMetadataHelper

    @Test
    fun titlesAndUrlsFallBack() {
        // Each metadata is a JSON string inside settings. Twitter's nickname is blank, so its
        // title falls back to the first and last name, Bo Ek. LinkedIn's names are empty and
        // Facebook's JSON doesn't parse, so both give the network's name.
        val p = component.objectMapper.readValue("""{"social":{"twitter":"1","linkedin":"2","facebook":"3"},"settings":{
            "twitter_metadata":"{\"nickname\":\" \",\"first_name\":\"Bo\",\"last_name\":\"Ek\"}",
            "linkedin_metadata":"{\"first_name\":\"\",\"last_name\":\"\"}","facebook_metadata":"{bad"}}""", Profile::class.java)
        assertEquals(listOf("Bo Ek", "LinkedIn", "Facebook"), listOf(twitter, linkedin, facebook).map { helper.getSocialTitle(p, it) })
        // The elvis makes the assertion require both URLs to be null.
        assertNull(helper.getSocialProfileUrl(p, linkedin) ?: helper.getSocialProfileUrl(p, facebook))
        // A profile with nothing in it gives the network's name.
        assertEquals("Twitter", helper.getSocialTitle(Profile(), twitter))
        assertNull(helper.getSocialProfileUrl(null, twitter))
    }
}
