package com.torlanor.app;

/**
 * Receives the date picked in Utility.datePicker, as "yyyy-MM-dd HH:mm:ss".
 */
public interface DatePickerCallback {
    void selectedDate(String date);
}
