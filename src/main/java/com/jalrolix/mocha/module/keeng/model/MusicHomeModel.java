package com.jalrolix.mocha.module.keeng.model;

public class MusicHomeModel implements java.io.Serializable {
}
