package jus.util;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * A formula whose value is computed from its parameters. newFormule compiles the text of a Java
 * expression into one at run time.
 */
public abstract class Formule {

	public abstract Object eval(Object... parametres) throws Exception;

	/**
	 * @param parametres the parameters declared as in Java ("int size"), separated by commas and
	 *                   bound in order to the arguments of eval
	 * @param expression a Java expression over these parameters
	 * @return the formula whose eval returns the value of the expression
	 * @throws Exception when the expression does not compile
	 */
	public static Formule newFormule(String parametres, String expression) throws Exception {
		StringBuilder variables = new StringBuilder();
		String[] declarations = parametres.split(",");
		for (int i = 0; i < declarations.length; i++) {
			String declaration = declarations[i].trim();
			String type = declaration.substring(0, declaration.lastIndexOf(' '));
			variables.append(declaration + " = (" + type + ") p[" + i + "];\n");
		}
		String source = "public class FormuleCompilee extends jus.util.Formule {\n"
				+ "public Object eval(Object... p) throws Exception {\n" + variables
				+ "return " + expression + ";\n}\n}\n";

		Path dir = Files.createTempDirectory("formule");
		Path file = Files.writeString(dir.resolve("FormuleCompilee.java"), source);
		// removed when the program ends, the folder after its files
		dir.toFile().deleteOnExit();
		file.toFile().deleteOnExit();
		dir.resolve("FormuleCompilee.class").toFile().deleteOnExit();
		String classpath = Paths.get(Formule.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		if (compiler.run(null, null, errors, "-d", dir.toString(), "-cp", classpath, file.toString()) != 0) {
			throw new Exception("Formule erronée : " + expression + "\n" + errors);
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, Formule.class.getClassLoader());
		return (Formule) loader.loadClass("FormuleCompilee").getDeclaredConstructor().newInstance();
	}
}
