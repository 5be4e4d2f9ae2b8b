package com.brivivel.android.app.utils

import android.app.Activity
import android.widget.Toast
import com.brivivel.android.app.R
import com.brivivel.android.app.data.reductor.UserAttendee
import com.brivivel.android.app.utils.rx.RxUtils
import com.yheriatovych.reductor.Cursor
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

/**
 * Steps that need a signed-in user: the user is signed in once their attendee record is loaded.
 */
class FlowUtils(private val userAttendeeCursor: Cursor<UserAttendee.State>) {

    /**
     * Emits once on the main thread, as soon as no reload of the user's attendee is running:
     * whether the user is signed in.
     */
    fun loginedState(): Observable<Boolean> =
            RxUtils.asObservable(userAttendeeCursor)
                    .first { !it.reloading() }
                    .map { it.attendee() != null }
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Runs action when the user is signed in; otherwise tells them to sign in first.
     */
    fun loginedAction(action: Action0, activity: Activity): Subscription =
            loginedState().subscribe { logined ->
                if (logined) {
                    action.call()
                } else {
                    Toast.makeText(activity, R.string.login_required, Toast.LENGTH_LONG).show()
                }
            }
}
