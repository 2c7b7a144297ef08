package com.obritec.sdk.model.server.req;

/**
 * Payment request; its public fields are what the form converter sends. No caller fills it yet.
 */
public class Transfer {
}
