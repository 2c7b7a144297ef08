// Stand-in for the operator's data-package report that CallReportApi.fetchOperatorInfo reads
// (/ReengBackendBiz/data/getInfo on the file v1 domain), which can't be had: the data packages on
// sale (SelfCareService's catalogue), each with its description and price, under a title naming
// the account's operator ("currOperator"), as DataResponse reads them:
// {"key":title,"items":[{"title":package,"items":[lines]}]}. The request is signed with a secret
// key that the app does not hold, so the account is known by its number alone; an unknown number
// is refused with {"code":401,"desc"}.
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public final class DataReportService {
    static final String PATH = "/ReengBackendBiz/data/getInfo";

    private DataReportService() {
    }

    public static boolean serves(String path) {
        return path.equals(PATH);
    }

    static String handle(AccountStore accounts, ApiServer.Request request) {
        if (!accounts.exists(request.msisdn())) return ApiServer.fail(401, "unknown account").toString();
        String operator = request.get("currOperator");
        JsonObject reply = new JsonObject();
        reply.addProperty("key", "Data packages" + (operator == null || operator.isEmpty() ? "" : " of " + operator));
        JsonArray items = new JsonArray();
        for (Map.Entry<String, String[]> entry : SelfCareService.DATA_PACKAGES.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("title", entry.getValue()[0] + " (" + entry.getKey() + ")");
            JsonArray lines = new JsonArray();
            lines.add(entry.getValue()[1]);
            lines.add("Price: " + entry.getValue()[2]);
            item.add("items", lines);
            items.add(item);
        }
        reply.add("items", items);
        return reply.toString();
    }
}
