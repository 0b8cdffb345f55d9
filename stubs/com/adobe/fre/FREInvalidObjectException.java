// Stand-in for the AIR runtime's Java API (not the runtime itself): thrown when the object is no longer valid.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public FREInvalidObjectException() {
	}

	public FREInvalidObjectException(String message) {
		super(message);
	}
}
