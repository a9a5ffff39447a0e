/*
 * Holds one country entry as five final Strings, all set to empty by the only constructor. Only id
 * and name can be read here; code, code_phone and code_currency have no getters.
 */
package com.torlanor.app.pojo;

import java.io.Serializable;

public final class CountryCode implements Serializable {
    private final String code;
    private final String code_currency;
    private final String code_phone;
    private final String id;
    private final String name;

    public CountryCode() {
        id = "";
        name = "";
        code = "";
        code_phone = "";
        code_currency = "";
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }
}
