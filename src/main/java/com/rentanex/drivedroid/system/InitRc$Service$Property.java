package com.rentanex.drivedroid.system;

import java.util.List;

/**
 * One indented line of a service block: the option word plus its arguments.
 */
public class InitRc$Service$Property {
    public InitRc$Service$Property(String n, List<String> ps)
    {

    }
}
