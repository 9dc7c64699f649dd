package com.rentanex.drivedroid.models.data;

import java.util.Collection;

/**
 * Plain data holder with public mutable fields.
 */
public class Repository {
    public long id;
    public String name;
    public String url;
    public Collection<Distribution> distributions;
}
