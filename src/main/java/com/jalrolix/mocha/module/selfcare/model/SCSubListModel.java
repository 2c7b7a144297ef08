/*
 * Gson fills ocsAccount from the reply's "ocsAccount" object, so getOcsAccount returns null when
 * that key is absent and callers must check it first.
 */
package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A page of the home account slider, holding the balances of one account.
 */
public class SCSubListModel implements Serializable {
    @SerializedName("ocsAccount")
    private OcsAccount ocsAccount;

    public OcsAccount getOcsAccount() {
        return ocsAccount;
    }

    /**
     * Each amount is a primitive double, so a key missing from the reply reads as 0, not null.
     */
    public static class OcsAccount implements Serializable {
        @SerializedName("balance")
        private double balance;
        @SerializedName("promotion")
        private double promotion;
        @SerializedName("data")
        private double data;

        public double getBalance() {
            return balance;
        }

        public double getPromotion() {
            return promotion;
        }

        public double getData() {
            return data;
        }
    }
}
