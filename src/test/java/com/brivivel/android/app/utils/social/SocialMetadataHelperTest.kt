package com.brivivel.android.app.utils.social

import com.brivivel.android.app.EventApplication
import com.brivivel.android.app.model.SocialNetwork.facebook
import com.brivivel.android.app.model.SocialNetwork.linkedin
import com.brivivel.android.app.model.SocialNetwork.twitter
import com.brivivel.android.app.model.profile.Profile
import com.brivivel.android.app.model.profile.SocialNetworkInfo
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SocialMetadataHelperTest {
    private val helper = (RuntimeEnvironment.getApplication() as EventApplication).component.socialMetadataHelper
    private val mapper = ObjectMapper()

    private fun profile(social: Map<String, String>, settings: Map<String, String?>): Profile =
            mapper.readValue(mapper.writeValueAsString(mapOf("social" to social, "settings" to settings)), Profile::class.java)

    @Test
    fun metadataOfAConnectedAccountGivesItsTitleAndUrl() {
        val metadata = helper.createMetadata(SocialNetworkInfo("42", "", "Ann", "Lee", null))
        val p = profile(mapOf("facebook" to "42"), mapOf(facebook.metadataName to metadata))
        assertEquals("Ann Lee", helper.getSocialTitle(p, facebook))
        assertEquals("https://www.facebook.com/42", helper.getSocialProfileUrl(p, facebook))
    }

    @Test
    fun titleFallsBackToNamesThenToTheNetworkName() {
        val named = """{"nickname":" ","first_name":"Bo","last_name":"Ek"}"""
        val p = profile(mapOf("twitter" to "1", "linkedin" to "2", "facebook" to "3"),
                mapOf(twitter.metadataName to named, linkedin.metadataName to """{"first_name":"","last_name":""}""", facebook.metadataName to "{bad"))
        assertEquals("Bo Ek", helper.getSocialTitle(p, twitter))
        assertEquals("LinkedIn", helper.getSocialTitle(p, linkedin))
        assertEquals("Facebook", helper.getSocialTitle(p, facebook))
        assertEquals("Twitter", helper.getSocialTitle(profile(emptyMap(), mapOf(twitter.metadataName to named)), twitter))
        assertEquals("LinkedIn", helper.getSocialTitle(null, linkedin))
    }

    @Test
    fun profileUrlPrefersTheStoredOneAndIsNullWhenNotConnectedOrUnknown() {
        val p = profile(mapOf("twitter" to "1", "linkedin" to "2", "facebook" to "3"), mapOf(
                twitter.metadataName to """{"nickname":"bo"}""",
                linkedin.metadataName to """{"accountID":"2"}""",
                facebook.metadataName to """{"profileURL":"https://fb.example/bo"}"""))
        assertEquals("https://twitter.com/bo", helper.getSocialProfileUrl(p, twitter))
        assertNull(helper.getSocialProfileUrl(p, linkedin))
        assertEquals("https://fb.example/bo", helper.getSocialProfileUrl(p, facebook))
        assertNull(helper.getSocialProfileUrl(profile(emptyMap(), emptyMap()), facebook))
    }
}
