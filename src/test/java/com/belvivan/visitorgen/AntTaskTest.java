/*
 * Tests AntTask end to end on files in a temporary folder. Before each test, writeSources writes
 * visitors.conf and four sources. Each test then builds a task with task(), which sets the paths,
 * package v, the enrich flag and the visitor elements. It runs execute and checks the files
 * written under gen/v and the changes made under src. Some tests first edit the conf or add
 * sources. snapshot compares whole folders to show what a run left unchanged, and the last test
 * compiles the output and runs it.
 */
package com.belvivan.visitorgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the task as Ant does on a small hierarchy: abstract Shape, interface Named, Rect and
 * Square extending it, in package s; the visitors go to package v under gen.
 */
public class AntTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void writeSources() throws IOException {
		dir = tmp.getRoot();
		// The conf holds a comment line, the package, the top class, a blank line, then the listed
		// classes.
		write("visitors.conf", "// the test hierarchy\npackage s\ntop Shape\n\nNamed\nRect\nSquare\n");
		write("src/s/Shape.java", "package s;\n\npublic abstract class Shape {\n}\n");
		write("src/s/Named.java", "package s;\n\npublic interface Named {\n}\n");
		write("src/s/Rect.java", "package s;\n\npublic class Rect extends Shape implements Named {\n}\n");
		write("src/s/Square.java", "package s;\n\npublic class Square extends Rect {\n\tint side;\n}\n");
	}

	@Test
	public void voidVisitor() throws IOException {
		task(true, "V", "void", null).execute();
		// Only Rect and Square get visit methods and imports: Named is an interface and Shape, the
		// top, is abstract.
		assertContains(read("gen/v/V.java"), "import s.Rect;\nimport s.Square;\n\npublic interface V {\n\tvoid visit(Rect node);\n\tvoid visit(Square node);\n}\n");
		assertContains(read("gen/v/VisitorNode.java"), "\tvoid accept(V v);\n");
		// The expected text has the enriched source's lines ending in \r\n, while the inserted
		// accept method's lines end in \n.
		assertContains(read("src/s/Square.java"), "\tint side;\r\n\r\n\t@Override\n\tpublic void accept(V v) {\n\t\tv.visit(this);\n\t}\n}\r\n");
		assertFalse(read("src/s/Shape.java").contains("accept"));
	}

	@Test
	public void voidResultVisitorInAnyCase() throws IOException {
		// The mixed-case type is accepted, so the type name is matched without regard to case.
		task(true, "W", "VoidRESULT", null).execute();
		assertContains(read("gen/v/W.java"), "public interface W<P> {\n\tvoid visit(Rect node, P state);\n");
		assertContains(read("gen/v/VisitorNode.java"), "\t<P> void accept(W<P> v, P state);\n");
		assertContains(read("src/s/Rect.java"), "\tpublic <P> void accept(W<P> v, P state) {\n\t\tv.visit(this, state);\n");
	}

	@Test
	public void paramVisitor() throws IOException {
		task(true, "Q", "param", null).execute();
		assertContains(read("gen/v/Q.java"), "public interface Q<P,R> {\n\tR visit(Rect node, P state);\n");
		assertContains(read("gen/v/VisitorNode.java"), "\t<P,R> R accept(Q<P,R> v, P state);\n");
		assertContains(read("src/s/Rect.java"), "\tpublic <P,R> R accept(Q<P,R> v, P state) {\n\t\treturn v.visit(this, state);\n");
	}

	@Test
	public void adapterOnlyWhereNamed() throws IOException {
		// Visitor V has adapter VA; W passes null, so it gets no adapter file.
		task(false, "V", "void", "VA", "W", "voidResult", null).execute();
		String adapter = read("gen/v/VA.java");
		// Shape is not a visited class, but the adapter's visitDefault needs it.
		assertContains(adapter, "import s.Shape;\n");
		assertContains(adapter, "public class VA implements V {\n\tpublic void visit(Rect node) {\n\t\tvisitDefault(node);\n\t}\n");
		assertContains(adapter, "\tpublic void visitDefault(Shape node) {\n\t}\n}\n");
		// files sorts by path, so this list order is fixed.
		assertEquals(Arrays.asList("V.java", "VA.java", "VisitorNode.java", "W.java"), names(files(new File(dir, "gen/v"))));
	}

	@Test
	public void nodeInterfaceTakesVisitorNodeName() throws IOException {
		AntTask t = task(true, "V", "void", null, "Q", "param", null);
		t.setVisitorNodeName("AstNode");
		t.execute();
		// One accept declaration per visitor, in the order the visitors were added; no
		// VisitorNode.java is written.
		assertEquals("package v;\n\npublic interface AstNode {\n\tvoid accept(V v);\n\t<P,R> R accept(Q<P,R> v, P state);\n}\n", read("gen/v/AstNode.java"));
		assertEquals(Arrays.asList("AstNode.java", "Q.java", "V.java"), names(files(new File(dir, "gen/v"))));
		assertContains(read("src/s/Shape.java"), "import v.AstNode;\r\n\r\npublic abstract class Shape implements AstNode {");
	}

	@Test
	public void enrichAddsNodeWhereNoAncestorHasItAndIsStable() throws IOException {
		// Box has an ancestor outside the hierarchy, so it needs its own node clause.
		write("visitors.conf", "package s\ntop Shape\nNamed\nRect\nSquare\nBox\n");
		write("src/s/Box.java", "package s;\n\n@SuppressWarnings(\"serial\")\npublic class Box<T> extends java.util.ArrayList<T> { // a list\n}\n");
		task(true, "V", "void", "VA").execute();
		assertContains(read("src/s/Box.java"), "import v.VisitorNode;\r\n\r\n@SuppressWarnings(\"serial\")\r\npublic class Box<T> extends java.util.ArrayList<T> implements VisitorNode { // a list\r\n");
		// Named gets extends VisitorNode; Rect below gets no node clause, only the V import for
		// its accept, since its ancestors already carry it.
		assertContains(read("src/s/Named.java"), "import v.VisitorNode;\r\n\r\npublic interface Named extends VisitorNode {");
		assertContains(read("src/s/Rect.java"), "package s;\r\n\r\nimport v.V;\r\n\r\npublic class Rect extends Shape implements Named {");
		// A second run over the enriched tree must leave every file under the folder byte for byte
		// the same.
		String first = snapshot("");
		task(true, "V", "void", "VA").execute();
		assertEquals(first, snapshot(""));
	}

	@Test
	public void dryRunLeavesSourcesButPrintsAndWrites() throws IOException {
		String sources = snapshot("src");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The redirect captures what the task prints; finally restores stdout even if execute
		// throws.
		System.setOut(new PrintStream(log, true));
		try {
			task(false, "V", "void", null).execute();
		} finally {
			System.setOut(stdout);
		}
		// With enrich false, the sources stay untouched, yet the log reports the planned edits and
		// the visitor files are still written.
		assertEquals(sources, snapshot("src"));
		assertContains(log.toString(), " => Adding implements VisitorNode clause");
		assertContains(log.toString(), " => adding accept methods");
		assertContains(read("gen/v/V.java"), "\tvoid visit(Square node);\n");
	}

	@Test
	public void configurationErrors() throws IOException {
		write("visitors.conf", "package s\nShape\n");
		assertFails("No top class chosen!", task(true, "V", "void", null));
		write("visitors.conf", "package s\ntop Shape\nCircle\n");
		String before = snapshot("");
		// The missing Circle source must fail before anything is written, which the snapshot below
		// checks.
		assertFails("Missing input source file", task(true, "V", "void", null));
		assertEquals(before, snapshot(""));
		// Hidden's class is not declared public, and the task is expected to report that the file
		// contains no class.
		write("src/s/Hidden.java", "package s;\n\nclass Hidden {\n}\n");
		write("visitors.conf", "package s\ntop Hidden\n");
		assertFails("contains no class", task(false, "V", "void", null));
	}

	@Test
	public void visitorElementErrors() {
		assertFails("Name attribute missing for visitor.", task(true, null, "void", null));
		// task skips setType when the type is null, so the type stays unset here.
		assertFails("Type attribute missing at visitor V", task(true, "V", null, null));
		assertFails("must be one of void, voidResult and param", task(true, "V", "result", null));
	}

	@Test
	public void enrichedSourcesCompileAndDispatch() throws Exception {
		write("src/s/Probe.java", "package s;\n\nimport v.*;\n\npublic class Probe {\n"
				+ "\tpublic static String run() {\n\t\tfinal StringBuilder b = new StringBuilder();\n"
				+ "\t\tfor (Shape s : new Shape[] {new Rect(), new Square()}) {\n"
				+ "\t\t\ts.accept(new VA() {\n\t\t\t\tpublic void visit(Square n) { b.append(\"square \"); }\n"
				+ "\t\t\t\tpublic void visitDefault(Shape n) { b.append(\"default \"); }\n\t\t\t});\n"
				+ "\t\t\tb.append(s.accept(new QA<String,String>() {\n"
				+ "\t\t\t\tpublic String visit(Rect n, String state) { return state + \"rect \"; }\n\t\t\t}, \"param-\"));\n"
				+ "\t\t}\n\t\treturn b.toString();\n\t}\n}\n");
		// Three visitors: V with adapter VA, W with none, Q with adapter QA.
		task(true, "V", "void", "VA", "W", "voidResult", null, "Q", "param", "QA").execute();
		File classes = tmp.newFolder("classes");
		List<String> args = new ArrayList<String>(Arrays.asList("-d", classes.getPath()));
		// Everything under the temp folder is compiled together: the generated v package, the
		// enriched sources and Probe.
		for (File f : files(dir)) {
			if (f.getName().endsWith(".java")) {
				args.add(f.getPath());
			}
		}
		// The null streams let the compiler use the standard ones; 0 means it compiled without
		// errors.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[args.size()])));
		URLClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()});
		// Rect takes VA's visitDefault, giving "default ", then QA's visit(Rect) gives "param-rect
		// ". Square takes VA's visit(Square), giving "square ", and QA's adapter visitDefault
		// returns null, which append writes as "null".
		assertEquals("default param-rect square null", loader.loadClass("s.Probe").getMethod("run").invoke(null));
	}

	/**
	 * Builds the task as Ant does; visitors are given as name, type and adapter name, each may be null.
	 */
	private AntTask task(boolean enrich, String... visitors) {
		AntTask t = new AntTask();
		t.setProject(new Project());
		t.setConfFile(new File(dir, "visitors.conf").getPath());
		t.setClassSrcDir(new File(dir, "src").getPath());
		t.setVisitorSrcDir(new File(dir, "gen").getPath());
		t.setVisitorPackage("v");
		t.setEnrich(enrich);
		// Arguments come in triples of name, type and adapter name, so their count must be a
		// multiple of three.
		for (int i = 0; i < visitors.length; i += 3) {
			AntTask.VisitorElement v = t.createVisitor();
			// Name and adapter name are set even when null, which visitorElementErrors relies on.
			v.setName(visitors[i]);
			if (visitors[i + 1] != null) {
				v.setType(visitors[i + 1]);
			}
			v.setAdapterName(visitors[i + 2]);
		}
		return t;
	}

	private void assertFails(String message, AntTask t) {
		try {
			t.execute();
			// fail throws an AssertionError, which the catch below does not take, so a run that
			// succeeds fails the test.
			fail("no BuildException");
		} catch (BuildException e) {
			// The actual message is the assertion message, so a mismatch shows it.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private static void assertContains(String text, String part) {
		// The whole text is the failure message, so a mismatch shows the file.
		assertTrue(text, text.contains(part));
	}

	private void write(String path, String text) throws IOException {
		File f = new File(dir, path);
		// Creates folders such as src/s; Files.write replaces any existing file.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
	}

	/**
	 * The names and contents of every file under the folder.
	 */
	private String snapshot(String path) throws IOException {
		StringBuilder b = new StringBuilder();
		for (File f : files(new File(dir, path))) {
			// Each path precedes its contents, so renamed, added or changed files all change the
			// string.
			b.append(f.getPath()).append('\n').append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		}
		return b.toString();
	}

	private static List<File> files(File folder) {
		List<File> all = new ArrayList<File>();
		File[] children = folder.listFiles();
		// listFiles gives no set order; sorting makes snapshots and name lists repeatable.
		Arrays.sort(children);
		for (File c : children) {
			if (c.isDirectory()) {
				all.addAll(files(c));
			} else {
				all.add(c);
			}
		}
		return all;
	}

	private static List<String> names(List<File> files) {
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			names.add(f.getName());
		}
		return names;
	}
}
