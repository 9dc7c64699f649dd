/*
 * Each read calls Components.from(this) anew; nothing is cached.
 */
package com.rentanex.drivedroid.common

import android.content.Context
import com.rentanex.drivedroid.di.ApplicationComponent
import com.rentanex.drivedroid.di.Components

val Context.component: ApplicationComponent
    get() = Components.from(this)
