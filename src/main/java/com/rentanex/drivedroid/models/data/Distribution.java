/*
 * A distribution with its links, its releases and the repository it belongs to.
 */
package com.rentanex.drivedroid.models.data;

import java.util.Collection;

public class Distribution {
    public String id;
    public String name;
    public String url;
    public String imageUrl;
    public Collection<Release> releases;
    public Repository repository;
}
