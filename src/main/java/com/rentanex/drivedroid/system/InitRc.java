package com.rentanex.drivedroid.system;

import java.util.List;

/**
 * Parsed init file: this file's sections first, then those of each import, in import order.
 */
public class InitRc {
    public List<InitRc$Service> services;
    public List<InitRc$Action> actions;

    public InitRc(List<InitRc$Service> services, List<InitRc$Action> actions) {
        this.services = services;
        this.actions = actions;
    }
}
