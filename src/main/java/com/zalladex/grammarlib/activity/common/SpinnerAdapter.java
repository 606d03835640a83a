/*
 * Uses one row layout for both the closed spinner and its drop-down list. It sets
 * AppLib.typefaceNormal on each row that the base ArrayAdapter returns.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;

/**
 * Spinner of texts in the app's font, with the same row layout for the list and the selection.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return styled(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return styled(super.getDropDownView(position, convertView, parent));
    }

    private View styled(View v) {
        // A row whose root view is not a TextView is returned unchanged, without the font.
        if (v instanceof TextView) ((TextView) v).setTypeface(AppLib.typefaceNormal);
        return v;
    }
}
