package com.belvivan.visitorgen.emitters;

import java.io.Writer;

/**
 * A Writer that drops whatever it is given.
 */
public class VoidWriter extends Writer {
	/**
	 * Only the abstract methods are overridden; Writer's other write methods all end here.
	 */
	@Override
	public void write(char[] cbuf, int off, int len) {
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
