/*
 * Defines a home row whose constructor fixes its type code at 33. It holds an index, name, image,
 * count and score for a single entry through plain accessors.
 */
package com.jalrolix.mocha.module.home.model;

//ItemHomeModel.java
public class ItemHomeModel extends TabHomeModel {
    private int index;
    private String name;
    private String image;
    private int count;
    private double score;

    /**
     * Tags each new instance with type 33 so that code switching on getType can recognise this
     * row. A later call to setType replaces the code.
     */
    public ItemHomeModel() {
        setType(33);
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    public double getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
