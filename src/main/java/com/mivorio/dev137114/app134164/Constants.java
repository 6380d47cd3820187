/*
 * Holds no state; the byte constructor ignores its argument and delegates.
 */
package com.mivorio.dev137114.app134164;

public final class Constants {
    private Constants() {
    }

    Constants(byte ratePackageName) {
        this();
    }
}
