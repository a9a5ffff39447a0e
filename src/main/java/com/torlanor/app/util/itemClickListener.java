/*
 * Callback pair: untyped item click, and deletion flagged as modifying.
 */
package com.torlanor.app.util;

public interface itemClickListener {
    void onItemClick(Object object);
    void itemDeleted(boolean isModify);
}
