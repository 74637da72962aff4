/*
 * Reads a class list from a configuration file and drives the generation. The constructor parses
 * the file; execute checks the inputs, then runs the emitters and updaters in a fixed order. Each
 * class is kept as a (package, simple name) pair, and one class must be marked as top. Visitor
 * emitters are created first but emit last, after every listed class file has been updated.
 */
package com.belvivan.visitorgen;

import com.belvivan.visitorgen.emitters.VisiteeFileUpdater;
import com.belvivan.visitorgen.emitters.VisitorFileEmitter;
import com.belvivan.visitorgen.emitters.VisitorNodeEmitter;
import com.belvivan.visitorgen.generators.VisitorGenerator;
import com.belvivan.visitorgen.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Workflow {	
	private static final String PACKAGE_PREFIX = "package ";
	private static final String TOP_PREFIX = "top ";
	private String visitorPackage;
	private File classSrcFolder;
	private File visitorSrcFolder;
	
	/**
	 * Every class listed in the configuration, in file order.
	 */
	private List<Pair<String,String>> classes;
	private HashSet<String> packages;
	private List<VisitorGenerator> generators;
	private String visitorNodeName;
	/**
	 * Set by a line starting with "top "; if several lines have it, the last one wins.
	 */
	private Pair<String, String> topClass;
	private boolean enrich;
	
	public Workflow(File conf, String visitorPackage, String classSrcFolder, String visitorSrcFolder, String visitorNodeName, List<VisitorGenerator> generators, boolean enrich) throws IOException  {
		classes = new ArrayList<Pair<String,String>>();
		packages = new HashSet<String>();
		this.classSrcFolder = new File(classSrcFolder);
		this.visitorSrcFolder = new File(visitorSrcFolder);
		this.visitorPackage = visitorPackage;
		this.generators = generators;
		this.enrich = enrich;
		this.visitorNodeName = visitorNodeName;
		BufferedReader r = new BufferedReader(new FileReader(conf));
		try {
			// Package set by the last "package " line; it prefixes every later class line until
			// the next such line.
			String prefix = "";
			String line;
			while ((line = r.readLine()) != null) {
				line=line.trim();
				boolean isTopClass = false;
				if (!"".equals(line) && !line.startsWith("//")) {
					if (line.startsWith(PACKAGE_PREFIX)) {
						prefix = line.substring(PACKAGE_PREFIX.length()).trim();
					} else {
						if (line.startsWith(TOP_PREFIX)) {
							line = line.substring(TOP_PREFIX.length()).trim();
							isTopClass = true;
						}
						// Example: after "package a.b", the line "top C" gives "a.b.C" and marks
						// it top; with no package line yet it stays "C".
						String qualifiedName = (!"".equals(prefix) ? prefix + "." : "")+line;					
						Pair<String, String> className = splitName(qualifiedName);
						classes.add(className);
						packages.add(className._1);
						if (isTopClass) {
							this.topClass = className;
						}
					}
				}
			}
		} finally {
			r.close();
		}
	}
	
	private Pair<String,String> splitName(String qualifiedName) {
		// Example: "a.b.C" gives simple name "C", and the package keeps 5 - 1 - 1 = 3 chars,
		// "a.b"; a name without dots gets the empty package.
		String[] ss = qualifiedName.split("\\.");
		if (ss.length <= 1) {
			return new Pair<String, String>("", qualifiedName);
		} else {
			String simpleName = ss[ss.length-1];
			String packageName = qualifiedName.substring(0, qualifiedName.length()-1 - simpleName.length());
			return new Pair<String, String>(packageName, simpleName);
		}
	}
	
	/**
	 * Maps a pair to its source path, e.g. ("a.b", "C") to folder/a/b/C.java, and an empty package
	 * to folder/C.java.
	 */
	public static File classToFile(File folder, Pair<String,String> clazz) {
		if ("".equals(clazz._1)) {
			return new File(folder, clazz._2+".java");
		} else {
			return new File(folder,clazz._1.replace(".", "/")+"/"+clazz._2+".java");
		}
	}
	
	public void execute() throws IOException {
		// check if source files exists
		if (topClass == null) {
			throw new IOException("No top class chosen!");
		}
		// All input files are checked before any output is written, so a missing file stops the
		// run with nothing generated.
		for (Pair<String, String> p : classes) {
			File f = classToFile(classSrcFolder, p);
			if (!f.exists()) {
				throw new IOException("Missing input source file "+f.getCanonicalPath());
			}
		}
		
		List<VisitorFileEmitter> emitters = new ArrayList<VisitorFileEmitter>();
		List<Pair<String,String>> visitorClassFiles = new ArrayList<Pair<String,String>>();
		// Handed to each emitter while still empty and filled by the update loop; the emitters
		// emit only after that loop.
		List<Pair<String,String>> visiteeClassFiles = new ArrayList<Pair<String,String>>();
		// This will emit the visitor classes
		for (VisitorGenerator gen : generators) {
			VisitorFileEmitter vfe = new VisitorFileEmitter(visitorSrcFolder, visiteeClassFiles, visitorPackage, gen, topClass); 
			emitters.add(vfe);
			visitorClassFiles.add(vfe.getVisitorClass());
		}
		
		File nodeFile = classToFile(visitorSrcFolder, new Pair<String,String>(visitorPackage, visitorNodeName));
		
		// This will emit the Visitor Node class
		Pair<String,String> nodeClass = new VisitorNodeEmitter(nodeFile, visitorNodeName, visitorSrcFolder, visitorPackage, generators, topClass).emit();

		// update the visited classes
		for (Pair<String, String> clas : classes) {
			File classFile = classToFile(classSrcFolder, clas);			
			VisiteeFileUpdater u = new VisiteeFileUpdater(clas, classFile, classes, visitorClassFiles, generators, nodeClass, enrich);
			// Only classes whose updater reports neither abstract nor interface are added.
			if ( u.update()) {
				visiteeClassFiles.add(clas);
			}
		}
		
		// Now emit all visitor files
		for (VisitorFileEmitter emitter : emitters) {
			emitter.emit();
		}
		
	}


}
