/*
 * Two values naming a move to the previous or the next position.
 */
package com.mivorio.dev137114.app134164;

enum NavigationDirection
{
    TO_PREVIOUS, TO_NEXT;
}
