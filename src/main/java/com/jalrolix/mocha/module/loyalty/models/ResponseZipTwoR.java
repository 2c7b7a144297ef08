/*
 * Holds two loyalty responses together in one object, each typed as its own LoyaltyResponse
 * subtype.
 */
package com.jalrolix.mocha.module.loyalty.models;

import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;

public class ResponseZipTwoR<T1 extends LoyaltyResponse, T2 extends LoyaltyResponse> {
  private T1 response1;
  private T2 response2;

  public ResponseZipTwoR(T1 response1, T2 response2) {
    this.response1 = response1;
    this.response2 = response2;
  }
}
