package com.alvirix.apps.android.model;

/**
 * A policy offered for renewal with its total price as display text.
 */
public class Policy {

    private String name;

    private String price;

    public Policy(String name, String price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
