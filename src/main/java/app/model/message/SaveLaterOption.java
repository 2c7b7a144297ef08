/*
 * Two options, LATER and SAVED, each carrying a display string in VALUE.
 */
package app.model.message;

public enum SaveLaterOption {
    LATER("Later"),
    SAVED("Save");

    public String VALUE;

    SaveLaterOption(String VALUE) {
        this.VALUE = VALUE;
    }
}
