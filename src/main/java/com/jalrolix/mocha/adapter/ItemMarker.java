/*
 * Declares an empty interface with no methods, so implementing it only adds a type.
 */
package com.jalrolix.mocha.adapter;

public interface ItemMarker {
}
