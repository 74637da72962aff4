/*
 * Writes one generator's visitor interface to its class file under the visitor source folder,
 * then, if the generator has an adapter name, writes the adapter to a second file in the same
 * package. For each file, open creates the folders, writes the package and import lines and a
 * blank line, and returns the writer. The generator writes the body to whatever writer it was last
 * given. emit closes each writer once the body is done.
 */
package com.belvivan.visitorgen.emitters;

import com.belvivan.visitorgen.CodeWriter;
import com.belvivan.visitorgen.Workflow;
import com.belvivan.visitorgen.WriterCodeWriter;
import com.belvivan.visitorgen.generators.VisitorGenerator;
import com.belvivan.visitorgen.util.Files;
import com.belvivan.visitorgen.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the visitor interface of one generator and, where it has an adapter name, its adapter.
 */
public class VisitorFileEmitter {
	private File visitorSrcFolder;
	/** The concrete visited classes, filled by the caller before emit is called. */
	private List<Pair<String,String>> visiteeClasses;
	private String visitorPackage;
	private VisitorGenerator generator;
	private Pair<String,String> topClass;

	public VisitorFileEmitter(File visitorSrcFolder, List<Pair<String,String>> visiteeClasses, String visitorPackage, VisitorGenerator generator, Pair<String,String> topClass) {
		this.visitorSrcFolder = visitorSrcFolder;
		this.visiteeClasses = visiteeClasses;
		this.visitorPackage = visitorPackage;
		this.generator = generator;
		this.topClass = topClass;
	}

	/**
	 * Builds a fresh pair each call; emit also uses it to pick the visitor's file.
	 */
	public Pair<String,String> getVisitorClass() {
		return new Pair<String,String>(visitorPackage, generator.getName());
	}

	public void emit() throws IOException {
		System.out.println("Writing visitor '"+generator.getName()+"'");
		CodeWriter out = open(Workflow.classToFile(visitorSrcFolder, getVisitorClass()), visitorPackage, visiteeClasses);
		// The generator keeps the writer it was last given, so it must be pointed at this file
		// before emitVisitor, and again at the adapter file before emitAdapter.
		generator.setWriter(out);
		generator.emitVisitor(visiteeClasses);
		out.close();
		String adapterName = generator.getAdapterName();
		if (adapterName != null) {
			System.out.println("Writing adapter '"+adapterName+"'");
			// A copy, so adding the top class leaves the caller's list, which emitAdapter still
			// receives, unchanged.
			List<Pair<String,String>> imports = new ArrayList<Pair<String,String>>(visiteeClasses);
			// The adapter's visitDefault takes the top class, so it must be imported; contains
			// avoids a second import when the top class is itself visited.
			if (!imports.contains(topClass)) {
				imports.add(topClass);
			}
			out = open(Workflow.classToFile(visitorSrcFolder, new Pair<String,String>(visitorPackage, adapterName)), visitorPackage, imports);
			generator.setWriter(out);
			generator.emitAdapter(visiteeClasses, topClass);
			out.close();
		}
	}

	/**
	 * Creates the file with its folders and writes the package and import lines.
	 */
	static CodeWriter open(File file, String pkgName, List<Pair<String,String>> classImports) throws IOException {
		Files.createParentDir(file);
		CodeWriter out = new WriterCodeWriter(file);
		JavaFileEmitter header = new JavaFileEmitter(out, pkgName, classImports);
		header.writePackage();
		header.writeImports();
		// The blank line separates the header from the body; the caller owns the returned writer
		// and must close it.
		out.newLine();
		return out;
	}
}
