/*
 * Holds the paths of both CSV reports. Simulator.run sets them.
 */
package inferno.sim;

import java.io.File;
import java.io.Serializable;

/**
 * The run's parameters.
 */
public class Param implements Serializable {
    static final long serialVersionUID = 1L;

    public File out_sd_accumulated;
    public File out_sd_transient;
}
