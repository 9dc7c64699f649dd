package com.rentanex.drivedroid.ui;

/**
 * Parameter and progress type of the support information task; carries no data.
 */
class PlaceholderParams {

}
