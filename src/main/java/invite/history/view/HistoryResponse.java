/*
 * Wraps the "data" array of a Gson-parsed history reply; getData replaces a missing array with an
 * empty list, so callers never receive null.
 */
package invite.history.view;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryResponse implements Serializable {
    public ArrayList<HistoryItem> getData() {
        if (data == null) {
            data = new ArrayList<HistoryItem>();
        }
        return data;
    }

    @SerializedName("data")
    @Expose
    private ArrayList<HistoryItem> data;
}
