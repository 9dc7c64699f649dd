package com.rentanex.drivedroid.di

import android.content.Context
import com.rentanex.drivedroid.DriveDroidApplication

object Components {
    @JvmStatic
    fun from(context: Context): ApplicationComponent =
            (context.applicationContext as DriveDroidApplication).component
}
