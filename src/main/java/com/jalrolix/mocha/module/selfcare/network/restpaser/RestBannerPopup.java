/*
 * Gson wrapper, built on AbsResultData, whose data key holds one SCBannerPopup returned by
 * getBanner.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCBannerPopup;

public class RestBannerPopup extends AbsResultData {
    @SerializedName("data")
    SCBannerPopup banner;

    public SCBannerPopup getBanner() {
        return banner;
    }
}
