/*
 * Opens a report file for writing as buffered UTF-8 text, and closes it.
 */
package inferno.sim;

import inferno.io.SerializedOutputStream;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class Output {
    public static PrintStream openTxtStream(SerializedOutputStream strm) throws FileNotFoundException {
        // With auto-flush off, text reaches the file only on flush or close.
        return new PrintStream(new BufferedOutputStream(strm.open()), false, StandardCharsets.UTF_8);
    }

    public static void close(PrintStream out) {
        out.close();
    }
}
