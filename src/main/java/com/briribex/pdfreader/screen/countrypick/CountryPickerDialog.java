/*
 * Shows a country list and reports the choice. newInstance stores the countries and a callback on
 * the fragment. onCreateDialog turns each country into a "name +code" row of a plain AlertDialog.
 * A tap hands the matching Country to the callback and closes the dialog.
 */
package com.briribex.pdfreader.screen.countrypick;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists countries with their dialling codes; the picked one goes to the listener and the dialog
 * closes.
 */
public class CountryPickerDialog extends DialogFragment {

    public interface OnPickListener {
        void onPick(Country country);
    }

    private List<Country> countries;
    private OnPickListener listener;

    /**
     * A null list shows the default countries.
     */
    public static CountryPickerDialog newInstance(List<Country> countries, OnPickListener listener) {
        CountryPickerDialog dialog = new CountryPickerDialog();
        // Copies the caller's list, so later edits to it do not change the rows. A null list uses
        // the shared cached list from Country.getAll().
        dialog.countries = countries != null ? new ArrayList<>(countries) : Country.getAll();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the system recreates the fragment, the fields set in newInstance are not restored,
        // so countries falls back to the defaults here.
        if (countries == null) {
            countries = Country.getAll();
        }
        String[] items = new String[countries.size()];
        for (int i = 0; i < items.length; i++) {
            // For example, Japan with code 81 shows as "Japan  +81", with two spaces before the
            // plus.
            items[i] = countries.get(i).name + "  +" + countries.get(i).code;
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (dialog, which) -> {
                    // The listener is also lost on recreation, so it can be null here; the tap
                    // then only closes the dialog.
                    if (listener != null) {
                        listener.onPick(countries.get(which));
                    }
                    dismiss();
                })
                .create();
    }
}
