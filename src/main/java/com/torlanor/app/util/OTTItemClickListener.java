package com.torlanor.app.util;

/**
 * Row taps of the list adapters; the item is passed untyped. noRecord is called when the list has
 * nothing to show.
 */
public interface OTTItemClickListener {
    void onItemClick(Object object);
    void noRecord();
}
