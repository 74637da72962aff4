package com.belvivan.visitorgen.generators;

import com.belvivan.visitorgen.CodeWriter;
import com.belvivan.visitorgen.util.Pair;

import java.util.List;

/**
 * Writes every piece of generated Java for one visitor: the visitor interface, its adapter, the
 * accept declaration of the visitor node and the accept method of each visited class. The
 * emitters own the files and write the package and import lines.
 */
public abstract class VisitorGenerator {
	protected String name;
	/** Name of the adapter class, null for none. */
	protected String adapterName;
	/**
	 * Every emit method writes here, so callers point it at the target file with setWriter first.
	 */
	protected CodeWriter out;

	public VisitorGenerator(String name, String adapterName, CodeWriter out) {
		this.name = name;
		this.adapterName = adapterName;
		this.out = out;
	}

	/**
	 * One generator writes several files in turn; the caller opens and closes each writer.
	 */
	public void setWriter(CodeWriter out) {
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public String getAdapterName() {
		return adapterName;
	}

	/**
	 * Writes the visitor interface with one visit method per visited class.
	 */
	public abstract void emitVisitor(List<Pair<String,String>> visiteeClasses);

	/**
	 * Writes the adapter class, whose visit methods all hand on to one visitDefault for the top class.
	 */
	public abstract void emitAdapter(List<Pair<String,String>> visiteeClasses, Pair<String,String> topClass);

	/**
	 * Writes the accept declaration of the visitor node interface.
	 */
	public abstract void emitAcceptDecl();

	/**
	 * Writes the accept method of a visited class, its signature on one line.
	 */
	public abstract void emitAcceptDef();
}
