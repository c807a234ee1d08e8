package inferno.data2;

import inferno.sim.OccAgent;

import java.util.function.Predicate;

public class OccLocator {
    /**
     * A filter that rejects the given agent and asks the given filter about every other.
     */
    public static Predicate<OccAgent> exclude(OccAgent agent, Predicate<OccAgent> filter) {
        return other -> other != agent && filter.test(other);
    }
}
