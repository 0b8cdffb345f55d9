// Stand-in for the AIR runtime's Java API (not the runtime itself): thrown when the call came from a thread the runtime does not allow.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {

	private static final long serialVersionUID = 1L;

	public FREWrongThreadException() {
	}

	public FREWrongThreadException(String message) {
		super(message);
	}
}
