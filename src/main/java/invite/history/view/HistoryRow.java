/*
 * Adapts HistoryItem to Result, built either as a header carrying a message or as a data row.
 */
package invite.history.view;

import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.e.Result;

public class HistoryRow extends Result<HistoryItem> {
    public HistoryRow(boolean isHeader, String message) {
        super(isHeader, message);
    }

    public HistoryRow(HistoryItem data) {
        super(data);
    }
}
