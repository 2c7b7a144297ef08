package com.jalrolix.mocha.module.keeng.model;

public class Topic implements java.io.Serializable {
}
