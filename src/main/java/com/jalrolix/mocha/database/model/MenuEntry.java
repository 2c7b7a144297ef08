package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * An entry of the server-given "more" menu: a title and the value (link) it opens.
 */
public class MenuEntry implements Serializable {

}
