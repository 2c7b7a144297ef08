package com.jalrolix.mocha.module.keeng.model;

public class PlayingList implements java.io.Serializable {
}
