/*
 * Holds the values for one recharge offer: a current price and an earlier price, two multipliers
 * (one plain, one for a first purchase), a diamond count, a validation code and three on/off
 * flags. It only stores and returns these values with plain getters and setters. Nothing here
 * computes a price or applies a multiplier. None of the setters checks its argument, so zero,
 * negative or null values are stored as given.
 */
package com.velverel.initerzhan.bean;

public class RechargeBean {

    /**
     * Unset numeric fields default to 0 and unset flags to false, so a bean that was never filled
     * reads as a zero price with every switch off.
     */
    private float price;
    private float multiple;
    private float beforeprice;
    private float firstMultiple;
    /**
     * Stays null until setValidateCode is called; the getter returns null in that case.
     */
    private String validateCode;
    private boolean first;
    private boolean openYin;
    private boolean openJin; // 金币开关
    private int diamond;

    public float getMultiple() {
        return multiple;
    }

    public void setMultiple(float multiple) {
        this.multiple = multiple;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }
    
    public float getFirstMultiple() {
        return firstMultiple;
    }

    public void setFirstMultiple(float firstMultiple) {
        this.firstMultiple = firstMultiple;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getBeforeprice() {
        return beforeprice;
    }

    public void setBeforeprice(float beforeprice) {
        this.beforeprice = beforeprice;
    }

    public boolean isOpenYin() {
        return openYin;
    }

    public void setOpenYin(boolean openYin) {
        this.openYin = openYin;
    }

    public boolean isOpenJin() {
        return openJin;
    }

    public void setOpenJin(boolean openJin) {
        this.openJin = openJin;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

}
