/*
 * Plain mutable record of one distribution, linked back to its repository and holding its
 * releases.
 */
package com.rentanex.drivedroid.repository;

import java.util.Collection;

//CHECKSTYLE:OFF
public class Distribution {
    public String id;
    public String name;
    public String url;
    public String imageUrl;
    public Repository repository;
    public Collection<Release> releases;
}
