/*
 * Binds two parallel arrays, country names and dialling codes, into rows of the country_code
 * layout. The superclass counts items from the names array. Both the closed spinner view and each
 * drop-down row show the name and the code found at the same position.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;

public class CountryCodeAdapter extends ArrayAdapter<String> {
    /**
     * Parallel to countryCode: index i of each describes the same country, and countryCode must be
     * at least as long as countryName or binding throws ArrayIndexOutOfBoundsException.
     */
    String[] countryName;
    String[] countryCode;
    Context context;

    public CountryCodeAdapter(Context context, String[] countryName, String[] countryCode) {

        // Passing countryName makes getCount equal to its length, which bounds the positions
        // passed to both view methods.
        super(context, R.layout.country_code, countryName);
        this.context = context;
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, without a parent.
        View view = inflater.inflate(R.layout.country_code, null);
        TextView mCountryName = (TextView) view.findViewById(R.id.country_name);
        TextView mCountryCode = (TextView) view.findViewById(R.id.country_code);

        mCountryName.setText(countryName[position]);
        mCountryCode.setText(countryCode[position]);
        return view;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.country_code, null);
        TextView mCountryName = (TextView) view.findViewById(R.id.country_name);
        TextView mCountryCode = (TextView) view.findViewById(R.id.country_code);

        mCountryName.setText(countryName[position]);
        mCountryCode.setText(countryCode[position]);
        return view;
    }
}
