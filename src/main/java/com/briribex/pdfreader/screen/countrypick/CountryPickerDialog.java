package com.briribex.pdfreader.screen.countrypick;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belvolix.pdfreader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists countries with their dialling codes; the picked one goes to the listener and the dialog
 * closes.
 */
public class CountryPickerDialog extends DialogFragment {

    public interface OnPickListener {
        void onPick(Country country);
    }

    private static final List<Country> DEFAULT_COUNTRIES = Arrays.asList(
            new Country("China", 86, R.drawable.flag_cn),
            new Country("United States", 1, R.drawable.flag_us),
            new Country("Hong Kong", 852, 0),
            new Country("Taiwan", 886, 0),
            new Country("Japan", 81, 0),
            new Country("Korea", 82, 0),
            new Country("United Kingdom", 44, 0),
            new Country("Germany", 49, 0),
            new Country("France", 33, 0),
            new Country("Canada", 1, 0),
            new Country("Australia", 61, 0),
            new Country("Singapore", 65, 0));

    private List<Country> countries;
    private OnPickListener listener;

    /**
     * A null list shows the default countries.
     */
    public static CountryPickerDialog newInstance(List<Country> countries, OnPickListener listener) {
        CountryPickerDialog dialog = new CountryPickerDialog();
        dialog.countries = countries != null ? new ArrayList<>(countries) : DEFAULT_COUNTRIES;
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (countries == null) {
            countries = DEFAULT_COUNTRIES;
        }
        String[] items = new String[countries.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = countries.get(i).name + "  +" + countries.get(i).code;
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPick(countries.get(which));
                    }
                    dismiss();
                })
                .create();
    }
}
