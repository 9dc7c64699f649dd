package com.rentanex.drivedroid.system;

import java.util.List;

/**
 * One line of an action block: the first word, then the remaining words, not yet
 * property-expanded.
 */
public class InitRc$Action$Command {
    public String name;
    public List<String> arguments;

    public InitRc$Action$Command(String n, List<String> args)
    {
        this.name = n;
        this.arguments = args;
    }
}
