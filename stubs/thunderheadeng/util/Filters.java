// Stand-in for the maker's shared thunderheadeng library, which no registry serves; written from
// this project's callers and holding only what they use.
package thunderheadeng.util;

import java.util.function.Predicate;

public class Filters {
    public static <T> Predicate<T> acceptAll() {
        return item -> true;
    }
}
