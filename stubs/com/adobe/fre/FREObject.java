// Stand-in for the AIR runtime's Java API (not the runtime itself): an ActionScript value, here a
// String, int, double, boolean or null. A getter asked for another type fails as AIR's do.
package com.adobe.fre;

public class FREObject {

	private final Object mValue;

	private FREObject(Object value) {
		mValue = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		if (mValue != null && !(mValue instanceof String)) {
			throw new FRETypeMismatchException("not a String: " + mValue);
		}
		return (String) mValue;
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return as(Integer.class);
	}

	/** An int is a Number in ActionScript, so it reads as a double too. */
	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return mValue instanceof Integer ? (Integer) mValue : as(Double.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return as(Boolean.class);
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(mValue)) {
			throw new FRETypeMismatchException("not " + type.getSimpleName() + ": " + mValue);
		}
		return type.cast(mValue);
	}

	@Override
	public String toString() {
		return mValue instanceof String ? '"' + (String) mValue + '"' : String.valueOf(mValue);
	}
}
