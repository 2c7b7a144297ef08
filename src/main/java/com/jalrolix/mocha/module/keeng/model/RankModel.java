package com.jalrolix.mocha.module.keeng.model;

public class RankModel implements java.io.Serializable {
}
