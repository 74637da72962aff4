package com.belvivan.visitorgen.emitters;

import com.belvivan.visitorgen.CodeWriter;
import com.belvivan.visitorgen.generators.VisitorGenerator;
import com.belvivan.visitorgen.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the visitor node interface, with one accept declaration per visitor.
 */
public class VisitorNodeEmitter {
	private File nodeFile;
	private String visitorNodeName;
	private String visitorPackage;
	private List<VisitorGenerator> generators;

	/**
	 * The visitor source folder and the top class are not needed: the node file is given and the
	 * node names only the visitors, which lie in its own package.
	 */
	public VisitorNodeEmitter(File nodeFile, String visitorNodeName, File visitorSrcFolder, String visitorPackage, List<VisitorGenerator> generators, Pair<String,String> topClass) {
		this.nodeFile = nodeFile;
		this.visitorNodeName = visitorNodeName;
		this.visitorPackage = visitorPackage;
		this.generators = generators;
	}

	/**
	 * @return the node class as (visitorPackage, visitorNodeName)
	 */
	public Pair<String,String> emit() throws IOException {
		System.out.println("Writing visitor node '"+visitorNodeName+"'");
		// An empty import list, so the header holds only the package line.
		CodeWriter out = VisitorFileEmitter.open(nodeFile, visitorPackage, new ArrayList<Pair<String,String>>());
		out.println("public interface "+visitorNodeName+" {");
		// All generators write one accept declaration each into the same file, in list order; an
		// empty list gives an empty interface.
		for (VisitorGenerator generator : generators) {
			generator.setWriter(out);
			generator.emitAcceptDecl();
		}
		out.println("}");
		// Each generator still holds this closed writer; setWriter must be called again before it
		// writes elsewhere.
		out.close();
		return new Pair<String,String>(visitorPackage, visitorNodeName);
	}
}
