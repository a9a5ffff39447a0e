/*
 * Holds one criterion, with an id and a name, together with its list of child criteria. The
 * children start as an empty list, and two getters return that same list.
 */
package com.torlanor.app.pojo;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ScalabilityPojo {
    private String criteria_id = "";
    private String criteria_name = "";
    private List<ChildScalabilityPojo> child_criteria = new ArrayList();

    /**
     * Returns the same list object as getChild_criteria, but Kotlin's Intrinsics.checkNotNull
     * throws a NullPointerException if setChild_criteria stored null. It hands back the live list,
     * so adding to it changes this pojo.
     */
    public List<ChildScalabilityPojo> getChildItemList() {
        List<ChildScalabilityPojo> list = this.child_criteria;
        Intrinsics.checkNotNull(list);
        return list;
    }

    public final List<ChildScalabilityPojo> getChild_criteria() {
        return this.child_criteria;
    }

    public final String getCriteria_id() {
        return this.criteria_id;
    }

    public final String getCriteria_name() {
        return this.criteria_name;
    }

    /**
     * Always returns false whatever the children hold, so any caller that reads this starts the
     * criterion collapsed.
     */
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * No null check is made here, so passing null makes a later getChildItemList call throw, while
     * getChild_criteria just returns null.
     */
    public final void setChild_criteria(List<ChildScalabilityPojo> child_criteria) {
        this.child_criteria = child_criteria;
    }

    public final void setCriteria_id(String criteria_id) {
        this.criteria_id = criteria_id;
    }

    public final void setCriteria_name(String criteria_name) {
        this.criteria_name = criteria_name;
    }
}
