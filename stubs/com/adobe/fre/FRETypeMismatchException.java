// Stand-in for the AIR runtime's Java API (not the runtime itself): thrown when the object does not hold the type asked for.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public FRETypeMismatchException() {
	}

	public FRETypeMismatchException(String message) {
		super(message);
	}
}
