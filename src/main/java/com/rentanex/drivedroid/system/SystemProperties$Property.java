package com.rentanex.drivedroid.system;

public class SystemProperties$Property {
    public String name;
    public String value;

    public SystemProperties$Property(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
