// Stand-in for the maker's shared thunderheadeng library, which no registry serves; written from
// this project's callers and holding only what they use.
package thunderheadeng.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CopyFile {
    /**
     * Copies the file's bytes, replacing the target if it exists.
     */
    public static void copy(File src, File target) throws IOException {
        Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
