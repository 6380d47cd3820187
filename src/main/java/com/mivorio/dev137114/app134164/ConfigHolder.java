/*
 * Holds one Tracker, created when this class is first initialized.
 */
package com.mivorio.dev137114.app134164;

final class ConfigHolder {
    public static final Tracker instance = new Tracker((byte) 0);
}
