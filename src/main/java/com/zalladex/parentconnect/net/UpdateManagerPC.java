/*
 * Applies a downloaded content update. The Base64 payload is decoded and gunzipped into JSON. That
 * JSON must parse as a MasterDescriptor array before it is written to a private file. Then the
 * stored update version is advanced and ContentLoaderPC.invalidate() is called so the new
 * descriptors are used.
 */
package com.zalladex.parentconnect.net;

import android.content.Context;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zalladex.grammarlib.lib.GZipHelper;
import com.zalladex.grammarlib.model.MasterDescriptor;
import com.zalladex.grammarlib.net.Update;
import com.zalladex.grammarlib.net.UpdateManager;
import com.zalladex.parentconnect.config.ConstantsPC;
import com.zalladex.parentconnect.config.ContentLoaderPC;

import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateManagerPC extends UpdateManager {

	public UpdateManagerPC(Context context) {
		super(context);
	}

	/**
	 * This method handles update archive
	 */
	@Override
	protected void processUpdate(Update update) {
		byte[] buffer = Base64.decode(update.getData(), Base64.DEFAULT);

        try {
            String descriptionJSON = GZipHelper.decompress(buffer, "UTF-8");

            MasterDescriptor[] mds = new Gson().fromJson(descriptionJSON, MasterDescriptor[].class);

            // A null parse, as Gson gives for empty input, leaves the old file and version
            // untouched.
            if (mds != null) {

                try (FileOutputStream fos = context.openFileOutput(ConstantsPC.MASTER_DESCRIPTOR_FILENAME, Context.MODE_PRIVATE)) { // save descriptions
                    fos.write(descriptionJSON.getBytes());
                    fos.flush();
                }

                // Reached only after the file was written; an IOException skips this and is
                // reported to Crashlytics.
                prefManager.setUpdateVersion(update.getVersion());
                ContentLoaderPC.invalidate();
            }

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error while processing update file.", e));
        }
	}

}
