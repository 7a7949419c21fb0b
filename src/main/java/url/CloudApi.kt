/*
 * Sends the cloud on-hook requests as url-encoded POST forms on a shared thread pool and hands the
 * parsed reply to an ApiCallback on the main thread. Every public method goes through post, which
 * builds the form from its named parameters plus the signed-in user from UserManager. It reads the
 * base address from UrlConfig at call time and parses the body with Gson into the caller's bean
 * type. Because the address is read on each call, replacing UrlConfig.INSTANCE between calls
 * redirects every later request, which is how Cloud.pointAt works.
 */
package url

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.url.UrlConfig
import com.a3733.cwbgamebox.bean.BeanCloudEquipment
import com.a3733.cwbgamebox.bean.BeanCloudGameList
import com.a3733.cwbgamebox.bean.BeanCloudOnHook
import com.a3733.cwbgamebox.bean.BeanCloudScreenshot
import com.a3733.gamebox.bean.JBeanBase
import com.fxwff.yxh05.R
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors
import user.UserManager

/**
 * The cloud on-hook server's calls. Each posts its form, with the signed-in user, to the api host
 * of UrlConfig and answers on the main thread: onSuccess for a reply with code 1, onError for any
 * other reply or when the server can't be reached.
 */
class CloudApi private constructor() {
    private val gson = Gson()
    /**
     * Bound to the main looper so callbacks can touch views; under Robolectric its posts run only
     * when the main looper is idled, which is why Cloud.await idles it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A cached pool gives each concurrent call its own thread and reuses idle ones, so calls are
     * not serialised and replies can arrive in any order.
     */
    private val executor = Executors.newCachedThreadPool()

    fun getOnHookInfo(context: Context, callback: ApiCallback<BeanCloudOnHook>) =
        post(context, "cloud/info", callback, BeanCloudOnHook::class.java)

    fun getEquipmentList(context: Context, callback: ApiCallback<BeanCloudOnHook>) =
        post(context, "cloud/list", callback, BeanCloudOnHook::class.java)

    fun getEquipmentDetail(context: Context, equipId: String?, callback: ApiCallback<BeanCloudEquipment>) =
        post(context, "cloud/detail", callback, BeanCloudEquipment::class.java, "equip_id" to equipId)

    fun getScreenshot(context: Context, equipId: String?, gameId: String?, callback: ApiCallback<BeanCloudScreenshot>) =
        post(context, "cloud/screenshot", callback, BeanCloudScreenshot::class.java, "equip_id" to equipId, "game_id" to gameId)

    fun claimFreeTrial(context: Context, callback: ApiCallback<JBeanBase>) =
        post(context, "cloud/trial", callback, JBeanBase::class.java)

    fun quitOnHook(context: Context, equipId: String?, gameId: String?, packageName: String?, callback: ApiCallback<JBeanBase>) =
        post(context, "cloud/quit", callback, JBeanBase::class.java, "equip_id" to equipId, "game_id" to gameId, "package_name" to packageName)

    fun editEquipmentName(context: Context, equipId: String?, name: String?, callback: ApiCallback<JBeanBase>) =
        post(context, "cloud/rename", callback, JBeanBase::class.java, "equip_id" to equipId, "name" to name)

    fun searchGames(context: Context, keyword: String?, callback: ApiCallback<BeanCloudGameList>) =
        post(context, "cloud/games", callback, BeanCloudGameList::class.java, "keyword" to keyword)

    fun putGameOnEquipment(context: Context, equipId: String?, gameId: String?, callback: ApiCallback<JBeanBase>) =
        post(context, "cloud/install", callback, JBeanBase::class.java, "equip_id" to equipId, "game_id" to gameId)

    fun removeGame(context: Context, equipId: String?, callback: ApiCallback<JBeanBase>) =
        post(context, "cloud/remove", callback, JBeanBase::class.java, "equip_id" to equipId)

    fun sendFeedback(context: Context, content: String?, callback: ApiCallback<JBeanBase>) =
        post(context, "cloud/feedback", callback, JBeanBase::class.java, "content" to content)

    private fun <T : JBeanBase> post(
        context: Context, path: String, callback: ApiCallback<T>, type: Class<T>, vararg params: Pair<String, String?>
    ) {
        // Null values are dropped rather than sent empty, so a signed-out user sends no user
        // field. The user always comes last: equip_id "d1" for user "bob" gives
        // equip_id=d1&user=bob. Only values are form-encoded, with spaces becoming +.
        val form = (params.toList() + ("user" to UserManager.getInstance().user))
            .filter { it.second != null }
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        // getApiUrl ends in a slash, as UrlConfigTest shows, so path starts without one.
        val url = UrlConfig.getInstance().getApiUrl() + path
        // Resolved on the caller's thread, so the worker never needs the Context.
        val networkError = context.getString(R.string.network_error)
        executor.execute {
            // Any failure becomes null and so the network-error reply: a refused connection, a
            // timeout, an error status (getInputStream throws for those) or unparsable JSON. An
            // empty body also gives null, because Gson returns null for it.
            val bean = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Ten seconds to connect and ten for each wait on the reply.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.requestMethod = "POST"
                connection.doOutput = true
                // use closes each stream even when writing or parsing throws; toByteArray encodes
                // as UTF-8, and the form is already plain ASCII after encoding.
                connection.outputStream.use { it.write(form.toByteArray()) }
                connection.inputStream.reader().use { gson.fromJson(it, type) }
            } catch (e: Exception) {
                null
            }
            // Posted on failure too, so the callback always runs on the main thread.
            mainHandler.post {
                when {
                    // -1 marks a reply that never arrived or could not be parsed; the message is
                    // the app's network_error string.
                    bean == null -> callback.onError(-1, networkError)
                    // Only code 1 counts as success, so the bean handed to onSuccess here is never
                    // null.
                    bean.code == 1 -> callback.onSuccess(bean)
                    else -> callback.onError(bean.code, bean.msg)
                }
            }
        }
    }

    companion object {
        /**
         * Built once when the companion loads, so every caller shares one executor and one
         * handler.
         */
        private val INSTANCE = CloudApi()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
