package com.belvivan.visitorgen.emitters;

import com.belvivan.visitorgen.VisitorWriter;
import com.belvivan.visitorgen.WriterCodeWriter;
import com.belvivan.visitorgen.generators.VisitorGenerator;
import com.belvivan.visitorgen.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Updates a visited class file.
 * 
 * The emitting of the accept methods is delegated to the code generators.
 * Works line by line and expects the main type's header on one line. Which phase a line
 * belongs to is decided by brace depth alone.
 */
public class VisiteeFileUpdater {
	private File file;
	private HashSet<String> imports = new HashSet<String>();
	private List<Pair<String, String>> visitorClasses;
	private Pair<String, String> nodeClass;
	private Position position = Position.HEADER;
	/**
	 * Depth after the current line. braceLevelBefore is the depth at its start, so 1 means the
	 * line begins directly in the main type's body.
	 */
	private int braceLevel = 0;
	private int braceLevelBefore = 0;
	private VisitorWriter out;
	private BufferedReader in;
	private StringBuffer overrideBuffer = new StringBuffer();
	/** Lines from the first annotation before the header on, held back until the imports are written. */
	private StringBuffer headerBuffer = new StringBuffer();
	private List<Pair<String, String>> visiteeClasses;
	private Pair<String, String> clas;
	private boolean isInterface;
	private boolean isAbstract;
	private List<VisitorGenerator> generators;
	private String ancestor;
	private boolean enrich;

	/**
	 * HEADER is before the type header, MAINCLASS inside its body, and AFTER everything past its
	 * closing brace, which is copied unchanged.
	 */
	private static enum Position {
		HEADER, MAINCLASS, AFTER
	}

	private static Pattern overridePattern = Pattern.compile("@Override");
	/**
	 * Matches a public accept method, e.g. "public <P,R> R accept(Visitor<P,R> v, P state)". Group
	 * 1 is the parenthesised parameter list.
	 */
	private static Pattern acceptMethodPattern = Pattern.compile("public\\s+(?:\\<(?:\\w|\\s|\\,)+\\>\\s*)?(?:\\w|\\.)+\\s+accept(\\((?:\\w|\\s|\\,|\\<|\\>)+\\))");
	/**
	 * Group 1 is everything before the keyword, group 2 the keyword, group 3 the type name with
	 * its type parameters, and group 4 the rest of the line. Only lines starting with "public"
	 * count as a header.
	 */
	private static Pattern classHeaderPattern = Pattern.compile("(public.*) (class|interface) (\\w+(?:<(?:[^<>]|<[^<>]*>)*>)?)(.*)");
	private static Pattern abstractPattern = Pattern.compile("abstract");
	/**
	 * Group 2 is the superclass, group 3 the implements list up to the brace, and group 4 the
	 * brace with the rest of the line. The brace must be on the header line for a match.
	 */
	private static Pattern restPatternClass = Pattern.compile("(\\s*(?:extends\\s+([\\w.]+(?:<.*?>)?)\\s*)??(?:implements\\s+([^{]+))?)\\s*(\\{.*)");
	private static Pattern restPatternInterface = Pattern.compile("(\\s*(?:extends\\s+([^{]+)(\\s*))?)\\s*(\\{.*)");
	private static Pattern bracketPattern = Pattern.compile("\\{");

	/**
	 * Constructor for the FileUpdater.
	 * @param clas : The name of the class that needs updating
	 * @param file : The FQ path name of the class
	 * @param classes : all classes to be extended
	 * @param visitorClasses : The visitor classes
	 * @param generators : List of the visitor generators
	 * @param nodeClass : The name of the VisitorNode - must be a valid node
	 */
	public VisiteeFileUpdater(Pair<String, String> clas, File file,
			List<Pair<String, String>> classes,	List<Pair<String, String>> visitorClasses, 
			List<VisitorGenerator> generators, Pair<String, String> nodeClass,
			boolean enrich) {
		this.file = file;
		this.clas = clas;
		this.nodeClass = nodeClass;
		this.visiteeClasses = classes;
		this.visitorClasses = visitorClasses;
		this.generators = generators;
		this.enrich = enrich;
	}
	
	/**
	 * Update the class.
	 * Reads from the class for updating and, if enriching, writes to a temporary file
	 * which is then renamed to the original file.
	 * @return true if the class is neither abstract nor an interface.
	 * @throws IOException
	 */
	public boolean update() throws IOException {

		System.out.println("Updating visited class '"+clas._2+"'");
		// Let's create a temporary file
		File tmpFile = new File(file.getAbsoluteFile().getParent(), file.getName() + ".tmp");
		// Without enrich the pass still parses and logs, but output goes to a VoidWriter and the
		// source file is left in place.
		out = new VisitorWriter(enrich ? new FileWriter(tmpFile) : new VoidWriter());
		
		// Let's open the input file
		in = new BufferedReader(new FileReader(file));
		String lineIn;
		while ((lineIn = in.readLine()) != null) {
			String lineTrim = lineIn.trim();
			// Braces are counted before the switch so both depths describe the current line.
			countBraces(lineTrim);

			// check at which position in the file we are located
			// and if the output will need changing
			switch (position) {
			case HEADER:
				if (lineTrim.startsWith("import ")) {
					// Strips "import " and the final character, e.g. "import a.b.C;" registers
					// "a.b.C".
					registerImport(lineTrim.substring("import ".length(), lineTrim.length() - 1));
				}
				if (checkForClassHeader(lineTrim)) {
					position = Position.MAINCLASS;
					// Missing imports go right before the annotations held back for the header, then
					// the header line, which rewriteClassHeader writes, hence the continue.
					writeImports();
					out.write(headerBuffer.toString());
					rewriteClassHeader(lineTrim);
					continue;
				}
				if (lineTrim.startsWith("@") || headerBuffer.length() > 0) {
					headerBuffer.append(lineIn).append("\r\n");
					continue;
				}
				break;
			case MAINCLASS:
				// Depth 0 means this line closes the main type, so accept methods are written
				// before that closing line is copied.
				if (braceLevel == 0) {
					if (!isInterface && !isAbstract) {
						System.out.println(" => adding accept methods");
						insertAcceptMethods();
					}
					position = Position.AFTER;
				}

				// Only members directly in the main type body are checked; accept methods of
				// nested types stay.
				if (braceLevelBefore == 1) {
					Matcher m = acceptMethodPattern.matcher(lineTrim);
					if (m.find()) {
						System.out.println(" => Removing old accept"+m.group(1)+" method");
						overrideBuffer.setLength(0);
						skipUntilEndOfMethod(lineTrim);
						continue;
					} 
					m = overridePattern.matcher(lineTrim);
					if (m.matches()) {
						overrideBuffer.append(lineIn);
						continue;
					}
				}
				break;
			default:
			}
			// Flush out the overrides
			if (overrideBuffer.length() > 0) {
				out.write(overrideBuffer.toString());
				overrideBuffer.setLength(0);
				out.write("\r\n");
			}
			out.write(lineIn);
			out.write("\r\n");
		}
		// close and replace input file with temporary file
		in.close();
		out.close();
		if (position == Position.HEADER) {
			tmpFile.delete();
			throw new IOException("The supplied file "+file.getAbsolutePath()+" contains no class?!");
		}
		if (enrich) {
			file.delete();
			tmpFile.renameTo(file);
		}
		
		// Only concrete classes get accept methods and count as visitees.
		return !isAbstract && !isInterface;
	}
		
	private void writeImports() throws IOException {
		boolean importsWritten = false;
		// Abstract types and interfaces get no accept methods, so they need no visitor imports.
		if (!isAbstract && !isInterface) {
			for (Pair<String, String> visitorClass : visitorClasses) {
				importsWritten |= addImport(visitorClass);
			}
		}
		// The node type is imported only when the header will gain an implements or extends clause
		// for it.
		if (ancestor == null) {
			importsWritten |= addImport(nodeClass);
		}

		if (importsWritten) {
			// An empty line
			out.write("\r\n");
		}
	}

	private boolean addImport(Pair<String, String> visitorClass)	throws IOException {
		String className=visitorClass._1+"."+visitorClass._2;
		if (!imports.contains(className)) {
			System.out.println(" => Adding import "+className);
			out.write("import ");
			out.write(className);
			out.write(";\r\n");
			return true;
		}
		return  false;
	}

	private void insertAcceptMethods() throws IOException {
		// We leave one empty line and then the generators are allowed to write as they wish...
		out.insertBlankLine(true);
		for (VisitorGenerator generator : generators) {
			// All generators write through the same VisitorWriter. The CodeWriter is not closed
			// here, because that would close the output.
			generator.setWriter(new WriterCodeWriter(out));
			generator.emitAcceptDef();
		}
	}

	/**
	 * Called after the signature line was counted; drops lines until depth falls back to 1 or
	 * input ends. If the signature line already closes the body, only that line is dropped.
	 */
	private void skipUntilEndOfMethod(String lineIn) throws IOException {
		// We will skip until we are no longer inside the accept method
		while (lineIn != null && braceLevel > 1) {
			System.out.println("      Removing: "+lineIn);
			lineIn = in.readLine();
			if (lineIn == null) {
				break;
			}
			String lineTrim = lineIn.trim();
			countBraces(lineTrim);
		}
		System.out.println("      Removing: "+lineIn);
	}

	/**
	 * Without a visitor ancestor the header is rebuilt, e.g. "public class Foo extends Bar {"
	 * gains "implements" plus the node name before the brace. With an ancestor it is copied
	 * trimmed.
	 */
	private void rewriteClassHeader(String lineTrim) throws IOException {
		Matcher m = classHeaderPattern.matcher(lineTrim);
		if (m.matches()) {
			String extend = null;
			String implement = null;
			boolean restMatch = false;
			Matcher restM;
			if (!isInterface) {
				restM = restPatternClass.matcher(m.group(4));
				if (restM.matches()) {
					extend = restM.group(2);
					implement = restM.group(3);
					restMatch = true;
				}
			} else {
				restM = restPatternInterface.matcher(m.group(4));
				if (restM.matches()) {
					extend = restM.group(2);
					restMatch = true;
				}
			}
			if (ancestor == null) {
				// This means no visitor-related ancestor has been found so we must add an implements clause
				// to the class.
				System.out.println(" => Adding implements "+nodeClass._2+" clause");
				out.write(m.group(1));
				out.write(" ");
				out.write(m.group(2));
				out.write(" ");
				out.write(m.group(3));
				out.write(" ");
				if (restMatch) {
					if (isInterface) {
						if (extend == null) {
							out.write("extends "+ nodeClass._2);
						} else {
							out.write("extends "+ restM.group(2));
							out.write(", "+nodeClass._2);
						}
					} else {
						if (restM.group(2) != null) {
							out.write("extends "+ restM.group(2)+" ");
						}
						if (implement == null) {
							out.write("implements "+nodeClass._2);
						} else {
							out.write("implements "+ restM.group(3));
							out.write(", "+nodeClass._2);
						}
					}
					if (restM.group(4) != null) {
						out.write(" "+restM.group(4));
					}
				} else {
					if (isInterface) {
						out.write("extends "+nodeClass._2);
					} else {
						out.write("implements "+nodeClass._2);
					}
					if (bracketPattern.matcher(m.group(4)).find()) {
						out.write(" {");
					}
				}
				out.write("\r\n");
			} else {
				out.write(lineTrim);				
				out.write("\r\n");
			}
		}
	}

	/**
	 * Also sets isInterface, isAbstract and ancestor, which writeImports and rewriteClassHeader
	 * read afterwards, so it must run first.
	 */
	private boolean checkForClassHeader(String lineTrim) throws IOException {
		Matcher m = classHeaderPattern.matcher(lineTrim);
		if (m.matches()) {
			isInterface = false;
			isAbstract = false;
			if (m.group(2).equals("interface")) {
				isInterface = true;
			} else {
				// "abstract" anywhere before the keyword marks the class abstract.
				if (abstractPattern.matcher(m.group(1)).find()) {
					isAbstract = true;
				}
			}
			String extend = null;
			String implement = null;
			boolean restMatch = false;
			if (!isInterface) {
				Matcher restM = restPatternClass.matcher(m.group(4));
				if (restM.matches()) {
					extend = restM.group(2);
					implement = restM.group(3);
					restMatch = true;
				}
			} else {
				Matcher restM = restPatternInterface.matcher(m.group(4));
				if (restM.matches()) {
					extend = restM.group(2);
					restMatch = true;
				}
			}
			ancestor = checkForAncestor(isInterface, extend, implement);
			return true;
		}
		return false;
	}

	/**
	 * Returns the last ancestor it finds in any extends and implements list that is
	 * a valid visitor node, i.e. extending, implementing or being itself (as an interface) 
	 * VisitorNode. 
	 * @param isInterface
	 * @param extend: A list (String separated by comma) of all parent classes 
	 * @param implement: A list (String separated by comma) of all parent classes 
	 * @return The parent class to visit or null
	 */
	private String checkForAncestor(boolean isInterface, String extend, String implement) {
		// For classes the implements list overrides the superclass; within a list the last match
		// wins.
		String ancestor = null;
		if (!isInterface) {
			if (checkSingleAncestor(extend) != null) {
				ancestor = extend;
			}
			String result;
			if ((result = checkAncestorList(implement)) != null) {
				ancestor = result;
			}
		} else {
			String result;
			if ((result = checkAncestorList(extend)) != null) {
				ancestor = result;
			}				
		}
		return ancestor;
	}

	/**
	 * Check if the array contains a valid ancestor
	 * @param extend: A comma separated string of classes that could be an ancestor
	 * @return The last element that is a valid parent
	 */
	private String checkAncestorList(String extend) {
		if (extend == null) {
			return null;
		}
		String[] tokens = tokenize(extend);
		String result = null;
		for (String t : tokens) {
			if (checkSingleAncestor(t) != null) {
				result = t;
			}
		}
		return result;
	}

	/**
	 * checks a single class if it is a valid ancestor, i.e. it is a visited class or the visitorNode
	 * @param clas: The class to check
	 * @return the clas or null
	 */
	private String checkSingleAncestor(String clas) {
		if (clas == null) {
			return null;
		}
		for (Pair<String, String> p : visiteeClasses) {
			// Matches by simple name only, ignoring packages.
			if (p._2.equals(clas)) {
				return clas;
			} 
		}
		if (nodeClass._2.equals(clas)) {
			return clas;
		}
		return null;
	}

	private String[] tokenize(String extend) {
		String[] tokens = extend.split(",");
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokens[i].trim();
		}
		return tokens;
	}

	/**
	 * Counts the number of open braces in a line of code, so we know where we are within the current class file
	 * @param lineTrim the line to count
	 */
	private void countBraces(String lineTrim) {
		// first count the brace Levels
		braceLevelBefore = braceLevel;
		int length = lineTrim.length();
		for (int i = 0; i < length; i++) {
			char c = lineTrim.charAt(i);
			switch (c) {
			case '{': braceLevel++; break;
			case '}': braceLevel--; break;
			}			
		}
	}

	private void registerImport(String className) {
		imports.add(className);
	}

}
