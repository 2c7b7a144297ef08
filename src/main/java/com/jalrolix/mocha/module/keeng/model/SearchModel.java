package com.jalrolix.mocha.module.keeng.model;

public class SearchModel implements java.io.Serializable {
}
