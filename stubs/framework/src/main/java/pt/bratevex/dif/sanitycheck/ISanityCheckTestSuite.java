/*
 * Stand-in for the DIF framework's ISanityCheckTestSuite: the classes bound in the IoC registry as
 * sanity check test suites, which the host runs at start.
 */
package pt.bratevex.dif.sanitycheck;

import java.util.List;

/**
 * A suite of sanity checks of an installation
 */
public interface ISanityCheckTestSuite {

	/**
	 * Runs every check of the suite
	 *
	 * @return one line per check, "<check>: <outcome>"
	 */
	List<String> run();
}
