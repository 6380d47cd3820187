/*
 * Names the kinds of view event, with no data attached to them.
 */
package com.mivorio.dev137114.app134164;

public enum EventType
{
	Center,
	Move,
	Zoom,
	Layout,
	Reset
}
