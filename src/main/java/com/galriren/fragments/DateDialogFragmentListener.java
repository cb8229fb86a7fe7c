/*
 * Callback through which DatePickerFragment reports the chosen date, with the month zero-based as
 * DatePicker gives it.
 */
package com.galriren.fragments;

public interface DateDialogFragmentListener {
    void updateChangedDate(int year, int month, int day);

    
}
