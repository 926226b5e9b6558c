/*
 * Read-only holder for one redemption: four private fields exposed only through getters, plus an
 * empty constructor and no setters.
 */
package com.quasavex.quasavex;

/**
 * One redemption of "user/{id}/redeem_history", named as Redeem.write_redeem_history writes it.
 */
public class history_response {

    private int amount;
    private String paytmNumber, status, orderId;

    public history_response() {
    }

    public int getAmount() {
        return amount;
    }

    public String getPaytmNumber() {
        return paytmNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }
}
