// Small stand-in for the bundled third-party expression parser, delegating to the exp4j library.
package jv.thirdParty.expr;

/**
 * Thrown by the parser when an expression string is malformed.
 */
public class Syntax_error extends Exception {

	/**
	 * @param message description of the error
	 */
	public Syntax_error(String message) {
		super(message);
	}
}
