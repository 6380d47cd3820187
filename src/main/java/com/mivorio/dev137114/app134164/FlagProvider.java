/*
 * Declares one readiness query that implementers answer with a boolean.
 */
package com.mivorio.dev137114.app134164;

public interface FlagProvider {
    boolean isReady();
}
