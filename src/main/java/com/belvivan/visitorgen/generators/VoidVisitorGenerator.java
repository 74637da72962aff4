package com.belvivan.visitorgen.generators;

import com.belvivan.visitorgen.CodeWriter;
import com.belvivan.visitorgen.util.Pair;

import java.util.List;

/**
 * Generates a visitor whose visit methods take the node alone and return nothing. The subclasses
 * set the fields below to add a state parameter and a result.
 */
public class VoidVisitorGenerator extends VisitorGenerator {
	/** Type parameters of the visitor, e.g. "<P,R>", or empty. */
	protected String typeParams = "";
	protected String resultType = "void";
	/** The state parameter and its argument, each with a leading comma, or empty. */
	protected String stateParam = "";
	protected String stateArg = "";

	public VoidVisitorGenerator(String name, String adapterName, CodeWriter out) {
		super(name, adapterName, out);
	}

	@Override
	public void emitVisitor(List<Pair<String,String>> visiteeClasses) {
		out.println("public interface "+name+typeParams+" {");
		for (Pair<String,String> c : visiteeClasses) {
			// All methods share the name visit, so the overloads differ only by node type.
			out.println("\t"+resultType+" visit("+c._2+" node"+stateParam+");");
		}
		out.println("}");
	}

	@Override
	public void emitAdapter(List<Pair<String,String>> visiteeClasses, Pair<String,String> topClass) {
		out.println("public class "+adapterName+typeParams+" implements "+name+typeParams+" {");
		for (Pair<String,String> c : visiteeClasses) {
			out.println("\tpublic "+resultType+" visit("+c._2+" node"+stateParam+") {");
			// Every adapter method hands on to visitDefault, so a subclass overrides only the
			// cases it needs.
			out.println("\t\t"+returnPrefix()+"visitDefault(node"+stateArg+");");
			out.println("\t}");
			out.newLine();
		}
		out.println("\tpublic "+resultType+" visitDefault("+topClass._2+" node"+stateParam+") {");
		// A non-void method must return something; null is the result for nodes no subclass
		// handles.
		if (!"void".equals(resultType)) {
			out.println("\t\treturn null;");
		}
		out.println("\t}");
		out.println("}");
	}

	@Override
	public void emitAcceptDecl() {
		out.println("\t"+acceptSignature()+";");
	}

	@Override
	public void emitAcceptDef() {
		out.println("\t@Override");
		out.println("\tpublic "+acceptSignature()+" {");
		// Passing this picks the overload for the declaring class at compile time, so each visited
		// class needs its own accept.
		out.println("\t\t"+returnPrefix()+"v.visit(this"+stateArg+");");
		out.println("\t}");
	}

	/**
	 * Example: "<P,R> R accept(Visitor<P,R> v, P state)".
	 */
	private String acceptSignature() {
		// Type parameters need a trailing space before the result type; with none, the signature
		// starts at the result type.
		String methodTypeParams = "".equals(typeParams) ? "" : typeParams+" ";
		return methodTypeParams+resultType+" accept("+name+typeParams+" v"+stateParam+")";
	}

	private String returnPrefix() {
		return "void".equals(resultType) ? "" : "return ";
	}
}
