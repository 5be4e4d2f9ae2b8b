package com.brivivel.android.app.mvp

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

open class BasePresenterKt<View>: Presenter<View>, CoroutineScope {

    val job: CompletableJob = Job()
    var view: View? = null

    /**
     * Work launched from this scope runs on the main thread, where it may touch the view, as a
     * child of job, so detachView can cancel it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    override fun attachView(view: View) {
        this.view = view
        onViewAttached()
    }

    override fun detachView() {
        // Cancel running work but keep the parent job usable for the next attach
        job.children.forEach { it.cancel() }
        view = null
    }

    protected open fun onViewAttached() {
    }
}
