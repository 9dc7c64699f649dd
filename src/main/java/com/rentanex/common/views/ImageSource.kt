package com.rentanex.common.views

/**
 * Where an image view takes its picture from.
 */
interface ImageSource
