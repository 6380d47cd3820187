/*
 * Stand-in for the result type (ProGuard name "r") that the unidentified Google library hands to
 * its callback "t". It holds nothing.
 */
package com.google.a.a.b;

public class r {
}
