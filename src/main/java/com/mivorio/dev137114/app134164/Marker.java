/*
 * Empty marker interface with no members.
 */
package com.mivorio.dev137114.app134164;

public interface Marker
{
}
