/*
 * Declares an empty interface with no methods, which only tags the types that implement it.
 */
package com.jalrolix.mocha.ui.dialog;

public interface MarkerInterface {}
