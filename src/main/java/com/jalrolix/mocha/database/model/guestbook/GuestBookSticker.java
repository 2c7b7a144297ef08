/*
 * Holds one item placed on a page as a mutable data object. Every field has a getter and a setter
 * except index, which has only a setter. The bold, italic and underline style flags are ints
 * rather than booleans, and the position, size and rotation are floats.
 */
package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker or text placed on a guest-book page: what it shows, where, its size, angle and text style.
 */
public class GuestBookSticker implements Serializable {
    /**
     * Stored as an int; nothing here limits it to 0 and 1, and italic and underline work the same
     * way.
     */
    private int bold;
    private String color;
    private String font;
    private float height;
    /**
     * Has a setter but no getter, so this class never reads the index back.
     */
    private int index;
    private int italic;
    private float rotation;
    private String src;
    private String text;
    /**
     * A free string: nothing in this class checks it against a set of values or ties it to whether
     * src or text is filled.
     */
    private String type;
    private int underline;
    private float width;
    /**
     * x and y are floats and are stored exactly as given, with no check on their range.
     */
    private float x;
    private float y;

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
