/*
 * Posts events to one shared subject, from which each listener takes only events of its type.
 */
package rx

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/** Hands events from who posts them to who listens for their type, on the posting thread. */
class RxBus private constructor() {
    /**
     * Serialized so that posts from several threads reach listeners one at a time. A
     * PublishSubject keeps nothing, so only listeners subscribed at the time of a post receive it.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = subject.onNext(event)

    /**
     * ofType also passes instances of subclasses of type.
     */
    fun <T> toObservable(type: Class<T>): Observable<T> = subject.ofType(type)

    companion object {
        private val INSTANCE = RxBus()

        @JvmStatic
        fun getDefault() = INSTANCE

        @JvmStatic
        fun dispose(disposable: Disposable?) {
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }
}
