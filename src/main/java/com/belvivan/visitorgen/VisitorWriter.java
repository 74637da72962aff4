/*
 * BufferedWriter that tracks the text of the current output line. It can then add a blank line
 * before the next non-blank line, or add one at once unless the previous line was already blank.
 */
package com.belvivan.visitorgen;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class VisitorWriter extends BufferedWriter {
	public VisitorWriter(Writer out) {
		super(out);
	}
	
	StringBuilder lastLine = new StringBuilder();
	private boolean lastLineWasBlank;
	private boolean insertBlankLine;
	
	@Override
	public void write(String str) throws IOException {
		lastLine.append(str);
		if (str.contains("\n")) {
			if (lastLine.toString().trim().equals("")) {
				lastLineWasBlank = true;
			} else {
				lastLineWasBlank = false;
				if (insertBlankLine) {
					// We do a blank line before non-blank lines
					super.write("\r\n");
				}
			}
			lastLine.setLength(0);
		}
		insertBlankLine = false;
		super.write(str);
	}
	
	/**
	 * With false, the request is cleared by any write that does not end a non-blank line.
	 */
	public void insertBlankLine(boolean immediately) throws IOException {
		if (immediately) {
			if (!lastLineWasBlank) {
				this.write("\r\n");
			}
		} else {
			insertBlankLine = true;
		}
	}
}
