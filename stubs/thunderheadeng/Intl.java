// Stand-in for the maker's shared thunderheadeng library, which no registry serves; written from
// this project's callers and holding only what they use.
package thunderheadeng;

public class Intl {
    /**
     * The text in the user's language. No translation tables exist, so the English text comes
     * back as it is.
     */
    public static String intl(String text) {
        return text;
    }
}
