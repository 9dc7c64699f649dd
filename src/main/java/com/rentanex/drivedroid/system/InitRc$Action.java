package com.rentanex.drivedroid.system;

import java.util.List;

/**
 * Action block. The name holds only the first word after "on"; commands keep file order.
 */
public class InitRc$Action extends InitRc$Section {
    public String name;
    public List<InitRc$Action$Command> commands;

    public InitRc$Action(String n, List<InitRc$Action$Command> cs)
    {
        this.name = n;
        this.commands = cs;
    }
}
