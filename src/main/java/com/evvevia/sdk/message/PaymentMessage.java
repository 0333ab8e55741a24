package com.evvevia.sdk.message;

/**
 * What a verified purchase reports to the game.
 */
public class PaymentMessage {

    private String pay_type;

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
}
