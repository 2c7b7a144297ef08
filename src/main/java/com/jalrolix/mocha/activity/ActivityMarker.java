/*
 * Declares an empty package-private interface that has no methods or constants.
 */
package com.jalrolix.mocha.activity;

interface ActivityMarker {

}
