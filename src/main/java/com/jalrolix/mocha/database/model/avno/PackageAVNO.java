package com.jalrolix.mocha.database.model.avno;

import java.io.Serializable;

/**
 * A package of the virtual-number offer. The confirm message is a template in which [msisdn] and
 * [name] are filled in before it is shown.
 */
public class PackageAVNO implements Serializable {
    private String id;
    private String name;
    private String description;
    private String price;
    private String confirmMessage;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }
}
