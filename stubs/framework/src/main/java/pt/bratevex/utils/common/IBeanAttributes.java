/*
 * Stand-in for the DIF framework's IBeanAttributes: the marker of the beans (entities) that the
 * framework's data sets handle.
 */
package pt.bratevex.utils.common;

/**
 * Implemented by the beans that data sets read and write
 */
public interface IBeanAttributes {}
