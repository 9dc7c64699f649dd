/*
 * Gson type token that lets Ion parse a response body as a collection of distributions.
 */
package com.rentanex.drivedroid.ui;

import com.google.gson.reflect.TypeToken;
import com.rentanex.drivedroid.models.data.Distribution;

import java.util.Collection;

class DistributionTypeToken extends TypeToken<Collection<Distribution>> {
}
