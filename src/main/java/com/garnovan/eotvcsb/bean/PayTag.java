/*
 * Describes a payment tag with an id, name, price, amount, description and source, plus a checked
 * flag for selection. Stamp keeps two lists of these.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

public class PayTag implements Serializable {

    /**
     * id is a boxed Integer that may be null, while amount is an int that defaults to 0.
     */
    private Integer id;
    private String name;
    private double price;
    private int amount;
    private String description;
    private String source;
    /**
     * checked lives on the tag object itself, so setting it on an element of a list returned by
     * Stamp changes that tag for every holder of the same list.
     */
    private boolean checked;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
