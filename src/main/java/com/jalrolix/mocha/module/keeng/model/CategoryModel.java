package com.jalrolix.mocha.module.keeng.model;

public class CategoryModel implements java.io.Serializable {
}
