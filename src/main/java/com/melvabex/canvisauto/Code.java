/*
 * Loads a compiled script image into a CodeScript and runs its methods on a small stack-based
 * bytecode interpreter. CreateScript parses the header, copies the initial heap into a fixed
 * 4096-byte memory buffer and calls CreateMethod once per method record; both advance the shared
 * static index cursor through the image. InterpretMethod executes one method's bytecode with a
 * Java operand stack. Its call opcodes go through CallMethod, which either dispatches to a Library
 * routine or carves a frame below mainStackPointer, copies the arguments into it and recurses.
 * GetValue and SetValue route every load and store to IO stubs, the analog and boolean tables in
 * Script, or little-endian RAM, and FreeScript releases what CreateScript built and closes the
 * library.
 */
package com.melvabex.canvisauto;

import android.util.Log;

import java.util.Stack;

/**
 * Every member is static, so the loader state (index and builder) is shared process-wide and two
 * loads must not run at the same time.
 */
public class Code
{
    public static final String TAG = "CANvis.Code";

    /**
     * Type codes read from parameter records and passed to GetTypeSize; VARTYPE_NONE and
     * VARTYPE_LABEL have no case there, so they size as 4 bytes.
     */
    public static final int VARTYPE_NONE = 0;
    public static final int VARTYPE_CHAR = 1;       // SIGNED 8-bit CHARACTER
    public static final int VARTYPE_SHORT = 2;      // SIGNED 16-bit INTEGER
    public static final int VARTYPE_INT = 3;        // SIGNED 32-bit INTEGER
    public static final int VARTYPE_FLOAT = 4;      // 32-bit FLOATING POINT
    public static final int VARTYPE_UCHAR = 5;      // UNSIGNED 8-bit CHARACTER
    public static final int VARTYPE_USHORT = 6;     // UNSIGNED 16-bit INTEGER
    public static final int VARTYPE_UINT = 7;       // UNSIGNED 32-bit INTEGER
    public static final int VARTYPE_VOID = 8;       // VOID
    public static final int VARTYPE_STRING = 9;     // STRING( BYTES )
    public static final int VARTYPE_LABEL = 10;     // LABEL
    public static final int VARTYPE_BOOLEAN = 11;   // BOOLEAN
    public static final int VARTYPE_LONG = 12;      // SIGNED 64-BIT INTEGER
    public static final int VARTYPE_DOUBLE = 13;    // 64-BIT FLOATING POINT

    /**
     * Each pointer code is its base type code plus 13, e.g. VARTYPE_INTPTR 16 = VARTYPE_INT 3 +
     * 13; GetTypeSize sizes all of them as 4 bytes through its fallback.
     */
    public static final int VARTYPE_CHARPTR = 14;
    public static final int VARTYPE_SHORTPTR = 15;
    public static final int VARTYPE_INTPTR = 16;
    public static final int VARTYPE_FLOATPTR = 17;
    public static final int VARTYPE_UCHARPTR = 18;
    public static final int VARTYPE_USHORTPTR = 19;
    public static final int VARTYPE_UINTPTR = 20;
    public static final int VARTYPE_VOIDPTR = 21;
    public static final int VARTYPE_STRINGPTR = 22;
    public static final int VARTYPE_LABELPTR = 23;
    public static final int VARTYPE_BOOLEANPTR = 24;
    public static final int VARTYPE_LONGPTR = 25;
    public static final int VARTYPE_DOUBLEPTR = 26;

    /**
     * Once an address's high bits have matched a region, its low 16 bits select the slot, e.g.
     * 0x00020005 & ADDRESS_MASK gives analog slot 5.
     */
    public static final int ADDRESS_MASK = 0x0000FFFF;

    /**
     * Region bases tested by GetValue and SetValue; IO_ADDRESS and above is checked first, then
     * the analog and boolean ranges, and anything else that fits the buffer is plain RAM.
     */
    public static final int BOOLEAN_ADDRESS = 0x00010000;
    public static final int INTEGER_ADDRESS = 0x00020000;
    public static final int IO_ADDRESS = 0x00800000;

    /**
     * Upper bound on the name bytes CreateMethod reads; for a name of exactly 32 bytes no
     * terminator is consumed.
     */
    public static final int METHOD_NAME_MAX_LEN = 32;

    /**
     * CreateScript resets it to 8 and each CreateMethod call continues from where the previous
     * record ended, so records must be read strictly in order.
     */
    public static int index;                 // INDEX INTO SCRIPT DATA WHILE LOADING

    /**
     * Reused by CreateMethod and GetString; the builder that GetString returns is overwritten by
     * the next call to either, so callers must use or copy it first.
     */
    public static StringBuilder builder = new StringBuilder(); // CURRENT STRING BEING BUILT

    /**
     * Set to Font.LargeFont by every successful CreateScript call.
     */
    public static int CodeScriptFont;      // CURRENTLY SELECTED SCRIPT FONT

    // FIXED 4KB RAM
    public static int initMemoryBufferSize = 4096;

    public static final boolean ENABLE_SCRIPT_DEBUG_TEXT = false;

	/**
	 * Parses an image whose multi-byte header fields are little-endian 16-bit values: version
	 * pair, heap size, heap bytes, method count, then one record per method. Returns false as soon
	 * as a method record fails; on success the library is initialised last, after all methods are
	 * in place. Reading past the end of data throws rather than returning false.
	 */
	public static boolean CreateScript( CodeScript script, byte[] data, int size )
	{
		// CREATE A SCRIPT FROM BINARY DATA

        // HEADER

		index = 8; // IGNORE SIGNATURE

        // VERSION

		script.majorVersion = data[index] & 0xFF;
		index++;
        // Low byte first: bytes 0x02, 0x01 give majorVersion 0x0102 = 258.
        script.majorVersion |= ((data[index]&0xFF) << 8);
        index++;

		script.minorVersion = data[index] & 0xFF;
		index++;
        script.minorVersion |= ((data[index]&0xFF) << 8);
        index++;

        // HEAP

        script.heapSize = (data[index] & 0xFF);
         index++;
         script.heapSize |= ((data[index]&0xFF) << 8);
         index++;

        // ALLOCATE APPLICATION'S MEMORY BUFFER

        // UPDATE MEMORY BUFFER'S SIZE
        script.memoryBufferSize = initMemoryBufferSize;
        // The size is fixed at 4096 whatever the image says, so every script gets the same RAM,
        // and the stack top starts at this size.
        script.memoryBuffer = new byte[script.memoryBufferSize];
        if( script.memoryBuffer == null ) { Log.v(TAG, "Unable to allocate memory buffer."); return false; }

        // ALLOCATE ANY NON-VOLATILE MEMORY REQUIRED BY THE APPLICATION'S HEAP
        for( int i = 0; i < script.heapSize; i++ )
        {
            // The heap image fills RAM from address 0 and bytes from heapSize up to the end start
            // as zero; heapSize must be at most memoryBufferSize or this store throws.
            script.memoryBuffer[i] = data[index];
            index++;
        }

        // SAVE THE STARTING POINT OF THE STACK
         script.mainStackPointer = script.memoryBufferSize;

		// METHODS

		script.methodCount = data[index] & 0xFF;
		index++;
        // The method count sits right after the last heap byte, so heapSize must match the image
        // exactly for this to read correctly.
        script.methodCount |= ((data[index]&0xFF) << 8);
        index++;

		// ALLOCATE MEMORY FOR ALL METHODS

		if( script.methodCount == 0 )
        {
			// With no methods the list stays null, which FreeScript checks for.
			script.methodList = null;
		}
		else
        {
			// Slot i holds the method that call opcodes and CallMethod reach by number i.
			script.methodList = new CodeScriptMethod[script.methodCount];
			if( script.methodList == null ) { Log.v(TAG, "Unable to allocate method list."); return false; }
		}

		// CREATE EACH METHOD

		for( int i = 0; i < script.methodCount; i++ )
        {
			// Records are consecutive, so a failure stops the load and leaves the later slots
			// null.
			if( !CreateMethod( script, i, data, size )) return false;
		}

		// SCRIPT FONT
       CodeScriptFont = Font.LargeFont;

       // Runs only after a fully successful parse; FreeScript calls Library.Close as its
       // counterpart.
       Library.Init();

	   return true;
	}

	/**
	 * Reads one method record at the shared index: a NUL-terminated name of at most 32 bytes,
	 * 16-bit stack size, 16-bit parameter count, 4 bytes per parameter, 1-byte return type, 16-bit
	 * bytecode length, then the bytecode itself. On return index points at the next record.
	 */
	public static boolean CreateMethod( CodeScript script, int methodIndex, byte[] data, int size )
	{
        int i;
		CodeScriptMethod method;

		// The slot is filled before parsing, so a later failure still leaves a partly read method
		// in the list.
		method = script.methodList[methodIndex] = new CodeScriptMethod();

		// NAME

		builder.setLength(0);

		// Example: bytes 'a', 'b', 0 give the name "ab" and advance index by 3; 32 non-zero bytes
		// give a 32-character name and the next byte is read as the stack size.
		for( i = 0; i < METHOD_NAME_MAX_LEN; i++ )
        {
			byte character = data[index];
			index++; // THE TERMINATOR IS CONSUMED AS WELL

			if( character == 0 )
            {
				break;
            }

			// Each byte is cast straight to char, so bytes 0x80 and above sign-extend into chars
			// in the 0xFF80-0xFFFF range.
			builder.append((char)character);
		}

		method.name = builder.toString();

		// STACK SIZE

		method.stackSize = data[index] & 0xFF;
		index++;
        // stackSize is the frame size CallMethod subtracts from mainStackPointer; parameter
        // addresses are offsets inside that frame.
        method.stackSize |= ((data[index]&0xFF) << 8);
        index++;

		// PARAMETERS

		method.parameterCount = data[index] & 0xFF;
		index++;
        method.parameterCount |= ((data[index]&0xFF) << 8);
        index++;

		// ALLOCATE MEMORY FOR ALL PARAMETERS

		if( method.parameterCount == 0 )
        {
			method.parameterList = null;
		}
		else
        {
			method.parameterList = new CodeScriptParameter[ method .parameterCount];
            if( method.parameterList == null ) { Log.v(TAG, "Unable to allocate parameter list." ); return false; }
		}

		// CREATE EACH PARAMETER

		for( i = 0; i < method.parameterCount; i++ )
        {
            method.parameterList[i] = new CodeScriptParameter();
			// Parameter record: 16-bit frame offset, 1-byte type code, 1-byte flags; bit 0 of
			// flags makes CallMethod store the argument as 4 bytes.
			method.parameterList[i].address = data[index] & 0xFF;
			index++;
            method.parameterList[i].address |= ((data[index]&0xFF) << 8);
             index++;

            method.parameterList[i].type = data[index] & 0xFF;
			index++;

            method.parameterList[i].flags = data[index] & 0xFF;
			index++;
		}

		// RETURN TYPE

		method.returnType = data[index] & 0xFF;
		index++;

		// BYTECODES

		method.bytecodeSize = data[index] & 0xFF;
		index++;
        method.bytecodeSize |= ((data[index]&0xFF) << 8);
        index++;

		// ALLOCATE MEMORY FOR BYTECODE

		if( method.bytecodeSize == 0 )
        {
			// A zero length leaves bytecode null, and InterpretMethod then runs no instructions
			// because its loop bound is 0.
			method.bytecode = null;
		}
		else
        {
			method.bytecode = new byte[ method .bytecodeSize];
            if( method.bytecode == null ) { Log.v(TAG, "Unable to allocate byte code."); return false; }
		}

		// CREATE BYTECODES

		for( i = 0; i < method.bytecodeSize; i++ )
        {
			// Copied byte for byte; jump targets are positions in this array counted from 0.
			method.bytecode[i] = data[index];
			index++;
		}

		return true;
	}

	/**
	 * Resolves the address by region in a fixed order: three IO addresses, the analog table, the
	 * boolean table, then RAM, and the first match wins. RAM reads are little-endian and
	 * zero-extended for sizes 1 and 2; any other size, or an address outside every region, yields
	 * 0.
	 */
	public static int GetValue( CodeScript script, int address, int size )
    {
		// READ VALUE FROM MEMORY

		int value = 0;

		// ANALOG, DIGITAL, BOOLEAN, ETC. INPUT

		// NOTE: DETERMINE IF ANY OF THE FOLLOWING INPUTS EVEN MAKE SENSE TO READ FROM SCRIPT
		//       ( ACCESSING MEMORY PRETTY WELL COVERS ALL CASES BUT THEY'RE HERE AS A PLACE HOLDER )
		if( address >= IO_ADDRESS )
		{
			// Only these three IO offsets are recognised for reads and they always read 0; other
			// addresses at or above IO_ADDRESS fall through to the checks below.
			if( address == (IO_ADDRESS + 0x0000000C ))
			{
				return 0;
			}
			else if( address == (IO_ADDRESS + 0x00000010 ))
			{
				return 0;
			}
			else if( address == (IO_ADDRESS + 0x00000014 ))
			{
				return 0;
			}
		}

        // ANALOG

		if(( address >= INTEGER_ADDRESS ) && ( address < (INTEGER_ADDRESS + Script.MAX_DATA )))
        {
            // Example: 0x00020007 lies in the analog range and reads Script.ScriptAnalog[7] as a
            // full int whatever size was asked for.
            return Script.ScriptAnalog[ address & ADDRESS_MASK];
		}

		// BOOLEAN

		if(( address >= BOOLEAN_ADDRESS ) && ( address < (BOOLEAN_ADDRESS + Script.MAX_DATA_BOOLEAN )))
        {
            // Boolean slots read as 1 or 0 regardless of size.
            return Script.ScriptBoolean[ address & ADDRESS_MASK] ? 1 : 0;
		}

		// GENERIC MEMORY( RAM )

		if(( address >= 0 ) && ( address < script.memoryBufferSize ))
        {
			switch( size )
            {
                case 1: value = script.memoryBuffer[address] & 0xFF;
                    break;
                // Nothing sign-extends: bytes 0xFE, 0xFF read as 0xFFFE = 65534, not -2, and a
                // size-1 read of 0xFF gives 255.
                case 2: value = ((script.memoryBuffer[address]&0xFF)      ) |
                        ((script.memoryBuffer[address+1]&0xFF) << 8);
                    break;
                // Size 4 fills all 32 bits, so a stored negative int reads back negative.
                case 4: value = ((script.memoryBuffer[address]&0xFF)      ) |
                        ((script.memoryBuffer[address+1]&0xFF) << 8) |
                        ((script.memoryBuffer[address+2]&0xFF) << 16) |
                        ((script.memoryBuffer[address+3]&0xFF) << 24);
                    break;
                // Sizes other than 1, 2 and 4 leave value at 0 and log nothing.
                default: break;
			}
		}
		else
		{
			// ACCESSING MEMORY OUTSIDE OF RAM's BOUNDS
			Log.v(TAG, "[AccessViolation]");
		}

		return value;
	}

    /**
     * Mirrors GetValue's region order for writes and reports whether the write was accepted: true
     * for the three IO stubs, analog and boolean slots, and RAM writes of size 1, 2 or 4; false
     * for any other size or an address outside every region.
     */
    public static boolean SetValue(CodeScript script, int address, int size, int value)
    {
        // WRITE VALUE TO MEMORY

        // ANALOG, DIGITAL, BOOLEAN, ETC. OUTPUT

        // DETERMINE IF ANY OF THE FOLLOWING OUTPUTS EVEN MAKE SENSE TO WRITE FROM SCRIPT
        //       ( ACCESSING MEMORY PRETTY WELL COVERS ALL CASES BUT THEY'RE HERE AS A PLACE HOLDER )
        if( address >= IO_ADDRESS )
        {
            // Writes to these three IO offsets are accepted and discarded; they are different
            // offsets from the three that GetValue reads.
            if( address == (IO_ADDRESS + 0x00000000))
            {
                return true;
            }
            else if( address == (IO_ADDRESS + 0x00000004))
            {
                return true;
            }
            else if( address == (IO_ADDRESS + 0x00000008 ))
            {
                return true;
            }
        }

        // ANALOG

        if(( address >= INTEGER_ADDRESS ) && ( address < (INTEGER_ADDRESS + Script.MAX_DATA )))
        {
            // Analog slots take the full int regardless of size.
            Script.ScriptAnalog[ address & ADDRESS_MASK] = value;
            return true;
        }

        // BOOLEAN

        if(( address >= BOOLEAN_ADDRESS ) && ( address < (BOOLEAN_ADDRESS + Script.MAX_DATA_BOOLEAN )))
        {
            // Any non-zero value stores true, so writing 256 stores true even though its low byte
            // is 0.
            Script.ScriptBoolean[ address & ADDRESS_MASK] = value != 0;
            return true;
        }

        // GENERIC MEMORY( RAM )

        if(( address >= 0 ) && ( address < script.memoryBufferSize ))
        {
            switch( size )
            {
                case 1:
                {
                    // Only the low 8 bits are kept: writing 0x1234 with size 1 stores 0x34.
                    script.memoryBuffer[address] = (byte) value;
                    break;
                }
                case 2:
                {
                    // Little-endian: 0x1234 stores 0x34 at address and 0x12 at address+1.
                    script.memoryBuffer[address] = (byte) value;

                    value >>= 8;
                    script.memoryBuffer[address + 1] = (byte) value;
                    break;
                }
                case 4:
                {
                    script.memoryBuffer[address] = (byte) value;

                    // The arithmetic shift keeps sign bits, which has no effect because each cast
                    // keeps only the low byte.
                    value >>= 8;
                    script.memoryBuffer[address + 1] = (byte) value;

                    value >>= 8;
                    script.memoryBuffer[address + 2] = (byte) value;

                    value >>= 8;
                    script.memoryBuffer[address + 3] = (byte) value;
                    break;
                }
                default:
                    // An unsupported size leaves memory untouched.
                    return false;
            }
        }
        else
        {
            // ACCESSING MEMORY OUTSIDE OF RAM's BOUNDS
            Log.v(TAG, "[AccessViolation]");
            return false;
        }

        return true;
    }

    /**
     * Collects bytes from address up to a 0 byte or the end of RAM, whichever comes first, into
     * the shared builder and returns that builder itself. An address at or past the end of the
     * buffer gives an empty result.
     */
    public static StringBuilder GetString( CodeScript script, int address )
	{
        // DURING RUN-TIME THERE'D BE A LOT OF ALLOCATIONS IF THIS WERE ALL IMPLEMENTED USING A STRING

        // GIVEN AN ADDRESS, CREATE STRING

        builder.setLength(0);

		while( address < script.memoryBufferSize )
        {
            if( script.memoryBuffer[address] == 0 )
            {
                break;
            }

			builder.append((char)script.memoryBuffer[address]);

			address++;
		}

		return builder;
	}

    /**
     * Writes the low byte of each char from address onward, then a 0 terminator; copying stops at
     * the end of RAM and the terminator is dropped when there is no room for it. Example: "ab" at
     * 4094 fills 4094 and 4095 with no terminator, so GetString stops at the buffer end instead.
     */
    public static void SetString(CodeScript script, int address, String value)
    {
        // GIVEN AN ADDRESS. READ A STRING INTO MEMORY
        int index;

        // This local index shadows the static loader cursor, which stays untouched.
        index = 0;

        while( index< value.length() )
        {
            if( address >= script.memoryBufferSize ) break;
            script.memoryBuffer[address] = (byte)value.charAt(index);

            address++;
            index++;
        }

        if( address >= script.memoryBufferSize ) return;
        script.memoryBuffer[address] = 0;
    }

    /**
     * Executes methodList[methodIndex] from position 0 with a fresh operand stack, so the caller's
     * stack is visible only through the arguments CallMethod copied into the frame. Returns true
     * when the bytecode ends or a return opcode runs and false on an unknown opcode; result.value
     * holds the returned value or 0. Popping an empty stack or reading past the bytecode throws
     * instead of returning false.
     */
    public static boolean InterpretMethod(CodeScript script, int methodIndex, RefInt result)
    {
        int intValue1;
        byte opCode;
        int opCodes;
        int pc;
        byte[] bytecode;
        boolean exit;
        CodeScriptMethod method;
        RefInt refInt;
        Stack<Integer> stack;

        // Receives return values from nested calls and is reused by every call this method makes.
        refInt = new RefInt(0);

        stack = new Stack<Integer>();

        // INTERPRET A SINGLE SCRIPT METHOD

        result.value = 0;

        // BYTE CODES

        method = script.methodList[methodIndex];
        bytecode = method.bytecode;

        opCodes = method.bytecodeSize;

        exit = false;

        pc = 0;
        // Each case leaves pc on the last byte it consumed and the pc++ at the bottom moves to the
        // next opcode, which is why every jump stores its target minus one.
        while( pc < opCodes )
        {
            // Set by the return opcodes; it is checked before the next fetch, after pc++ has
            // already run.
            if( exit )
            {
                break;
            }

            opCode = bytecode[pc];

            switch( opCode )
            {
                // Opcode 0 does nothing.
                case 0: break;

                // LOAD CONSTANTS -1..7
                case 1: stack.push(-1);
                    break;
                case 2: stack.push(0);
                    break;
                case 3: stack.push(1);
                    break;
                case 4: stack.push(2);
                    break;
                case 5: stack.push(3);
                    break;
                case 6: stack.push(4);
                    break;
                case 7: stack.push(5);
                    break;
                case 8: stack.push(6);
                    break;
                case 9: stack.push(7);
                    break;

                // The operand is zero-extended, so byte 0xFF pushes 255; small negatives come from
                // opcode 1 or from opcode 53.
                case 10: // LOAD 8-BIT CONSTANT
                {
                    pc++;
                    stack.push((bytecode[pc] & 0xFF));
                    break;
                }

                // Also zero-extended: bytes 0xFF, 0xFF push 65535, not -1.
                case 11: // LOAD 16-BIT CONSTANT
                {
                    pc++;
                    intValue1 = (bytecode[pc]&0xFF);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 8);

                    stack.push(intValue1);
                    break;
                }

                // Four little-endian bytes; the top byte lands in bits 24-31, so this form can
                // push negative values.
                case 12: // LOAD 32-BIT CONSTANT
                {
                    pc++;
                    intValue1 = (bytecode[pc] & 0xFF);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 8);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 16);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 24);

                    stack.push(intValue1);
                    break;
                }

                // Pushes the current frame base, which CallMethod moves below the caller's frame
                // for each call.
                case 16:
                {
                    stack.push(script.mainStackPointer);
                    break;
                }
                case 17: // LOCAL ADDRESS RELATIVE TO THE STACK POINTER
                {
                    // Example: with mainStackPointer 4084, offset 4 becomes address 4088, the slot
                    // where CallMethod stored a parameter at frame offset 4.
                    stack.push( stack.pop() + script.mainStackPointer);
                    break;
                }

                // Duplicates the top value; peek throws on an empty stack.
                case 22: stack.push(stack.peek());
                    break;

                // Copies the second value over the top: a b becomes a b a.
                case 23:
                {
                    intValue1 = stack.pop();
                    int intValue2 = stack.pop();

                    stack.push(intValue2);
                    stack.push(intValue1);
                    stack.push(intValue2);
                    break;
                }
                // Copies the third value over the top: a b c becomes a b c a.
                case 24:
                {
                    intValue1 = stack.pop();
                    int intValue2 = stack.pop();
                    int intValue3 = stack.pop();

                    stack.push(intValue3);
                    stack.push(intValue2);
                    stack.push(intValue1);
                    stack.push(intValue3);
                    break;
                }

                // Discards the top value.
                case 25: stack.pop();
                    break;

                // Discards the top two values.
                case 26:
                {
                    stack.pop();
                    stack.pop();
                    break;
                }

                case 27: // SWAP
                {
                    intValue1 = stack.pop();
                    int intValue2 = stack.pop();
                    stack.push(intValue1);
                    stack.push(intValue2);
                    break;
                }

                // For the arithmetic, shift and comparison opcodes the top value is the right
                // operand and the value below it the left; int overflow wraps.
                case 33:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() + intValue1));
                    break;
                }

                // Example: pushing 7 then 2 and running 34 leaves 7 - 2 = 5.
                case 34:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() - intValue1));
                    break;
                }

                case 35:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() * intValue1));
                    break;
                }

                // Division truncates toward zero (-7 / 2 = -3), and a zero divisor throws
                // ArithmeticException out of the interpreter.
                case 36:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() / intValue1));
                    break;
                }

                // The remainder takes the sign of the left operand: -7 % 2 = -1.
                case 37:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() % intValue1));
                    break;
                }

                // AND, XOR and OR are symmetric, so popping both operands inline does not depend
                // on order.
                case 38:
                {
                    stack.push((stack.pop() & stack.pop()));
                    break;
                }

                case 39:
                {
                    stack.push((stack.pop() ^ stack.pop()));
                    break;
                }

                case 40:
                {
                    stack.push((stack.pop() | stack.pop()));
                    break;
                }

                // Java uses only the low 5 bits of the shift count, so a shift by 33 shifts by 1.
                case 41:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() << intValue1));
                    break;
                }

                // Arithmetic shift: -8 >> 1 gives -4.
                case 42:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() >> intValue1));
                    break;
                }

                // Bitwise complement: 0 becomes -1.
                case 43:
                {
                    stack.push((~stack.pop()));
                    break;
                }

                case 44: // LOGICAL AND
                {
                    intValue1 = stack.pop();
                    stack.push(((stack.pop() != 0 && intValue1 != 0) ? 1 : 0));
                    break;
                }

                // As with 44, any non-zero operand counts as true and the result is 0 or 1.
                case 45: // LOGICAL OR
                {
                    intValue1 = stack.pop();
                    stack.push((((stack.pop() == 0) && (intValue1 == 0)) ? 0 : 1));
                    break;
                }

                case 46: // LOGICAL NOT
                {
                    stack.push(((stack.pop() == 0)) ? 1 : 0);
                    break;
                }

                // Comparisons are signed and push 1 or 0; 49 through 52 test left > right, <, >=
                // and <= in that order.
                case 47:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() == intValue1 ? 1 : 0));
                    break;
                }

                case 48:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() != intValue1 ? 1 : 0));
                    break;
                }

                case 49:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() > intValue1 ? 1 : 0));
                    break;
                }

                case 50:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() < intValue1 ? 1 : 0));
                    break;
                }

                case 51:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() >= intValue1 ? 1 : 0));
                    break;
                }

                case 52:
                {
                    intValue1 = stack.pop();
                    stack.push((stack.pop() <= intValue1 ? 1 : 0));
                    break;
                }

                // Negation; Integer.MIN_VALUE wraps back to itself.
                case 53:
                {
                    stack.push((-stack.pop()));
                    break;
                }

                // Pops and pushes the same value, leaving the stack as it was.
                case 54: stack.push(stack.pop());
                    break;

                // Increment and decrement of the top value.
                case 56: stack.push((stack.pop() + 1));
                    break;

                case 57:stack.push( (stack.pop() - 1));
                    break;

                // Shifts by 1 and 2 multiply by 2 and 4, with int wraparound.
                case 64: stack.push( (stack.pop() << 1));
                    break;

                case 65:stack.push( (stack.pop() << 2));
                    break;

                case 80: // JUMP, OFFSET RELATIVE TO THIS OPCODE
                {
                    // The offset is a signed little-endian 16-bit value; the high byte cast to
                    // short carries the sign, so bytes 0xFB, 0xFF give -5.
                    short shortValue = (short)((bytecode[pc + 1] & 0xFF));
                    shortValue |= (short)((bytecode[pc + 2] & 0xFF) << 8);

                    // Example: a jump at pc 10 with offset 5 sets pc to 14, and the bottom pc++
                    // lands on 15 = 10 + 5.
                    pc = pc + shortValue - 1;
                    break;
                }

                case 81: // JUMP IF POPPED VALUE IS ZERO
                {
                    short shortValue = (short)((bytecode[pc + 1] & 0xFF));
                    shortValue |= (short)((bytecode[pc + 2] & 0xFF) << 8);

                    if( stack.pop() == 0 )
                    {
                        pc = pc + shortValue - 1;
                    }
                    else
                    {
                        pc += 2; // SKIP THE OFFSET
                    }

                    break;
                }

                case 82: // JUMP IF POPPED VALUE IS NOT ZERO
                {
                    short shortValue = (short)((bytecode[pc + 1] & 0xFF));
                    shortValue |= (short)((bytecode[pc + 2] & 0xFF) << 8);

                    if( stack.pop() != 0 )
                    {
                        // A taken branch uses the same target rule as opcode 80, so the offset
                        // counts from this opcode's position.
                        pc = pc + shortValue - 1;
                    }
                    else
                    {
                        pc += 2; // SKIP THE OFFSET
                    }
                    break;
                }

                case 83: // JUMP TO ABSOLUTE POSITION
                {
                    pc++;
                    intValue1 = (bytecode[pc] & 0xFF);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 8);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 16);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 24);

                    // The target is a position in this method's bytecode; subtracting 1 cancels
                    // the bottom pc++, so target 0 restarts the method.
                    pc = intValue1 - 1;

                    break;
                }

                // Both opcodes take a 16-bit callee number: below 50000 it indexes methodList,
                // from 50000 up it selects a Library routine; 84 discards the returned value and
                // 85 pushes it.
                case 84:
                case 85:
                {
                    pc++;
                    intValue1 = (bytecode[pc] & 0xFF);
                    pc++;
                    intValue1 |= ((bytecode[pc] & 0xFF) << 8);

                    // Script methods reset refInt to 0 on entry, but Library routines that are not
                    // passed result leave it as it was, so 85 on one of them pushes whatever the
                    // last call left.
                    CallMethod( script, stack, intValue1, refInt );
                    if( opCode == 85 )
                    {
                        // ONLY THIS CALL FORM PUSHES THE RETURNED VALUE
                        stack.push(refInt.value);
                    }
                    break;
                }

                // 87 pops the return value and then falls through into 86, so both end the method;
                // 86 leaves result at 0.
                case 87:
                    result.value = stack.pop();
                case 86:
                    exit = true;
                    break;

                // Loads pop an address and push what GetValue reads there, 1, 2 or 4 bytes wide.
                case 96: stack.push( GetValue( script, stack.pop(), 1 ));
                    break;

                case 97: stack.push( GetValue( script, stack.pop(), 2 ));
                    break;

                case 98:
                    stack.push( GetValue( script, stack.pop(), 4 ));
                    break;

                // Stores expect the address below the value: push the address, push the value,
                // then store; the value is popped first.
                case 100: intValue1 = stack.pop();
                    SetValue( script, stack.pop(), 1, intValue1 );
                    break;

                case 101: intValue1 = stack.pop();
                    SetValue( script, stack.pop(), 2, intValue1 );
                    break;

                case 102:
                    intValue1 = stack.pop();
                    SetValue( script, stack.pop(), 4, intValue1 );
                    break;

                // STORE AND KEEP THE VALUE ON THE STACK
                case 104:
                    // Same operand order as 100-102, but the stored value is pushed back so it
                    // stays available to later opcodes.
                    intValue1 = stack.pop();
                    SetValue( script, stack.pop(), 1, intValue1 );
                    stack.push(intValue1);
                    break;

                case 105:
                    intValue1 = stack.pop();
                    SetValue( script, stack.pop(), 2, intValue1 );
                    stack.push(intValue1);
                    break;

                case 106:
                {
                    intValue1 = stack.pop();
                    SetValue( script, stack.pop(), 4, intValue1 );
                    stack.push(intValue1);
                    break;
                }

                // An unknown opcode stops the method at once with false and result still 0.
                default:
                    Log.v(TAG, String.format("Unrecognized OpCode: %02X", opCode) );
                    return false;
            }
            pc++;
        }

        return true;
    }

    /**
     * Runs callee number address against the caller's operand stack, which supplies the arguments
     * and is popped here. Numbers from 50000 up hand the stack to a Library routine and always
     * return true, including numbers with no case. Script methods get a frame of stackSize bytes
     * just below mainStackPointer, receive their arguments in it and run through InterpretMethod,
     * after which the caller's frame base is restored.
     */
    public static boolean CallMethod(CodeScript script, Stack<Integer> stack, int address, RefInt result)
    {
        // INTERPRET A SINGLE SCRIPT METHOD
        // ASSUME ENOUGH PARAMETER IS PUSHED ONTO THE STACK

        boolean success;

        int parentStackPointer;
        int methodParameterAddress;
        int value;
        int valueSize;
        int parameterIndex;
        CodeScriptParameter parameter;

        CodeScriptMethod method;

        // BUILT-IN LIBRARY METHOD

        if( address >= 50000 )
        {
            // Routines given result can set the value that opcode 85 pushes; the rest take only
            // the script and the stack.
            switch( address )
            {
                case 50000:
                    Library.GraphicsDrawBitmap(script, stack);
                    break;

                case 50001:
                    Library.TextFormat( script, stack );
                    break;

                case 50002:
                    Library.GraphicsTextOut( script, stack );
                    break;

                case 50003:
                    Library.GraphicsTextOutColor( script, stack );
                    break;

                case 50004:
                    Library.GraphicsSetBackgroundMode( script, stack );
                    break;

                case 50005:
                    Library.GraphicsDrawBackground( script, stack );
                    break;

                case 50006:
                    Library.CANTransmitMessage( script, stack );
                    break;

                case 50007:
                    Library.CANReceiveMessage( script, stack,  result);
                    break;

                case 50008:
                    Library.CANSetSpeed( script, stack );
                    break;

                case 50010:
                    Library.GraphicsDrawLine( script, stack );
                    break;

                case 50011:
                    Library.GraphicsFillRegion( script, stack );
                    break;

                case 50012:
                    Library.GraphicsSetFont( script, stack );
                    break;

                case 50013:
                    Library.FileOpen( script, stack, result);
                    break;

                case 50014:
                    Library.FileClose( script, stack, result);
                    break;

                case 50015:
                    Library.FileRead( script, stack, result );
                    break;

                case 50016:
                    Library.FileWrite( script, stack, result );
                    break;

                case 50017:
                    Library.FileGetPosition( script, stack, result);
                    break;

                case 50018:
                    Library.FileSetPosition( script, stack, result);
                    break;

                case 50019:
                    Library.FileGetSize( script, stack, result );
                    break;

                case 50020:
                    Library.GraphicsEraseRegion( script, stack );
                    break;

                case 50021:
                    Library.VideoSetOptions( script, stack );
                    break;

                case 50022:
                    Library.FileReadLine( script, stack, result );
                    break;

                case 50023:
                    Library.TouchRead( script, stack, result );
                    break;

                case 50024:
                    Library.SetTime( script, stack );
                    break;

                case 50025:
                    Library.MathSqrt( script, stack, result );
                    break;

                case 50026:
                    Library.NetSendEmail( script, stack, result );
                    break;

                case 50027:
                    Library.GraphicsDrawBitmapSource( script, stack );
                    break;

                case 50028:
                    Library.SystemSetOptions( script, stack );
                    break;

                case 50029:
                    Library.BluetoothWriteValue( script, stack,  result);
                    break;

                case 50030:
                    Library.BluetoothReadValue( script, stack,  result);
                    break;

                case 50031:
                    Library.SystemWriteEEPROM( script, stack, result);
                    break;

                case 50032:
                    Library.SystemReadEEPROM( script, stack, result );
                    break;

                case 50033:
                    Library.SystemTrace( script, stack );
                    break;

                case 50034:
                    Library.SystemReadRegister( script, stack, result );
                    break;

                case 50035:
                    Library.SystemWriteRegister( script, stack );
                    break;


                // Unassigned numbers such as 50009 do nothing and consume no arguments.
                default:
                    break;
            }
            return true;
        }

        // JUST BEFORE CALLING A METHOD, SAVE STACK'S POINTER

        parentStackPointer = script.mainStackPointer;

        // Frames grow downward from the top of the 4096-byte buffer, which CreateScript set as the
        // first mainStackPointer; a first call with stackSize 12 gets the frame 4084-4095.
        method = script.methodList[address];

        // ALLOCATE MEMORY FOR PARAMETERS AND METHOD STACK'S MEMORY

        script.mainStackPointer -= method.stackSize;

        // COPY PARAMETERS FROM PARENT'S "VIRTUAL" STACK TO THIS METHOD'S VIRTUAL STACK SPACE

        parameterIndex = method.parameterCount-1;
        // The top of the stack goes to the last parameter and deeper values to earlier ones, so
        // callers push arguments in declaration order.
        while( parameterIndex> -1 )
        {
            parameter = method.parameterList[parameterIndex];

            value = stack.pop();
            // Example: a VARTYPE_SHORT parameter at offset 4 in a frame based at 4084 is written
            // as 2 bytes at 4088 and 4089; with flag bit 0 set it takes 4 bytes, 4088-4091.
            valueSize = GetTypeSize(parameter.type);
            if(( parameter.flags & 1) != 0 ) // FLAG BIT 0 FORCES A 4-BYTE VALUE
            {
                valueSize = 4;
            }

            methodParameterAddress = script.mainStackPointer + parameter.address;

            SetValue( script, methodParameterAddress, valueSize, value );

            parameterIndex--;
        }

        // EXECUTE METHOD

        success = InterpretMethod( script, address, result );

        // RESTORE PARENT'S ENTIRE STACK ENVIRONMENT

        script.mainStackPointer = parentStackPointer;

        // The saved base is restored whether or not the callee succeeded, so the caller's frame
        // addresses are valid again.
        return success;
    }

	/**
	 * Drops the references that CreateScript built so they can be garbage-collected, then closes
	 * the library set up by Library.Init; the script cannot run again until it is reloaded.
	 */
	public static void FreeScript( CodeScript script )
	{
		// FREE MEMORY USED BY THIS SCRIPT

		if( script.methodList != null )
        {
			for( int  i = 0; i < script.methodCount; i++ )
            {
				script.methodList[i].parameterList = null;
				script.methodList[i].bytecode = null;
			}

			script.methodList = null;
		}

		script.memoryBuffer = null;

        Library.Close();
	}

    /**
     * Returns the byte width CallMethod uses to store an argument: 1 for char, unsigned char,
     * string and boolean; 2 for the short types; 4 for int, unsigned int and float; 8 for long and
     * double; 0 for void; and 4 for every other code, including all pointer codes, NONE and LABEL.
     */
    public static int GetTypeSize(int varType)
    {
        switch (varType)
        {
            case Code.VARTYPE_CHAR:
            case Code.VARTYPE_UCHAR:
            case Code.VARTYPE_STRING: return 1;

            case Code.VARTYPE_BOOLEAN: return 1;

            case Code.VARTYPE_SHORT:
            case Code.VARTYPE_USHORT: return 2;

            case Code.VARTYPE_INT:
            case Code.VARTYPE_FLOAT:
            case Code.VARTYPE_UINT: return 4;

            case Code.VARTYPE_LONG:
            case Code.VARTYPE_DOUBLE: return 8;

            // A width of 0 sends SetValue to its default case, which writes nothing and returns
            // false.
            case Code.VARTYPE_VOID: return 0;
        }

        // Fallback width for pointer codes and unlisted values, so a pointer argument is stored as
        // a 4-byte address.
        return 4;
    }

}
