// Stand-in for Google Play services SMS retriever: the client, whose start always fails.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Task.failed(new IllegalStateException("Google Play services is not available"));
    }
}
