/*
 * Defines a home row made of five display strings: caption, sub-caption, footer, left text and
 * right text. It does not set a type, so getType returns 0 unless setType is called.
 */
package com.jalrolix.mocha.module.home.model;

//TextHomeModel.java
public class TextHomeModel extends TabHomeModel{
    private String caption;
    private String subCaption;
    private String footer;
    private String leftText;
    private String rightText;

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSubCaption(String subCaption) {
        this.subCaption = subCaption;
    }

    public String getFooter() {
        return footer;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubCaption() {
        return subCaption;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }
}
