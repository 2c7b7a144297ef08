package com.jalrolix.mocha.module.keeng.model;

public class SingerInfo implements java.io.Serializable {
}
