/*
 * Holds one plan's fields as plain strings, read through getters and replaced through setters.
 * Every field starts as an empty string, and each setter rejects null through
 * Intrinsics.checkNotNullParameter, which throws before the field is touched, so a getter never
 * returns null.
 */
package com.torlanor.app;

import kotlin.jvm.internal.Intrinsics;

public final class PlanData {

    private String planID ="";
    private String title ="";
    private String amount ="";
    private String currency ="";
    private String period ="";
    private String feature ="";
    private String productId ="";
    /**
     * Kept as text rather than a boolean; its getter is isRecurring() while its setter is
     * setRecurring(), so the two names do not mirror each other.
     */
    private String isRecurring ="";

    public final String getAmount() {
        return amount;
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getFeature() {
        return feature;
    }

    public final String getPeriod() {
        return period;
    }

    public final String getPlanID() {
        return planID;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getTitle() {
        return title;
    }

    public final String isRecurring() {
        return isRecurring;
    }

    public final void setAmount(String amount) {
        // Throws when amount is null and leaves the old value in place; the same check guards
        // every setter below, so a caller holding a possibly null value must substitute one, for
        // example "", first.
        Intrinsics.checkNotNullParameter(amount, "<set-?>");
        this.amount = amount;
    }

    public final void setCurrency(String currency) {
        Intrinsics.checkNotNullParameter(currency, "<set-?>");
        this.currency = currency;
    }

    public final void setFeature(String feature) {
        Intrinsics.checkNotNullParameter(feature, "<set-?>");
        this.feature = feature;
    }

    public final void setPeriod(String period) {
        Intrinsics.checkNotNullParameter(period, "<set-?>");
        this.period = period;
    }

    public final void setPlanID(String planID) {
        Intrinsics.checkNotNullParameter(planID, "<set-?>");
        this.planID = planID;
    }

    public final void setProductId(String productId) {
        Intrinsics.checkNotNullParameter(productId, "<set-?>");
        this.productId = productId;
    }

    public final void setRecurring(String isRecurring) {
        Intrinsics.checkNotNullParameter(isRecurring, "<set-?>");
        this.isRecurring = isRecurring;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }
}
