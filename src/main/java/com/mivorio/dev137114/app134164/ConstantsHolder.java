/*
 * Holds one Constants instance, created when this class is first initialized.
 */
package com.mivorio.dev137114.app134164;

final class ConstantsHolder {
    public static final Constants defaults = new Constants((byte) 0);
}
