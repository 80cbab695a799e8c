/*
 * Captures standard output in a buffer while GetVersionCode.main runs, then checks that the
 * version string followed by one line separator is all it printed.
 */
package air.com.selritia.ydt;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersionAsTheOnlyLine() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("3.8.0" + System.lineSeparator(), buffer.toString());
    }
}
