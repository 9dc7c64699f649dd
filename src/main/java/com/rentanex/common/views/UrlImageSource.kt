/*
 * Names a picture that ObservableImageView loads from url through Picasso.
 */
package com.rentanex.common.views

class UrlImageSource(val url: String) : ImageSource
