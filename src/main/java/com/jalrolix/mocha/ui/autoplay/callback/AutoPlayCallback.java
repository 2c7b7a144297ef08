/*
 * Empty interface that declares no methods, so implementers provide nothing.
 */
package com.jalrolix.mocha.ui.autoplay.callback;

public interface AutoPlayCallback {
}
