package com.melvabex.canvisauto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds a code script file in the layout Code.CreateScript reads, and the bytecode of its methods.
 */
final class CodeFile {

	static int analog(int n) {
		return Code.INTEGER_ADDRESS + n;
	}

	/** One method's bytecode; its parameters are 4-byte ints at stack offsets 0, 4, ... */
	static final class Method {
		final ByteArrayOutputStream code = new ByteArrayOutputStream();
		final int stackSize;
		final int parameters;

		Method(int stackSize, int parameters) {
			this.stackSize = stackSize;
			this.parameters = parameters;
		}

		int position() {
			return code.size();
		}

		Method op(int... bytes) {
			for (int value : bytes)
				code.write(value);
			return this;
		}

		Method push(int value) {
			return op(12, value, value >> 8, value >> 16, value >> 24);
		}

		/** Loads the 4-byte value at an address. */
		Method load(int address) {
			return push(address).op(98);
		}

		/** Stores the value on top of the stack at an address. */
		Method store(int address) {
			return push(address).op(27, 102);
		}

		Method loadLocal(int offset) {
			return push(offset).op(17, 98);
		}

		Method storeLocal(int offset) {
			return push(offset).op(17, 27, 102);
		}

		/** Calls a method or library function and pushes what it returns. */
		Method call(int method) {
			return op(85, method, method >> 8);
		}

		/** Calls a method or library function that returns nothing. */
		Method callVoid(int method) {
			return op(84, method, method >> 8);
		}

		Method jump(int opcode, int target) {
			int offset = target - position();
			return op(opcode, offset, offset >> 8);
		}
	}

	static byte[] file(byte[] heap, Method... methods) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {'C', 'O', 'D', 'E', 0, 0, 0, 0, 1, 0, 0, 0});
		short16(out, heap.length);
		out.writeBytes(heap);
		short16(out, methods.length);
		for (int i = 0; i < methods.length; i++) {
			out.writeBytes(("m" + i).getBytes(StandardCharsets.US_ASCII));
			out.write(0);
			short16(out, methods[i].stackSize);
			short16(out, methods[i].parameters);
			for (int p = 0; p < methods[i].parameters; p++) {
				short16(out, 4 * p);
				out.write(Code.VARTYPE_INT);
				out.write(0);
			}
			out.write(Code.VARTYPE_INT);
			short16(out, methods[i].code.size());
			out.writeBytes(methods[i].code.toByteArray());
		}
		return out.toByteArray();
	}

	/** A heap of the given size with strings at the given addresses: address, text, address, text ... */
	static byte[] heap(int size, Object... strings) {
		byte[] heap = new byte[size];
		for (int i = 0; i < strings.length; i += 2) {
			byte[] text = ((String) strings[i + 1]).getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(text, 0, heap, (Integer) strings[i], text.length);
		}
		return heap;
	}

	private static void short16(ByteArrayOutputStream out, int value) {
		out.write(value);
		out.write(value >> 8);
	}
}
