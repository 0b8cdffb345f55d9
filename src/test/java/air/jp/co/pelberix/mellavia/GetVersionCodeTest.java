/*
 * Captures standard output while GetVersionCode.main runs, then checks that it printed 0.0.90,
 * ignoring surrounding whitespace. The previous System.out is restored in finally even if main
 * throws.
 */
package air.jp.co.pelberix.mellavia;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheVersion() {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("0.0.90", printed.toString().trim());
	}
}
