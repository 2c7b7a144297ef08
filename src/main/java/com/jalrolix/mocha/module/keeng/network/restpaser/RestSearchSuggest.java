package com.jalrolix.mocha.module.keeng.network.restpaser;

import java.io.Serializable;

public class RestSearchSuggest implements Serializable {
}
