/*
 * Receives the outcome of a CloudApi request; post calls exactly one of these two methods for each
 * request.
 */
package url

/** Answers a CloudApi call on the main thread. */
abstract class ApiCallback<T> {
    abstract fun onSuccess(bean: T?)

    abstract fun onError(errCode: Int, errMsg: String?)
}
