package app.core.base.model.home;

import java.io.Serializable;

/**
 * A tab or app of the home screen, as the server config lists it (a native tab or a web app).
 */
public class AppItem implements Serializable {

}
