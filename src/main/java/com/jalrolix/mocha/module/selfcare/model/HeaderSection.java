package com.jalrolix.mocha.module.selfcare.model;

/**
 * The row of shortcuts under a Viettel account: charging history, top-up, Viettel Plus and the
 * shop. It holds no data; its place in the list is the row.
 */
public class HeaderSection {
}
