// Stand-in for the app's own log collectors, which can't be had: the log requests of the URL
// table are accepted and kept (the key, the parameters and the size of an uploaded file), and a
// host or a test reads them with entries(key).
// - SEND_LOG_KPI: the KPI log file (LogUploader.uploadFile, multipart "uploadfile") or an event
//   (RequestSender), answered {"code":200};
// - UPLOAD_LOG_DEBUG: the debug log file (FileTransferManager.uploadLogFile), answered
//   {"errorCode":200}, as that caller reads it;
// - LOG_ERROR, LOG_LISTEN_TOGETHER, LOG_SHARE_FB, LOGGER_CALL, LOGGER_CALL_QUALITY, REPORT_ERROR:
//   form or query parameters, answered {"code":200}.
// A request with no parameter and no file is refused with 400.
package com.natcom.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class LogService {
    private static final String[] KEYS = {"SEND_LOG_KPI", "UPLOAD_LOG_DEBUG", "LOG_ERROR", "LOG_LISTEN_TOGETHER",
            "LOG_SHARE_FB", "LOGGER_CALL", "LOGGER_CALL_QUALITY", "REPORT_ERROR"};

    private final List<String[]> entries = new ArrayList<>();

    LogService(ApiServer api) {
        for (String key : KEYS) api.serve(key, request -> keep(key, request));
    }

    private synchronized String keep(String key, ApiServer.Request request) {
        if (request.params.isEmpty() && request.files.isEmpty()) return ApiServer.fail(400, "empty log").toString();
        StringBuilder entry = new StringBuilder(new TreeMap<>(request.params).toString());
        for (java.util.Map.Entry<String, byte[]> file : request.files.entrySet()) {
            entry.append(' ').append(file.getKey()).append('=').append(file.getValue().length).append(" bytes");
        }
        entries.add(new String[]{key, entry.toString()});
        JsonObject reply = new JsonObject();
        reply.addProperty(key.equals("UPLOAD_LOG_DEBUG") ? "errorCode" : "code", 200);
        reply.addProperty("desc", "kept");
        return reply.toString();
    }

    /** The kept entries of a key (its parameters, and the size of each file), oldest first. */
    public synchronized List<String> entries(String key) {
        List<String> list = new ArrayList<>();
        for (String[] entry : entries) {
            if (entry[0].equals(key)) list.add(entry[1]);
        }
        return list;
    }
}
