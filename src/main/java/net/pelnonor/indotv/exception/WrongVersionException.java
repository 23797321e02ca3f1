/*
 * Checked exception with an optional detail message; the fixed serialVersionUID keeps its
 * serialized form stable.
 */
package net.pelnonor.indotv.exception;

public class WrongVersionException extends Exception {
	private static final long serialVersionUID = -2459303290091491725L;

	public WrongVersionException() {
		super();
	}
	
	public WrongVersionException(String message) {
		super(message);
	}
	
	
}
