package com.jalrolix.mocha.module.selfcare.model;

import java.util.ArrayList;

/**
 * What the account screen shows, gathered from three requests: the balances, the services and the
 * packages in use. Each list starts empty and is replaced when its request answers.
 */
public class SCAccountDetail {
    private ArrayList<SCAccountDataInfo> accountDataInfo = new ArrayList<>();
    private ArrayList<SCPackage> sevicesList = new ArrayList<>();
    private ArrayList<SCPackage> packageList = new ArrayList<>();

    public ArrayList<SCAccountDataInfo> getAccountDataInfo() {
        return accountDataInfo;
    }

    public void setAccountDataInfo(ArrayList<SCAccountDataInfo> accountDataInfo) {
        this.accountDataInfo = accountDataInfo;
    }

    public ArrayList<SCPackage> getSevicesList() {
        return sevicesList;
    }

    public void setSevicesList(ArrayList<SCPackage> sevicesList) {
        this.sevicesList = sevicesList;
    }

    public ArrayList<SCPackage> getPackageList() {
        return packageList;
    }

    public void setPackageList(ArrayList<SCPackage> packageList) {
        this.packageList = packageList;
    }
}
