package merlin;

public class Intl {
    /**
     * The text in the user's language, through the shared library's lookup.
     */
    public static String intl(String text) {
        return thunderheadeng.Intl.intl(text);
    }
}
