/*
 * Holds one dated scalability figure, meaning two float totals plus a name, a sub-name and an id,
 * all as text. Unlike several pojos here, it is not Serializable, so instances cannot go through
 * Java serialization as they are.
 */
package com.torlanor.app.pojo;

public final class ScalabilityDataPojo {
    private String id = "";
    /**
     * Both float totals start at 0.0f, so a record whose totals were never set reads the same as
     * one with real zero scores.
     */
    private float total_industry_scalability;
    private float total_scale_measurement;
    private String scalability_name = "";
    /**
     * The sub_scalability_name field starts as "" and stays that way; this class offers only a
     * getter for it.
     */
    private String sub_scalability_name = "";
    private String createdDate = "";

    public final String getCreatedDate() {
        return createdDate;
    }

    public final String getId() {
        return id;
    }

    public final String getScalability_name() {
        return scalability_name;
    }

    public final String getSub_scalability_name() {
        return sub_scalability_name;
    }

    public final float getTotal_industry_scalability() {
        return total_industry_scalability;
    }

    public final float getTotal_scale_measurement() {
        return total_scale_measurement;
    }

    public final void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setScalability_name(String scalability_name) {
        this.scalability_name = scalability_name;
    }

    public final void setTotal_industry_scalability(float total_industry_scalability) {
        this.total_industry_scalability = total_industry_scalability;
    }

    public final void setTotal_scale_measurement(float total_scale_measurement) {
        this.total_scale_measurement = total_scale_measurement;
    }
}
