package com.rentanex.drivedroid;

import com.google.gson.reflect.TypeToken;
import com.rentanex.drivedroid.changelog.Version;

import java.util.Collection;

// Type token used to read the change log versions from JSON
final class ChangeLogLoader$1 extends TypeToken<Collection<Version>> {
}
