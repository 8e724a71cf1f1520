/*
 * Checks that newFormule binds its parameters in order to the arguments of eval, and that it
 * throws on text that does not compile.
 */
package jus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FormuleTest {

	@Test
	void compilesAnExpressionOverItsParameters() throws Exception {
		// a = 6 and b = 7 give 42, returned boxed as an Integer.
		assertEquals(42, Formule.newFormule("int a, int b", "a * b").eval(6, 7));
	}

	@Test
	void textThatDoesNotCompileThrows() {
		// The expression is incomplete, so the compiler fails.
		assertThrows(Exception.class, () -> Formule.newFormule("int size", "size +"));
	}
}
