/*
 * Holds one data add-on option read by Gson. Volume and price come from the JSON payload, while
 * the select flag is local UI state that starts false unless the three-argument constructor sets
 * it.
 */
package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataPlus {
    @Expose
    @SerializedName("volume")
    private Integer volume;

    @Expose
    @SerializedName("price")
    private Integer price;

    public Integer getPrice() {return price;}
    public Integer getVolume() {return volume;}
    public boolean isSelect() {return isSelect;}
    public void setPrice(Integer price) {this.price = price;}
    public void setSelect(boolean select) { isSelect = select; }
    public void setVolume(Integer volume) { this.volume = volume; }

    private boolean isSelect = false;
    public DataPlus(Integer volume, Integer price) {
        this.volume = volume;
        this.price = price;
    }

    public DataPlus(Integer volume, Integer price, boolean isSelect) {
        this.volume = volume;
        this.price = price;
        this.isSelect = isSelect;
    }
}
