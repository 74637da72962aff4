package com.belvivan.visitorgen;

import java.io.Closeable;

/**
 * Simple base class for code generation.
 */
public abstract class CodeWriter implements Closeable {
	/**
	 * Write a string.
	 * @param s string to be written
	 */
	public abstract void print(String s);

	/**
	 * Print string and add a newline character to the end.
	 * @param s string to be written
	 */
	public void println(String s) {
		// Always appends "\n", never the platform line separator; subclasses only implement print
		// and close.
		print(s+"\n");
	}
	
	/** 
	 * Write only a newline character
	 */
	public void newLine() {
		print("\n");
	}
}
