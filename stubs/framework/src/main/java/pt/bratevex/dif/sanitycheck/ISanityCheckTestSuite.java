/*
 * Stand-in for the DIF framework's ISanityCheckTestSuite: the marker of the classes bound in the IoC
 * registry as sanity check test suites.
 */
package pt.bratevex.dif.sanitycheck;

/**
 * A suite of sanity checks of an installation
 */
public interface ISanityCheckTestSuite {}
