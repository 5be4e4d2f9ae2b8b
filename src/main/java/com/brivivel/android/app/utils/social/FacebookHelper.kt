/*
 * Wraps the Facebook SDK login and the Graph "me" request, and reports results only through the
 * nullable callback properties. A caller sets those callbacks and then calls login. The host
 * screen must forward its activity results to onAuthResult so that the callback registered in init
 * can fire onLoginSuccess or onLoginFailed. After a login, requestProfile sends an async Graph
 * request whose JSON toSocialInfo turns into a SocialNetworkInfo for onProfileReceived. Any
 * callback left null when its result arrives is skipped, and the result is lost.
 */
package com.brivivel.android.app.utils.social

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivivel.android.app.model.profile.SocialNetworkInfo
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

/**
 * Simple Facebook Login helper for login and getting user basic profile
 */
class FacebookHelper {

    /**
     * The same instance is registered with loginManager in init and fed by onAuthResult, and this
     * pairing is what routes login results to the callbacks.
     */
    private val callbackManager: CallbackManager = CallbackManagerImpl()
    private val loginManager: LoginManager

    var onLoginSuccess: (() -> Unit)? = null
    var onLoginFailed: ((Throwable) -> Unit)? = null

    var onProfileReceived: ((SocialNetworkInfo) -> Unit)? = null
    var onProfileFailed: ((Throwable) -> Unit)? = null

    init {
        loginManager = LoginManager.getInstance()
        loginManager.defaultAudience = DefaultAudience.EVERYONE
        loginManager.loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK

        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {

            override fun onSuccess(result: LoginResult) {
                onLoginSuccess?.invoke()
            }

            // A cancelled login fires neither onLoginSuccess nor onLoginFailed.
            override fun onCancel() {
                // do nothing
            }

            override fun onError(error: FacebookException) {
                onLoginFailed?.invoke(error)
            }
        })
    }

    /**
     * optString yields an empty string for a missing key, so absent fields become empty strings
     * rather than null.
     */
    private fun toSocialInfo(json: JSONObject): SocialNetworkInfo {
        val firstName = json.optString("first_name")
        val lastName = json.optString("last_name")
        val profileUrl = json.optString("link")
        val userId = json.optString("id")
        val occupation = json.optString("work")

        // Silhouette pictures are Facebook's placeholder, so they count as no picture
        val profileImageUrl = json.optJSONObject("picture")
                ?.optJSONObject("data")
                ?.let { if (it.optBoolean("is_silhouette", true)) null else it }
                ?.optString("url") ?: ""

        return SocialNetworkInfo(userId, profileImageUrl, firstName, lastName, profileUrl, occupation = occupation)
    }

    fun login(fragment: Fragment) {
        val accessToken = AccessToken.getCurrentAccessToken()

        // An existing token skips the login flow, and onLoginSuccess then fires synchronously
        // inside this call.
        if (accessToken != null) {
            onLoginSuccess?.invoke()
        } else {
            loginManager.logInWithReadPermissions(fragment, listOf("user_link"))
        }
    }

    fun logout() {
        loginManager.logOut()
    }

    /**
     * Returns whether the callback manager handled this result.
     */
    fun onAuthResult(requestCode: Int, resultCode: Int, data: Intent?) =
            callbackManager.onActivityResult(requestCode, resultCode, data)

    /**
     * Returns false without invoking either profile callback when there is no current token. True
     * only means the request was sent, and its outcome arrives later through the callbacks.
     */
    fun requestProfile(): Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()

        return if (accessToken != null) {
            val request = GraphRequest.newMeRequest(accessToken, object : GraphRequest.GraphJSONObjectCallback {
                override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse) {
                    if (response.error == null) {
                        onProfileReceived?.invoke(toSocialInfo(jsonObject!!))
                    } else {
                        onProfileFailed?.invoke(response.error.exception)
                    }
                }
            })
            val params = Bundle()
            // The picture sub-field asks for a 200 by 200 image, whose data.url and is_silhouette
            // values toSocialInfo reads.
            params.putString("fields", "id,first_name,last_name,link,work, picture.width(200).height(200)")
            request.parameters = params
            request.executeAsync()

            true
        } else {
            false
        }
    }
}
