package com.obritec.sdk.model.server.res;

/**
 * Payment reply data; no caller reads its fields.
 */
public class Otp {
}
