/*
 * Groups two PayTag lists, stampNumTags and priceTags. getPriceItems is a second reader of
 * priceTags.
 */
package com.garnovan.eotvcsb.bean;

import java.util.List;

public class Stamp {

    private List<PayTag> stampNumTags;
    private List<PayTag> priceTags;

    public List<PayTag> getStampNumTags() {
        return stampNumTags;
    }

    public void setStampNumTags(List<PayTag> stampNumTags) {
        this.stampNumTags = stampNumTags;
    }

    public List<PayTag> getPriceTags() {
        return priceTags;
    }

    public void setPriceTags(List<PayTag> priceTags) {
        this.priceTags = priceTags;
    }

    /**
     * Returns the same list object as getPriceTags, so edits made through either one reach both.
     */
    public List<PayTag> getPriceItems() {
        return priceTags;
    }

}
