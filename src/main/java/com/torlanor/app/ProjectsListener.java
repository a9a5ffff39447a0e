/*
 * Receives item clicks and delete clicks, each passing the clicked object untyped.
 */
package com.torlanor.app;

public interface ProjectsListener {
    void onItemClick(Object o);
    void onDeleteClick(Object o);
}
