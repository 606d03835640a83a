/*
 * Provides the three intro pages shown when there are no children. The base adapter gets the
 * layout list and calls buildPage for each position, and the position picks which page setup runs.
 * The last page holds the cloud profile-sync checkbox, which writes the preference and, when
 * checked, asks the hosting ChildListActivity to start a profile sync.
 */
package com.zalladex.parentconnect.activity.child;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.common.AbstractPagerAdapter;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.parentconnect.R;

public class FRWPagerAdapterPC extends AbstractPagerAdapter {
    /**
     * Order matters: the index of each layout is the position that buildPage handles.
     */
    static int[] pages = new int[]{
            R.layout.frw_pg1,
            R.layout.frw_pg2,
            R.layout.frw_pg3,
    };

    public FRWPagerAdapterPC(Context context) {
        super(context, pages);
    }

    @Override
    protected void buildPage(ViewGroup container, int position) {
        // Positions outside 0 to 2 set up nothing.
        switch (position) {
            case 0:
                buildPage1(container);
                break;
            case 1:
                buildPage2(container);
                break;
            case 2:
                buildPage3(container);
                break;
        }
    }
    //// BUILD PAGES
    private void buildPage1(ViewGroup container) {
        TextView tTitle = container.findViewById(R.id.TextTitle);
        tTitle.setTypeface(AppLib.typefaceBold);

        TextView tTitleBottom = container.findViewById(R.id.TextTitleBottom);
        tTitleBottom.setTypeface(AppLib.typefaceNormal);
    }

    private void buildPage2(ViewGroup container) {
        TextView tTitle = container.findViewById(R.id.TextTitle);
        tTitle.setTypeface(AppLib.typefaceBold);

        TextView tDescription = container.findViewById(R.id.TextDescription);
        tDescription.setTypeface(AppLib.typefaceNormal);
        // The description is an HTML-formatted string resource, converted before it is displayed.
        tDescription.setText(Helper.fromHtml(mContext.getString(R.string.t_parent_connect_parent4)));
    }

    private void buildPage3(ViewGroup container) {
        ////title
        TextView tTitle = container.findViewById(R.id.TextTitle);
        tTitle.setTypeface(AppLib.typefaceBold);

        TextView tDescription = container.findViewById(R.id.TextDescription);
        tDescription.setTypeface(AppLib.typefaceNormal);

        ImageView img = container.findViewById(R.id.ImgSync);
        img.setColorFilter(Helper.getColor(AppLib.getContext(),R.color.text_highlight), PorterDuff.Mode.SRC_ATOP);
        ///CHECKBOX CLOUD SYNC
        final boolean cloudSyncEnabled = PrefManager.getInstance().isPCChildProfileSyncEnabled();
        CheckBox chckCloudSync = container.findViewById(R.id.ChckCloudSync);
        chckCloudSync.setTypeface(AppLib.typefaceBold);
        chckCloudSync.setChecked(cloudSyncEnabled);
        chckCloudSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written both when checking and unchecking; only checking
                // starts a sync.
                PrefManager.getInstance().setPCChildProfileEnabled(isChecked);
                // The context is cast to ChildListActivity, so this adapter relies on being built
                // by that activity, as ChildListActivity.buildViewPager does.
                if (isChecked && mContext != null) {
                    ((ChildListActivity)mContext).startProfileSync();
                }
            }
        });

    }

}
