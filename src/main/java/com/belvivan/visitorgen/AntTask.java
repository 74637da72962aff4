/*
 * Ant task that turns its attributes and nested visitor elements into a Workflow run. Ant calls
 * createVisitor once per nested visitor element and sets that element's attributes, then calls
 * execute. execute builds one VisitorGenerator per element, in declaration order, and hands them
 * to Workflow with the folders, package, node name and enrich flag.
 */
package com.belvivan.visitorgen;

import com.belvivan.visitorgen.generators.ParamVisitorGenerator;
import com.belvivan.visitorgen.generators.VisitorGenerator;
import com.belvivan.visitorgen.generators.VoidResultVisitorGenerator;
import com.belvivan.visitorgen.generators.VoidVisitorGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * AntTask for the VisitorGenerator. Required attributes are
 * <ul>
 *	<li> classSrcDir - this is the source dir, where the visited classes are located</li>
 *	<li> visitorSrcDir - this is the destination directory for the newly generated source.</li>
 *	<li> visitorPackage - this is the package where the visitor and visitor node
 *	will be located.</li>
 *	<li> confFile - the path to the configuration file.</li>
 * </ul>
 */
public class AntTask extends Task {
	/**
	 * Passed straight to Workflow; false unless the attribute is set.
	 */
	private boolean enrich;
	private String visitorPackage;
	private String classSrcFolder;
	private String visitorSrcFolder;
	private File confFile;
	
	public void setEnrich(boolean enrich) {
		this.enrich = enrich;
	}
	
	public class VisitorElement {
		private String name;
		private String adapterName;
		private String type;
		
		public void setName(String name) {
			this.name = name;
		}
		
		public void setAdapterName(String name) {
			this.adapterName = name;
		}
		
		public void setType(String type) {
			// Lowercased so that the documented value voidResult matches the "voidresult" test
			// below.
			this.type = type.toLowerCase();
		}
		
		/**
		 * Fails when name or type is unset, or when type is none of void, voidresult and param;
		 * the adapter name may stay null and is passed on as is.
		 */
		public VisitorGenerator createGenerator() throws IOException {
			if (name == null) {
				throw new IOException("Name attribute missing for visitor.");
			}		
			if (type == null) {
				throw new IOException("Type attribute missing at visitor " + name);
			}
			
			if ("void".equals(type)) {
				return new VoidVisitorGenerator(name, adapterName, null); 
			}
			if ("voidresult".equals(type)) {
				return new VoidResultVisitorGenerator(name, adapterName, null, "<P>", "P", "state"); 
			}
			if ("param".equals(type)) {
				return new ParamVisitorGenerator(name, adapterName, null, "<P,R>", "P", "state", "R"); 
			}
			throw new IOException("The type attribute of a visitor must be one of void, voidResult and param ");
		}
	}
	
	private List<VisitorElement> visitors = new ArrayList<VisitorElement>();
	/**
	 * Default node type name, used unless the visitorNodeName attribute overrides it.
	 */
	private String visitorNodeName = "VisitorNode";
	
	public void setConfFile(String file) {
		confFile = new File(file);
	}
	
	public void setVisitorPackage(String path) {
		visitorPackage = path;
	}
	
	public void setClassSrcDir(String path) {
		classSrcFolder = path;
	}
	
	public void setVisitorSrcDir(String path) {
		visitorSrcFolder = path;
	}
	
	public void setVisitorNodeName(String name) {
		visitorNodeName = name;
	}
	
	@Override
	public void execute() throws BuildException {
		// All generators are built before Workflow is created, so a bad visitor element stops the
		// task before the configuration file is read.
		try {
		List<VisitorGenerator> generators = new ArrayList<VisitorGenerator>();
		for (VisitorElement ve : visitors) {
			generators.add(ve.createGenerator());
		}
		
		Workflow w = new Workflow(confFile, visitorPackage,classSrcFolder, visitorSrcFolder, visitorNodeName, generators, enrich);
		w.execute();
		} catch (IOException e) {
			throw new BuildException(e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
	
	/**
	 * Registers the element before returning it, so the attributes Ant sets on it afterwards are
	 * seen by execute.
	 */
	public VisitorElement createVisitor() {
		VisitorElement v = new VisitorElement();
		visitors.add(v);
		return v;
	}
}
