package com.melvabex.canvisauto;

/**
 * CodeScriptParameter is a class which implements a code script parameter
 * which is the equivalent of a Java method parameter.
 */
public class CodeScriptParameter {

    /** The integer type is a member variable which defines the type of a method parameter. */
    public int type;

    /**
     * The integer flags is a member variable which defines the flags of a
     * method parameter.
     */
    public int flags;

    /** The integer address is a member variable which defines the address of a method parameter. */
    public int address;
}
