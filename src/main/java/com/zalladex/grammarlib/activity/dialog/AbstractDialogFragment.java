package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: shown with the app's dialog style.
 */
public abstract class AbstractDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, com.zalladex.grammarlib.R.style.AppDialog);
    }
}
