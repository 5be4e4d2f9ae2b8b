/*
 * Stores social account details as a flat JSON object of strings and reads them back from a
 * profile's settings, under the network's metadataName key. createMetadata writes that JSON.
 * getSocialTitle and getSocialProfileUrl parse it through readMetadata, but only for a profile
 * connected to the given network. Each method wraps its JSON work in runCatching, so any failure
 * becomes null. For getSocialTitle, that null then becomes the network's readable name.
 */
package com.brivivel.android.app.utils.social

import com.brivivel.android.app.model.SocialNetwork
import com.brivivel.android.app.model.profile.Profile
import com.brivivel.android.app.model.profile.SocialNetworkInfo
import com.fasterxml.jackson.databind.ObjectMapper

class SocialMetadataHelper(
        private val jsonMapper: ObjectMapper
) {

    companion object {

        /**
         * The writer and both readers share these keys, so renaming one stops already stored
         * metadata from being found.
         */
        private const val PARAM_ID = "accountID"
        private const val PARAM_FIRST_NAME = "first_name"
        private const val PARAM_LAST_NAME = "last_name"
        private const val PARAM_NICKNAME = "nickname"
        private const val PARAM_PROFILE_URL = "profileURL"
    }

    /**
     * A null string gives an empty map, so a connected profile with no stored metadata falls
     * through to the fallbacks of the callers.
     */
    private fun readMetadata(mapper: ObjectMapper, jsonString: String?): MutableMap<String, String> =
            jsonString?.let {
                mapper.readValue<HashMap<String, String>>(
                        jsonString,
                        mapper.typeFactory.constructMapType(HashMap::class.java, String::class.java, String::class.java)
                )
            } ?: HashMap()

    fun createMetadata(socialNetworkInfo: SocialNetworkInfo): String? {
        return runCatching {
            // Null fields stay in the map as keys, and the mapper writes them as JSON values.
            val metadata = HashMap<String, String?>()
            metadata[PARAM_ID] = socialNetworkInfo.userId
            metadata[PARAM_FIRST_NAME] = socialNetworkInfo.firstName
            metadata[PARAM_LAST_NAME] = socialNetworkInfo.lastName
            // The first name "Ann" and the last name "Lee" give the nickname "Ann Lee".
            metadata[PARAM_NICKNAME] = "${socialNetworkInfo.firstName} ${socialNetworkInfo.lastName}"
            metadata[PARAM_PROFILE_URL] = socialNetworkInfo.profileUrl

            jsonMapper.writeValueAsString(metadata)
        }.getOrNull()
    }

    /**
     * Returns the stored nickname or the stored names. It returns readableName when the profile is
     * null, the profile is not connected, parsing fails or the title is blank.
     */
    fun getSocialTitle(profile: Profile?, socialNetwork: SocialNetwork): String =
            profile?.takeIf { it.isConnectedTo(socialNetwork) }
                    ?.let { connectedProfile ->
                        runCatching {
                            val socialAccountMetadata = readMetadata(
                                    jsonMapper,
                                    connectedProfile.settings().get(socialNetwork.metadataName)
                            )

                            // A blank or missing nickname falls back to first and last name. With
                            // both names empty or missing this is a single space, which is blank,
                            // so the readable name is used.
                            val title = socialAccountMetadata[PARAM_NICKNAME]?.takeIf(String::isNotBlank)
                                    ?: "${socialAccountMetadata[PARAM_FIRST_NAME].orEmpty()} ${socialAccountMetadata[PARAM_LAST_NAME].orEmpty()}"

                            title.takeIf(String::isNotBlank)
                        }.getOrNull()
                    } ?: socialNetwork.readableName

    /**
     * Returns null when the profile is null, the profile is not connected, parsing fails or no
     * usable URL is found.
     */
    fun getSocialProfileUrl(profile: Profile?, socialNetwork: SocialNetwork): String? =
            profile?.takeIf { it.isConnectedTo(socialNetwork) }
                    ?.let { connectedProfile ->
                        runCatching {
                            val socialAccountMetadata = readMetadata(
                                    jsonMapper,
                                    connectedProfile.settings().get(socialNetwork.metadataName))

                            // A stored profileURL always wins. Otherwise Twitter builds it from
                            // the nickname and Facebook from the account ID, when stored. Other
                            // networks give an empty string, which ends as null.
                            val profileUrl = when (socialNetwork) {
                                SocialNetwork.twitter -> socialAccountMetadata[PARAM_PROFILE_URL] ?: socialAccountMetadata[PARAM_NICKNAME]?.let { "https://twitter.com/$it" }
                                SocialNetwork.facebook -> socialAccountMetadata[PARAM_PROFILE_URL] ?: socialAccountMetadata[PARAM_ID]?.let { "https://www.facebook.com/$it" }
                                SocialNetwork.linkedin -> socialAccountMetadata[PARAM_PROFILE_URL]
                                else -> ""
                            }

                            // A blank stored URL also ends as null.
                            profileUrl?.takeIf(String::isNotBlank)
                        }.getOrNull()
                    }
}
