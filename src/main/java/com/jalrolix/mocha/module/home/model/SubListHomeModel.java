/*
 * Defines a home row that carries SCSubListModel entries. The list is never initialised here, so
 * getSubListItems can return null, and the type stays 0 unless setType is called.
 */
package com.jalrolix.mocha.module.home.model;

import com.jalrolix.mocha.module.selfcare.model.SCSubListModel;

import java.util.ArrayList;

//SubListHomeModel.java
public class SubListHomeModel extends TabHomeModel {
    private ArrayList<SCSubListModel> subListItems;

    public ArrayList<SCSubListModel> getSubListItems() {
        return subListItems;
    }

}
