/*
 * Stand-in for com.adjust.sdk.AdjustEvent of the Adjust attribution SDK (com.adjust.sdk:adjust-android),
 * with only the members this project calls. Not the real library.
 */
package com.adjust.sdk;

public class AdjustEvent {
    String eventToken;
    Double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "AdjustEvent[" + eventToken + (revenue == null ? "" : ", " + revenue + " " + currency + ", " + orderId) + "]";
    }
}
