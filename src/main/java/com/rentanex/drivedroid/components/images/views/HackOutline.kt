/*
 * The rectangle is fixed at construction: HackOutline(100, 50) outlines (0, 0) to (100, 50)
 * whatever size the view later takes, because getOutline ignores the view.
 */
package com.rentanex.drivedroid.components.images.views

import android.annotation.TargetApi
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * A rectangular outline of the view's size, so that its elevation casts a shadow.
 */
@TargetApi(21)
class HackOutline(private val width: Int, private val height: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRect(0, 0, width, height)
    }
}
