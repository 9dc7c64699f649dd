/*
 * setImage picks its action by source type; an unknown type clears the image.
 */
package com.rentanex.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * An image view that shows an ImageSource: nothing, a resource, or a picture from an address.
 */
class ObservableImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    fun setImage(source: ImageSource) {
        // Picasso loads the url in the background and sets the picture when it is ready; resources
        // are set at once.
        when (source) {
            is ResourceImageSource -> setImageResource(source.resourceId)
            is UrlImageSource -> Picasso.with(context).load(source.url).into(this)
            else -> setImageDrawable(null)
        }
    }
}
