package com.obritec.sdk.model.server.req;

/**
 * Asks the payment server to register the merchant's user for BankPlus. Its public fields are
 * sent as the signed form.
 */
public class Register {
    public String merchant_code;
    public String version = "1.0";
}
