/*
 * Finds the one ApplicationComponent held by DriveDroidApplication from any context or support
 * fragment. The cast requires that application class, and requireActivity throws
 * IllegalStateException for a fragment that is not attached.
 */
package com.rentanex.drivedroid.di

import android.content.Context
import android.support.v4.app.Fragment
import com.rentanex.common.activities.BaseActivity
import com.rentanex.drivedroid.DriveDroidApplication

val android.support.v4.app.Fragment.components: ApplicationComponent
    get() = Components.from(this)

object Components {
    @JvmStatic
    fun from(context: Context): ApplicationComponent =
            (context.applicationContext as DriveDroidApplication).component

    fun activityComponent(activity: BaseActivity): ApplicationComponent = from(activity)

    @JvmStatic
    fun from(fragment: Fragment): ApplicationComponent = from(fragment.requireActivity())
}
