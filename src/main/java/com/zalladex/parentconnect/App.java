/*
 * At startup the application runs the base setup first and then sets this app's identity, default
 * language, tracking and sign-in client ids on AppLib's static fields. It hides practicing and
 * installs the app's own database helper as AppLib's database instance.
 */
package com.zalladex.parentconnect;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.parentconnect.db.DBHelperPC;

public class App extends AppLib {


    @Override
    public void onCreate() {
        super.onCreate();

        AppLib.APP_ID = EnumApps.PARENT_CONNECT;
        AppLib.APP_PREDEFINED_LNG = "";
        AppLib.GA_TRACKER_ID = "UA-00000000-0";
        AppLib.GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
        AppLib.HIDE_PRACTICING = true;

        AppLib.setDBInstance(DBHelperPC.getInstance());
    }
}
