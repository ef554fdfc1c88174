package com.melvabex.canvisauto;

/**
 * CodeScript is a class which holds the data of a loaded code script.
 */
public class CodeScript {

    /**
     * This is a plain holder with package-private fields and Java default values.
     */
    int majorVersion;
    int minorVersion;
    int memoryBufferSize;
    byte[] memoryBuffer;
    CodeScriptMethod[] methodList;  // Array of embedded methods
    int methodCount;
    int heapSize;
    int mainStackPointer;
}
