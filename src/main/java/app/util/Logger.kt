package app.util

import android.util.Log
import com.smartlook.sdk.smartlook.util.annotations.LogAspect

/**
 * The library's one logger; each line says whether it is for the library (PRIVATE) or the app
 * developer (PUBLIC).
 */
object Logger {
    @JvmStatic
    fun log(aspect: LogAspect, tag: String, message: String) {
        // The aspect prefixes each message, so PRIVATE and PUBLIC lines can be told apart.
        Log.i(tag, "$aspect: $message")
    }

    @JvmStatic
    fun d(aspect: LogAspect, tag: String, message: String) {
        Log.d(tag, "$aspect: $message")
    }

    @JvmStatic
    fun logException(aspect: LogAspect, tag: String, e: Throwable) {
        // The stack trace goes with the line; an exception without a message logs "null".
        Log.e(tag, "$aspect: ${e.message}", e)
    }
}
