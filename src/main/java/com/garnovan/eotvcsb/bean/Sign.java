/*
 * Holds a sign-in reward with a type, a coin amount, a count, a name and an image url. getCoin and
 * getAmount are extra readers of the same coins field.
 */
package com.garnovan.eotvcsb.bean;

public class Sign {

    private int type;
    private double coins;
    private int count;
    private String name;
    private String imageUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getCoins() {
        return coins;
    }

    public void setCoins(double coins) {
        this.coins = coins;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns coins just as getCoins does, so a coins value of 5.0 reads 5.0 through all three
     * getters.
     */
    public double getCoin() {
        return coins;
    }

    /**
     * Also returns coins; it has no link to the count field.
     */
    public double getAmount() {
        return coins;
    }

}
