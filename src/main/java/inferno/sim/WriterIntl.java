package inferno.sim;

import thunderheadeng.Intl;

/**
 * Column labels of the simulator's CSV writers, looked up in the user's language when written.
 */
public class WriterIntl {
    public static ColHeader intl(String text) {
        return new ColHeader(text);
    }

    public static class ColHeader {
        private final String d_text;

        private ColHeader(String text) {
            d_text = text;
        }

        @Override public String toString() { return Intl.intl(d_text); }
    }
}
