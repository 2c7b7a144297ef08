/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.jalrolix.mocha.fragment.login;

public interface LoginStateListener {}
