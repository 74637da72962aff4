package com.belvivan.visitorgen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * CodeWriter implementation based on a wrapped writer.
 */
public class WriterCodeWriter extends CodeWriter {
	/** The writer */
	private Writer w;

	/**
	 * Creates a new CodeWriter object to be written to the given writer.
	 * @param w the wrapped writer
	 */
	public WriterCodeWriter(Writer w) {
		this.w = w;
	}

	/**
	 * Creates a new CodeWriter object to be written to the given file.
	 * The file encoding will be determined by the system settings.
	 * @param f the file
	 * @throws IOException
	 */
	public WriterCodeWriter(File f) throws IOException {
		// The file is opened at once and written in the platform default encoding; output is
		// complete only after close().
		this(new BufferedWriter(new FileWriter(f)));
	}

	@Override
	public void print(String s) {
		try {
			w.write(s);
		} catch (IOException e) {
			// print declares no checked exceptions, so write failures surface as RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() throws IOException {
		// Also closes the wrapped writer.
		w.close();
	}
}
