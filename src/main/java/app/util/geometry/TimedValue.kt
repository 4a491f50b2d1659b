/*
 * Base for values carrying a mutable time, with helpers that keep lists of them free of repeated
 * trailing values.
 */
package app.util.geometry

import java.util.ArrayList
import kotlin.jvm.JvmStatic

abstract class TimedValue<T>
{
    abstract fun value(): T
    abstract var time: Long

    companion object {
        /**
         * if value is the same as the last one on the list, ignore
         * */
        @JvmStatic
        fun <T, H : TimedValue<T>> addToListIfValueIsNotOnListEnd(list:ArrayList<H>,
                                                       toAdd: H) {
            // Only the last item is checked, so an equal value earlier in the list doesn't block
            // the add.
            if (list.isEmpty() || list.last().value() != toAdd.value()) {
                list.add(toAdd)
            }
        }

        @JvmStatic
        fun <T, H : TimedValue<T>> reinitializeListWithLastValueWithTime(list: ArrayList<H>, time:Long): ArrayList<H> {
            // The returned list holds only the last item. That item is restamped in place, so the
            // input list sees the new time too.
            return if (list.isNotEmpty()) {
                val elem = list.last().apply {
                    this.time = time
                }
                ArrayList<H>().apply{
                    add(elem)
                }
            } else {
                list
            }
        }
    }
}
