package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An official account as OnMedia shows it.
 */
public class OfficalAccountOnMedia implements Serializable {

}
