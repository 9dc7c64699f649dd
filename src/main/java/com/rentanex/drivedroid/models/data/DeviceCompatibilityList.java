/*
 * Named list of compatibility entries, used as Gson's target type.
 */
package com.rentanex.drivedroid.models.data;

import java.util.ArrayList;

public class DeviceCompatibilityList extends ArrayList<DeviceCompatibilityEntry> { }
