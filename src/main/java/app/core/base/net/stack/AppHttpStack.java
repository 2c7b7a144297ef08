package app.core.base.net.stack;

import com.android.volley.toolbox.HurlStack;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's Volley HTTP stack: Volley's HttpURLConnection stack whose connections say the app's
 * language (the account's) in Accept-Language.
 */
public class AppHttpStack extends HurlStack {
    private final ApplicationController app;

    public AppHttpStack(ApplicationController app) {
        this.app = app;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        if (app.getAccountManager() != null) {
            String language = app.getAccountManager().getLanguageCode();
            if (language != null) connection.setRequestProperty("Accept-Language", language);
        }
        return connection;
    }
}
