/*
 * Holds one invite history record that Gson reads from JSON: the recipient under the key "to", a
 * numeric stage and a long timestamp, each exposed through a read-only getter.
 */
package invite.history.view;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryItem implements Serializable {
    public int getStage() {
        return stage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRecipient() {
        return recipient;
    }

    @SerializedName("to")
    @Expose
    private String recipient;

    @SerializedName("stage")
    @Expose
    private int stage;

    @SerializedName("timestamp")
    @Expose
    private long timestamp;
}
