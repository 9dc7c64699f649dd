package com.rentanex.drivedroid.system;

import java.util.List;

/**
 * Service block. The header gives the name, then the executable path, then argument words.
 */
public class InitRc$Service extends InitRc$Section {
    public InitRc$Service(String n, String p, List<String> cs, List<InitRc$Service$Property> ps)
    {

    }
}
