/*
 * Builds the second license purchase screen. It applies the shared library typefaces to each text
 * view and formats the two product descriptions from HTML string resources. It fills two product
 * spinners from string-array resources and registers three buttons and a text view with this
 * activity as their click listener. No other state is kept beyond the view references, which are
 * looked up once during onCreate.
 */
package com.zalladex.parentconnect.activity.license;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.common.SpinnerAdapter;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.activity.BaseActivityPC;

public class LicensePurchase2Activity extends BaseActivityPC implements View.OnClickListener {

    /**
     * Button and spinner references are looked up once in buildView and held for the activity's
     * lifetime.
     */
    private Button button1, button2, button3;
    private TextView buttonNo;
    private Spinner spinnerFamilyProducts, spinnerSubjectProducts;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        setContentView(R.layout.activity_purchase_2);


        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        buildView();
    }

    private void buildView() {

        // tvDesc is reused: it first styles the large-order text, then is reassigned to style the
        // payment info text. Neither keeps its own reference.
        TextView tvDesc = findViewById(R.id.TextLargeOrder);
        tvDesc.setTypeface(AppLib.typefaceLiteItalic);

        tvDesc = findViewById(R.id.TextViewPaymentProcessInfo);
        tvDesc.setTypeface(AppLib.typefaceNormal);

        TextView tvFamilyProducts = findViewById(R.id.TextFamilyProducts);
        tvFamilyProducts.setTypeface(AppLib.typefaceNormal);

        tvFamilyProducts.setText(Helper.fromHtml(getString(R.string.t_family_products_desc)));

        TextView tvSubjectProducts = findViewById(R.id.TextSubjectProducts);
        tvSubjectProducts.setTypeface(AppLib.typefaceNormal);

        tvSubjectProducts.setText(Helper.fromHtml(getString(R.string.t_subject_products_desc)));

        button1 = findViewById(R.id.Button1);
        button1.setOnClickListener(this);
        button1.setTypeface(AppLib.typefaceBold);

        button2 = findViewById(R.id.Button2);
        button2.setOnClickListener(this);
        button2.setTypeface(AppLib.typefaceBold);

        button3 = findViewById(R.id.Button3);
        button3.setOnClickListener(this);
        button3.setTypeface(AppLib.typefaceBold);

        buttonNo = findViewById(R.id.ButtonNo);
        buttonNo.setOnClickListener(this);
        buttonNo.setTypeface(AppLib.typefaceNormal);

        // Each spinner receives its own SpinnerAdapter instance. Each adapter is built from the
        // shared custom item layout and a string array resource, so the items shown come straight
        // from that array.
        spinnerFamilyProducts = findViewById(R.id.SpinnerFamilyProducts);
        SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.custom_spinner_item_normal,
                getResources().getStringArray(R.array.listArrayFamilyProducts));
        spinnerFamilyProducts.setAdapter(adapter);

        spinnerSubjectProducts = findViewById(R.id.SpinnerSubjectProducts);
        // The adapter variable is reassigned rather than reused, so the subject spinner holds a
        // separate adapter over its own array and is unaffected by the family spinner's adapter.
        adapter = new SpinnerAdapter(this, R.layout.custom_spinner_item_normal,
                getResources().getStringArray(R.array.listArraySubjectProducts));
        spinnerSubjectProducts.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

}
