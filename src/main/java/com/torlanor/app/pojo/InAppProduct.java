/*
 * Describes one in-app product offer with id, type, title, description and price, all as Strings
 * that start empty.
 */
package com.torlanor.app.pojo;

public final class InAppProduct {
    private String description = "";
    /**
     * price is text, so it has to be parsed before any arithmetic.
     */
    private String price = "";
    private String product_id = "";
    /**
     * sku_type is free text, and no set of allowed values is enforced here.
     */
    private String sku_type = "";
    private String title = "";

    public final String getDescription() {
        return this.description;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getProduct_id() {
        return this.product_id;
    }

    public final String getSku_type() {
        return this.sku_type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setProduct_id(String productId) {
        this.product_id = productId;
    }

    public final void setSku_type(String skuType) {
        this.sku_type = skuType;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
