package inferno.sim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import thunderheadeng.geometry.search.ITest;
import thunderheadeng.util.Filters;

/**
 * The simulation's knowledge base: the run's parameters and every agent of the model.
 */
public class KB implements Serializable {
    static final long serialVersionUID = 1L;

    private final Param d_params;
    private final List<OccAgent> d_agents;

    public KB(Param params, List<OccAgent> agents) {
        d_params = params;
        d_agents = agents;
    }

    public Param getParams() {
        return d_params;
    }

    /**
     * The agents still in the model, in the order they were loaded.
     */
    public List<OccAgent> getActiveAgents() {
        return findOccs(pt -> true, Filters.<OccAgent>acceptAll(), true);
    }

    /**
     * Returns a new, modifiable list of the agents (the active ones only, when activeOnly) whose
     * position passes the test and that the filter accepts.
     */
    public List<OccAgent> findOccs(ITest test, Predicate<OccAgent> filter, boolean activeOnly) {
        final List<OccAgent> found = new ArrayList<>();
        for (final OccAgent agent : d_agents) {
            if ((!activeOnly || agent.isActive()) && test.test(agent.getPos()) && filter.test(agent)) {
                found.add(agent);
            }
        }
        return found;
    }
}
