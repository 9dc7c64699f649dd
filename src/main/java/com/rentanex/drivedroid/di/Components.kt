package com.rentanex.drivedroid.di

import android.content.Context
import android.support.v4.app.Fragment
import com.rentanex.drivedroid.DriveDroidApplication

object Components {
    @JvmStatic
    fun from(context: Context): ApplicationComponent =
            (context.applicationContext as DriveDroidApplication).component

    @JvmStatic
    fun from(fragment: Fragment): ApplicationComponent = from(fragment.requireActivity())
}
