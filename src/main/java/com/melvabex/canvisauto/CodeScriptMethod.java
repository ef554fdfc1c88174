package com.melvabex.canvisauto;

/**
 * CodeScriptMethod is a class which implements a code script method
 * which is the equivalent of a Java class method.
 */
public class CodeScriptMethod {

    /** Public String member variable for the method name. */
    public String name;

    /** Public CodeScriptParameter array which defines the method parameters. */
    public CodeScriptParameter[] parameterList;

    /**
     * The integer member variable parameterCount defines the number of method parameters.
     * This should be equal to the size of the parameterList array.
     */
    public int parameterCount;

    /** The integer member variable returnType defines the method return type. */
    public int returnType;

    /** The integer stackSize defines the stack size needed to run this method. */
    public int stackSize;

    /** The integer bytecodeSize defines the size of the method bytecode. */
    public int bytecodeSize;

    /**
     * The byte array bytecode contains the opcode instructions to be interpreted
     * by the CodeScript engine.
     */
    public byte[] bytecode;
}
