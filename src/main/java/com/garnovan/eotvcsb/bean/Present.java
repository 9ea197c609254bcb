/*
 * Describes a present with an int id, a name, a src string, an int type and an int price, plus a
 * selected flag for selection state. Unlike Goods and PayTag, it is not Serializable.
 */
package com.garnovan.eotvcsb.bean;

public class Present {

    private int id;
    private String name;
    private String src;
    private int type;
    /**
     * price is an int here, whereas Goods and PayTag keep prices as doubles, so this field cannot
     * hold a fractional price such as 1.5.
     */
    private int price;
    /**
     * Starts false and changes only through setSelected within this class.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
