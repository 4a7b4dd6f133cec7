/*
 * Gson-mapped renewal details of a subscription: an id, a nested price block and a nested plan
 * block, each exposed only through getters with no setters or logic.
 */
package com.alvirix.apps.android.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * The plan a subscription renews to and its price. Amounts are in hundredths of a ringgit.
 */
public class SubscriptionDetail {

    /**
     * Boxed Integer, so a key missing from the JSON leaves null rather than zero; unboxing it
     * throws NullPointerException.
     */
    private Integer id;

    private Price price;

    private Plan plan;

    public Integer getId() {
        return id;
    }

    public Price getPrice() {
        return price;
    }

    public Plan getPlan() {
        return plan;
    }

    public static class Price {

        private Integer price;

        /**
         * The JSON key is "price_with_tax"; the other fields here use their own names as keys.
         */
        @SerializedName("price_with_tax")
        private Integer priceWithTax;

        private Integer tax;

        public Integer getPrice() {
            return price;
        }

        public Integer getPriceWithTax() {
            return priceWithTax;
        }

        public Integer getTax() {
            return tax;
        }
    }

    public static class Plan {

        private String name;

        public String getName() {
            return name;
        }
    }
}
