/*
 * Gson fills these nested classes through their @SerializedName keys. Any level stays null when
 * its key is missing from the reply, so callers have to check each step of
 * getGrouped().getType().getGroups().
 */
package com.jalrolix.mocha.restful;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.database.model.SearchQuery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The music search service's answer, grouped by type: grouped.type.groups[], each with a
 * doclist of songs.
 */
public class ResfulSearchQueryObj implements Serializable {
    @SerializedName("grouped")
    private Grouped grouped;

    public Grouped getGrouped() {
        return grouped;
    }

    public static class Grouped implements Serializable {
        @SerializedName("type")
        private TypeGroup type;

        public TypeGroup getType() {
            return type;
        }
    }

    public static class TypeGroup implements Serializable {
        @SerializedName("groups")
        private ArrayList<Group> groups;

        public ArrayList<Group> getGroups() {
            return groups;
        }
    }

    public static class Group implements Serializable {
        @SerializedName("doclist")
        private DocList doclists;

        public DocList getDoclists() {
            return doclists;
        }
    }

    public static class DocList implements Serializable {
        @SerializedName("docs")
        private ArrayList<SearchQuery> resSearchQuerys;

        public ArrayList<SearchQuery> getResSearchQuerys() {
            return resSearchQuerys;
        }
    }
}
