/*
 * Holds one sub-scalability entry as four Strings that start empty, and can render itself as a
 * JSONObject.
 */
package com.torlanor.app.pojo;

import org.json.JSONObject;

public final class ChildScalabilityPojo {
    private String id = "";
    private String industry_scalability = "";
    private String scale_measurement = "";
    private String sub_scalability_name = "";

    public final String getId() {
        return this.id;
    }

    public final String getIndustry_scalability() {
        return this.industry_scalability;
    }

    public final String getScale_measurement() {
        return this.scale_measurement;
    }

    public final String getSub_scalability_name() {
        return this.sub_scalability_name;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setIndustry_scalability(String industryScalability) {
        this.industry_scalability = industryScalability;
    }

    public final void setScale_measurement(String scaleMeasurement) {
        this.scale_measurement = scaleMeasurement;
    }

    public final void setSub_scalability_name(String subScalabilityName) {
        this.sub_scalability_name = subScalabilityName;
    }

    /**
     * Builds a new JSONObject on each call with the keys id, sub_scalability_name,
     * scale_measurement and industry_scalability, matching the field names. A field set to null
     * leaves its key out, because JSONObject.put with a null value removes the key. If put throws,
     * the stack trace is printed and an empty JSONObject is returned instead, so the caller never
     * sees the exception.
     */
    public final JSONObject toJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", this.id);
            jsonObject.put("sub_scalability_name", this.sub_scalability_name);
            jsonObject.put("scale_measurement", this.scale_measurement);
            jsonObject.put("industry_scalability", this.industry_scalability);
            return jsonObject;
        } catch (Exception exception) {
            exception.printStackTrace();
            return new JSONObject();
        }
    }
}
