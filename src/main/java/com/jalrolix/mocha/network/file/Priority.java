package com.jalrolix.mocha.network.file;

/**
 * How urgent a transfer is; a larger ordinal goes first when requests are ordered.
 */
public enum Priority {
    LOW, NORMAL, HIGH, IMMEDIATE
}
