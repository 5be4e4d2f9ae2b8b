/*
 * Wraps a Kotlin function so RxJava code can call it as a Func1.
 */
package app.model.schedule

import rx.functions.Func1

class Function1Adapter(private val function: (Any?)->Any?) : Func1<Any?, Any?> {
    override fun call(t: Any?): Any? = function(t)
}
