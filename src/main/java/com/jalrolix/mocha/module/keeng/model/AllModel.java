package com.jalrolix.mocha.module.keeng.model;

public class AllModel implements java.io.Serializable {
}
