package app.main.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data packages the operator offers the account (the reply of CallReportApi.fetchOperatorInfo,
 * read with Gson): the list's title and its groups, each with its title and entries.
 */
public class DataResponse implements Serializable {
    private String key;
    private ArrayList<DataItem> items;

    public String getKey() {
        return key;
    }

    public ArrayList<DataItem> getItems() {
        return items;
    }

    public static class DataItem implements Serializable {
        private String title;
        private ArrayList<String> items;

        public String getTitle() {
            return title;
        }

        public ArrayList<String> getItems() {
            return items;
        }
    }
}
