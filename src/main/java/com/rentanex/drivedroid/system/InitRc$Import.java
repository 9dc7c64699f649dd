package com.rentanex.drivedroid.system;

/**
 * Import line. System properties in the path are already expanded when it is parsed.
 */
public class InitRc$Import extends InitRc$Section {
    public String path;

    public InitRc$Import(String path)
    {
        this.path = path;
    }
}
