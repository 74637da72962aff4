package com.belvivan.visitorgen.generators;

import com.belvivan.visitorgen.CodeWriter;

/**
 * Generates a visitor whose visit methods take a state and return a result, e.g.
 * "R visit(C node, P state)"; accept hands the result on.
 */
public class ParamVisitorGenerator extends VoidResultVisitorGenerator {
	public ParamVisitorGenerator(String name, String adapterName, CodeWriter out, String typeParams, String stateType, String stateName, String resultType) {
		super(name, adapterName, out, typeParams, stateType, stateName);
		// Replaces the inherited "void", which turns on the return prefixes and visitDefault's
		// "return null".
		this.resultType = resultType;
	}
}
