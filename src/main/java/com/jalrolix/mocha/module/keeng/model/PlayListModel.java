package com.jalrolix.mocha.module.keeng.model;

public class PlayListModel implements java.io.Serializable {
}
