package com.jalrolix.mocha.module.selfcare.model;

import java.io.Serializable;

/**
 * The u-point balance reply; no screen reads its fields.
 */
public class SCUpoint implements Serializable {
}
