/*
 * Plain mutable record of a repository and the distributions it lists.
 */
package com.rentanex.drivedroid.repository;

import java.util.Collection;

//CHECKSTYLE:OFF
public class Repository {
    public long id;
    public String name;
    public String url;
    public Collection<Distribution> distributions;
}
