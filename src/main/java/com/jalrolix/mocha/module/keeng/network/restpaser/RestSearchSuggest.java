package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.SearchModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Keeng search suggestions, grouped by kind (Solr grouping): each group has its value
 * ("song", "video", ...) and its documents.
 */
public class RestSearchSuggest implements Serializable {
    @SerializedName("groups")
    public ArrayList<Group> groups;

    public static class Group implements Serializable {
        @SerializedName("groupValue")
        public String groupValue;
        @SerializedName("doclist")
        public DocList doclist;
    }

    public static class DocList implements Serializable {
        @SerializedName("numFound")
        public int numFound;
        @SerializedName("docs")
        public ArrayList<SearchModel> docs;
    }
}
