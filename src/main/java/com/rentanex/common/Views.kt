/*
 * The delegate looks the id up in the given view on first read. Once it has found the view, it
 * returns that object on later reads without searching again.
 */
package com.rentanex.common

import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property that finds its view in the given view on first use.
 */
fun <T : View> bindView(view: View, id: Int): ReadOnlyProperty<Any, T> = object : ReadOnlyProperty<Any, T> {
    private var found: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T = found ?: (view.findViewById<View>(id) as T).also { found = it }
}
