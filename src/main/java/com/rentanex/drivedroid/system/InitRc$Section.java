package com.rentanex.drivedroid.system;

/**
 * Common base type for the top-level blocks of an init file.
 */
public class InitRc$Section
{

}
