/*
 * Describes one purchasable item by its id, name, image and two separate prices, priceCoin and
 * priceFcoin. MessageExtra embeds one as goods.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

public class Goods implements Serializable {

    /**
     * A primitive long, so an unset goods id reads as 0 rather than null.
     */
    private long id;
    private String name;
    private String image;
    /**
     * Both prices are doubles and carry binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double priceCoin;
    private double priceFcoin;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getPriceCoin() {
        return priceCoin;
    }

    public void setPriceCoin(double priceCoin) {
        this.priceCoin = priceCoin;
    }

    public double getPriceFcoin() {
        return priceFcoin;
    }

    public void setPriceFcoin(double priceFcoin) {
        this.priceFcoin = priceFcoin;
    }

}
