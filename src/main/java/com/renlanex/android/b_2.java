/*
 * Declares an empty abstract class that has no members or behaviour.
 */
package com.renlanex.android;

public abstract class b_2 {}
