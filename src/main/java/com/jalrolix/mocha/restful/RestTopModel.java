/*
 * Gson fills data from the JSON key "data". It stays null when that key is missing.
 */
package com.jalrolix.mocha.restful;

import com.jalrolix.mocha.database.model.MediaModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The music service's top-songs answer.
 */
public class RestTopModel implements Serializable {
    private ArrayList<MediaModel> data;

    public ArrayList<MediaModel> getData() {
        return data;
    }
}
