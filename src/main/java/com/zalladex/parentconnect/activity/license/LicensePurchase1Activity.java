/*
 * Shows the first license purchase screen: an HTML-formatted description and a Next button that
 * opens the second purchase screen through the base activity's animated start. The screen has no
 * other input.
 */
package com.zalladex.parentconnect.activity.license;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.activity.BaseActivityPC;

public class LicensePurchase1Activity extends BaseActivityPC implements View.OnClickListener {

    private Button bNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        setContentView(R.layout.activity_purchase_1);

        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        buildView();

    }

    private void buildView() {
        TextView tvDesc = findViewById(R.id.TextPurchaseFull);
        tvDesc.setTypeface(AppLib.typefaceNormal);

        // The string resource goes through Helper.fromHtml before being set, so the text view
        // receives formatted text rather than the raw string.
        tvDesc.setText(Helper.fromHtml(getString(R.string.t_license_purchase_desc)));

        bNext = findViewById(R.id.ButtonNext);
        bNext.setOnClickListener(this);
        bNext.setTypeface(AppLib.typefaceBold);
    }

    @Override
    public void onClick(View v) {
        // Only the Next button registers this listener, so any other id falls through the switch
        // and does nothing.
        switch (v.getId()) {
            case R.id.ButtonNext:
                startActivityWithAnim(new Intent(this, LicensePurchase2Activity.class));
                break;
        }

    }

}
