package com.jalrolix.mocha.module.selfcare.model;

import java.io.Serializable;

/**
 * The popup banner of the self-care home; no screen reads its fields.
 */
public class SCBannerPopup implements Serializable {
}
