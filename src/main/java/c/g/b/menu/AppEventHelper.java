/*
 * Defines a set of tab and category constants, each carrying a display label, next to two static
 * entry points that take the application controller.
 */
package c.g.b.menu;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.Map;

public class AppEventHelper {

    public enum TabType {
        TAB_CHAT("Chat"),
        TAB_CALL("Calls"),
        TAB_CONTACT("Contacts"),
        TAB_GROUP("Groups"),
        SMS("SMS"),
        SMS_OUT("SMS Out"),
        MOCHA_CALL("Mocha Call"),
        CALL_OUT("Call Out"),
        HOME_NEWS("Home NetNews"),
        LATEST_NEWS("Latest NetNews"),
        VIETTEL("Northwind"),
        NON_VIETTEL("Non-Northwind");

        /**
         * Label given to the constructor, so SMS_OUT.VALUE is "SMS Out" and VIETTEL.VALUE is
         * "Northwind".
         */
        public String VALUE;

        TabType(String type) {
            VALUE = type;
        }

    }

    public static void updateState(ApplicationController app, boolean validState) {
    }

    public static void logEvent(ApplicationController app, String eventName, Map<String, Object> dataMap) {
    }
}
