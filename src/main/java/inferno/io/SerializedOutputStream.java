package inferno.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;

/**
 * Names an output file and survives serialization. The first open starts the file afresh; every
 * later one, as after this was read back from its serialized form, appends to what it holds.
 */
public class SerializedOutputStream implements Serializable {
    static final long serialVersionUID = 1L;

    private final File d_file;
    private boolean d_opened;

    public SerializedOutputStream(File file) {
        d_file = file;
    }

    public FileOutputStream open() throws FileNotFoundException {
        final FileOutputStream out = new FileOutputStream(d_file, d_opened);
        d_opened = true;
        return out;
    }
}
