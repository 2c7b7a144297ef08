/*
 * Groups the loyalty home data into three lists: the member, the gift categories and the labelled
 * gift groups.
 */
package com.jalrolix.mocha.module.loyalty.models;

import java.util.List;

/**
 * The loyalty home: the member, the gift categories and the gift groups.
 */
public class HomeData {
    /**
     * The member arrives wrapped in a list of Customer objects, each holding a CustomerInfo.
     */
    private List<Customer> customer;
    private List<CategoryGift> gifts;
    private List<HomeGiftGroup> listGifts;

    public List<Customer> getCustomer() {
        return customer;
    }

    public List<CategoryGift> getGifts() {
        return gifts;
    }

    public List<HomeGiftGroup> getListGifts() {
        return listGifts;
    }

    /**
     * A wrapper whose only content is the CustomerInfo.
     */
    public static class Customer {
        private CustomerInfo customerInfo;

        public CustomerInfo getCustomerInfo() {
            return customerInfo;
        }
    }
}
