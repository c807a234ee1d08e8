package merlin;

/**
 * Keys of the desktop program's user preferences (java.util.prefs, this package's node).
 */
public class MerlinPrefs {
    /** The folder of the last avatar import. */
    public static final String AVATAR_IMPORT_DIR_PREF = "avatarImportDir";
}
