/*
 * An empty interface; the controller holds one as an optional status callback.
 */
package com.mivorio.dev137114.app134164;

public interface StatusCallback
{
}
