package com.belvivan.visitorgen.generators;

import com.belvivan.visitorgen.CodeWriter;

/**
 * Generates a visitor whose visit methods also take a state, e.g. "void visit(C node, P state)".
 */
public class VoidResultVisitorGenerator extends VoidVisitorGenerator {
	public VoidResultVisitorGenerator(String name, String adapterName, CodeWriter out, String typeParams, String stateType, String stateName) {
		super(name, adapterName, out);
		this.typeParams = typeParams;
		// Leading commas let these follow the node directly: "P" and "state" give ", P state" and
		// ", state".
		stateParam = ", "+stateType+" "+stateName;
		stateArg = ", "+stateName;
	}
}
