/*
 * Two classes with the same simple name get the same view name.
 */
package app.jaltezo.cache.interaction.views

import android.app.Activity
import androidx.fragment.app.Fragment

internal object ViewNames {
    @JvmStatic
    fun activityName(activity: Activity): String = activity.javaClass.simpleName

    @JvmStatic
    fun fragmentName(fragment: Fragment): String = fragment.javaClass.simpleName
}
