/*
 * Writes the start of a generated Java file, the package line and the import lines, through a
 * CodeWriter that is either given directly or opened on a file.
 */
package com.belvivan.visitorgen.emitters;

import com.belvivan.visitorgen.CodeWriter;
import com.belvivan.visitorgen.WriterCodeWriter;
import com.belvivan.visitorgen.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class JavaFileEmitter {

	protected String pkgName;
	protected List<Pair<String,String>> classImports;
	private CodeWriter out;
	
	public JavaFileEmitter(CodeWriter writer, String pkgName, List<Pair<String,String>> classImports) {
		this.pkgName = pkgName;
		this.classImports = classImports;
		this.out = writer;
	}
	
	/**
	 * Opens the file at construction, even if nothing is written later; close writes it out.
	 */
	public JavaFileEmitter(File file, String pkgName, List<Pair<String,String>> classImports) throws IOException {
		this.pkgName = pkgName;
		this.classImports = classImports;
		this.out = new WriterCodeWriter(file);
	}
	public void writePackage() {
		// An empty package name writes no package line.
		if (!pkgName.equals("")) {
			out.println("package "+pkgName+";");
		}
	}
	
	public void writeImports() {
		for (Pair<String,String> cls : classImports) {
			// Imports from the file's own package are skipped, e.g. ("a.b", "C") in package "a.b".
			if (!cls._1.equals(pkgName)) {
				out.println("import "+cls._1+"."+cls._2+";");
			}
		}
	}

	public void close() throws IOException {
		out.close();
	}
}
