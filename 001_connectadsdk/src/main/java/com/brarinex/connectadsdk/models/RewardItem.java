/*
 * Holds a reward as an integer amount and a currency type string. The tests expect a network's
 * reward label to arrive in currencyType, for example 10 gems.
 */
package com.brarinex.connectadsdk.models;

public class RewardItem {
    private int amount;

    private String currencyType;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    @Override
    public String toString() {
        return "ClassPojo [amount = " + amount + ", currencyType = " + currencyType + "]";
    }
}
