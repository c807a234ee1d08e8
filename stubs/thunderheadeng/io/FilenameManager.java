// Stand-in for the maker's shared thunderheadeng library, which no registry serves; written from
// this project's callers and holding only what they use.
package thunderheadeng.io;

public class FilenameManager {
    /**
     * Splits at the last dot: { name without its extension, extension }. A name with no dot gives
     * the whole name and an empty extension.
     */
    public static String[] splitFilename(String name) {
        final int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return new String[] { name, "" };
        }
        return new String[] { name.substring(0, dot), name.substring(dot + 1) };
    }
}
