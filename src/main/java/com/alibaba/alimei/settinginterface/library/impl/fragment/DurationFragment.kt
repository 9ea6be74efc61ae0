/*
 * Shows a list of preset durations plus a last custom row, and keeps the result as an offset from
 * a start time. create packs titles, names, values, the initial value and both millisecond counts
 * into the arguments. onCreate reads back the two longs, and onListItemClick replaces
 * durationMillis either from the row's value or from a date picker. getValue reports
 * durationMillis as a decimal string.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment

import android.os.Bundle
import android.text.format.Time
import android.view.View
import android.widget.ListView
import app.dialog.CalendarPickerDialog
import app.util4.ValueParser
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

/**
 * Display a list of duration options.
 */
class DurationFragment : SettingsListFragment() {

    /**
     * The end of the range is always startMillis + durationMillis; only the duration is edited
     * here.
     */
    private var startMillis: Long = 0
    private var durationMillis: Long = 0

    override fun onCreate(state: Bundle?) {
        if (AndroidInstantRuntime.support(`$ipChange`, "1441882363")) {
            `$ipChange`!!.`ipc$dispatch`("1441882363", arrayOf<Any?>(this, state))
        } else {
            super.onCreate(state)

            val args = arguments
            // A missing key or missing arguments gives 0, so with no arguments the picker would
            // open at the epoch.
            startMillis = args?.getLong("SettingsListActivity.duration.startMillis") ?: 0L
            durationMillis = args?.getLong("SettingsListActivity.duration.millis") ?: 0L
        }
    }

    override fun onListItemClick(listView: ListView, v: View, position: Int, id: Long) {
        if (AndroidInstantRuntime.support(`$ipChange`, "-432976194")) {
            `$ipChange`!!.`ipc$dispatch`("-432976194", arrayOf<Any?>(this, listView, v, position, id))
            return
        }

        val adapter = listView.adapter
        // The last row is the custom entry. It opens a date picker instead of reading values.
        if (adapter != null && position + 1 == adapter.count) {
            // Show custom duration
            val time = Time(Time.getCurrentTimezone())
            // With start 1,000,000 and duration 3,600,000, the picker opens at 4,600,000, the
            // current end time.
            time.set(startMillis + durationMillis)
            val dialog = CalendarPickerDialog.create3(activity, time)
            dialog.setCancelListener {
                if (AndroidInstantRuntime.support(`$ipChange`, "367894700")) {
                    `$ipChange`!!.`ipc$dispatch`("367894700", arrayOf<Any?>(dialog, this@DurationFragment, it))
                    return@setCancelListener
                }

                // Set new duration
                dialog.dismiss()
                // The picked time is turned back into an offset: picking 7,600,000 with start
                // 1,000,000 gives 6,600,000. A time before the start gives a negative duration,
                // which is not checked.
                durationMillis = dialog.time.toMillis(false) - startMillis
                activity?.onBackPressed()
            }
            dialog.show()
        } else {
            // The other rows take their preset from values. A null entry only refreshes the list
            // and stays on this screen.
            value = values[position]
            // The list is refreshed before the null test, so the tapped row's state is redrawn
            // even when the screen stays open.
            this.adapter.notifyDataSetChanged()
            if (value != null) {
                // A value string such as "900000" becomes a duration of 900000 ms.
                durationMillis = ValueParser.parseLongOrZero(value)
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Reports durationMillis rather than the inherited value, so custom picks are included;
     * 3,600,000 is returned as "3600000".
     */
    override fun getValue(): String {
        return if (AndroidInstantRuntime.support(`$ipChange`, "342265479")) {
            `$ipChange`!!.`ipc$dispatch`("342265479", arrayOf<Any?>(this)) as String
        } else "$durationMillis"

    }

    companion object Companion {
        private var `$ipChange`: IpChange? = null

        /**
         * Create a new fragment.
         *
         * @param backTitle Title shown in back button
         * @param title     Title shown in options screen
         * @param nextTitle Title for next button
         * @param names     User-visible choice names
         * @param values    Machine-readable choice values
         * @param value     Initial value
         */
        @JvmStatic
        fun create(
            backTitle: String?, title: String?, nextTitle: String?,
            names: Array<String?>?, values: Array<String?>?, value: String?,
            startMillis: Long, durationMillis: Long
        ): DurationFragment {
            if (AndroidInstantRuntime.support(`$ipChange`, "1198510241")) {
                return `$ipChange`!!.`ipc$dispatch`(
                    "1198510241",
                    arrayOf<Any?>(
                        this,
                        backTitle,
                        title,
                        nextTitle,
                        names,
                        values,
                        value,
                        startMillis,
                        durationMillis
                    )
                ) as DurationFragment
            }

            // Only the two duration keys are read back in this class, in onCreate. The key_*
            // entries are not read here.
            val args = Bundle()
            args.putString("key_title_back", backTitle)
            args.putString("key_title", title)
            args.putString("key_title_next", nextTitle)
            args.putStringArray("key_names", names)
            args.putStringArray("key_values", values)
            args.putString("key_value", value)
            args.putLong("SettingsListActivity.duration.startMillis", startMillis)
            args.putLong("SettingsListActivity.duration.millis", durationMillis)
            // The state travels in arguments instead of a constructor, so the fragment can be
            // recreated from them.
            val f = DurationFragment()
            f.arguments = args
            return f
        }
    }
}
