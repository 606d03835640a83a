/*
 * Pulls new test data for the parent's children from the server and stores it locally. runTask
 * loads all children and groups the local sync hashes into one request per parent-child id. It
 * sends these with ParentRestClient. The reply is decrypted, each item of data type 1 is unzipped
 * into a UserTest, and the test is saved unless its hash is already recorded. The children field
 * is filled in runTask and read again in the response callback to map ids. After a handled reply,
 * every requested child gets a new last-sync date and the listener runs on the UI thread.
 */
package com.zalladex.parentconnect.net;

import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.lib.GZipHelper;
import com.zalladex.grammarlib.lib.ThreadHelper;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.net.AbstractDataSyncManager;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.msg.AppData;
import com.zalladex.grammarlib.net.msg.AppDataSyncReq;
import com.zalladex.grammarlib.net.msg.AppDataSyncResp;
import com.zalladex.parentconnect.db.ChildDAO;
import com.zalladex.parentconnect.db.DataSyncParentDAO;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.model.DataSyncPC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class DataSyncManagerPC extends AbstractDataSyncManager {
    /**
     * In milliseconds: 5*60*1000 = 300000, passed to startSync as the minimum gap between runs.
     */
    public static final int RUN_REPEAT_MIN_INTERVAL = 5*60*1000;
    private long lastTsLaunched = 0;
    private List<Child> children;
    private OnDataSynchronizedListener onDataSynchronizedListener;
    private Gson gson = new Gson();
    /**
     * Read once, when the singleton is built, so that user's key is used for every later
     * decryption.
     */
    private String secretKey = AppLib.getCurrentUser().getSecretKey();

    public static DataSyncManagerPC instance;

    public static DataSyncManagerPC getInstance() {
        if (instance == null) {
            instance = new DataSyncManagerPC();
        }
        return instance;
    }

    /**
     * onDataReceived runs on the UI thread once for each child in a request whose reply was
     * handled.
     */
    public interface OnDataSynchronizedListener {
        void onDataReceived();
    }

    public void setOnDataSynchronizedListener(OnDataSynchronizedListener onDataSynchronizedListener) {
        this.onDataSynchronizedListener = onDataSynchronizedListener;
    }

    //Run the data syncronization on another thread
    public synchronized void sync4ParentConnect(boolean runNow) {
        //Repeating only if last call was at least 5 min ago
        startSync(1, RUN_REPEAT_MIN_INTERVAL, runNow);
    }

    @Override
    protected synchronized void runTask(int taskType) {
        // Reloaded on every run so the response handler maps ids against the current child list.
        children = new ChildDAO().loadAll();

        //Transform local child-test list to list of data sync requests
        final List<AppDataSyncReq> dataSyncReq = new ArrayList<AppDataSyncReq>();
        List<DataSyncPC> dataSyncLocal = new DataSyncParentDAO().loadAllForDataSyncReq();
        if (dataSyncLocal == null) {
            return;
        }

        boolean parentChildIdListed;
        // Groups rows by id with a linear search: (A,h1), (A,h2), (B,null) become A with [h1,h2]
        // and B with an empty list, so every child is still asked for data.
        for (DataSyncPC appChild : dataSyncLocal) {
            parentChildIdListed = false;

            //Check if child is already listed
            for (AppDataSyncReq parentChild : dataSyncReq) {
                if (parentChild.getParentChildId().equals(appChild.getParentChildGuid())) {
                    //Add test to this child-app
                    parentChild.getDataHashes().add(appChild.getDataHash());
                    parentChildIdListed = true;
                    break;
                }
            }

            if (! parentChildIdListed) {
                //Add new child-app
                List<String> dataHashes = new ArrayList<String>();
                if (appChild.getDataHash() != null) {
                    dataHashes.add(appChild.getDataHash());
                }
                dataSyncReq.add(new AppDataSyncReq(appChild.getParentChildGuid(),
                        1, dataHashes));
            }
        }

        //Request data synchronization
        ParentRestClient restClient = new ParentRestClient(AppLib.getContext());
        restClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean responseOk, String result, Response rawResponse) {
                // A failed call or an empty body leaves the last-sync dates unchanged.
                if (! responseOk || result == null) {
                    return;
                }

                //Save received data; an undecryptable answer saved nothing, so it is no sync
                if (handleResponse(result)) {
                    // Dates are set for every child in the request, including those the reply did
                    // not mention.
                    setDateLastSync(dataSyncReq);
                }
            }
        });
        restClient.getData(dataSyncReq);
    }

    //Handle the response of a Sync call
    private boolean handleResponse(String response) {
        //Decrypt
        String decryptedData;
        try {
            // Only a decryption IOException returns false; a parsed list with no data of type 1
            // still counts as a sync.
            decryptedData = decryptDataWrapper(response);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Parent connect: unable to decrypt new data.", e));
            return false;
        }

        List<AppDataSyncResp> data = gson.fromJson(decryptedData,
                new TypeToken<ArrayList<AppDataSyncResp>>(){}.getType());

        // Items of any data type other than 1 match no case and are ignored.
        for (AppDataSyncResp appData : data) {
            //Test the data type
            switch (appData.getDataType()) {
                case 1:
                    handleDataTests(appData);
                    break;
            }
        }
        return true;
    }

    private void handleDataTests(AppDataSyncResp appDataSyncResp) {
        // Looked up once per reply entry; an unknown parent-child id gives 0.
        int userId = getChildFromParentChildId(appDataSyncResp.getParentChildId());

        for (AppData appData : appDataSyncResp.getData()) {
            String testJson;
            try {
                // An IOException while unzipping skips only this item; a null parse result is
                // logged and skipped too.
                testJson = unzipData(appData.getData());
                UserTest test = gson.fromJson(testJson, UserTest.class);
                if (test == null) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Parent connect: error while processing new data."));
                    continue;
                }

                insertUserTest(test, userId, appDataSyncResp.getParentChildId(), appData.getAppId(), appData.getDataHash());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertUserTest(UserTest test, int userId, String extGUID, int appId, String dataHash) {
        //Check if data sync ID already exists
        DataSyncParentDAO dsCADao = new DataSyncParentDAO();
        // Parent-child id, app id and hash identify an item, so a repeated reply does not store
        // the same test twice.
        boolean dataSyncExists = dsCADao.exists(extGUID, appId, dataHash);
        if (dataSyncExists) {
            return;
        }
        //Overwrite test id
        test.setTestId(0);
        // With its id zeroed just above and the local child id set, the received test is stored as
        // this device's own record for that child.
        test.setUserId(userId);
        test.persistWithQuestions();

        //Persist data sync
        DataSyncPC dsCA = new DataSyncPC(extGUID, appId, dataHash, test.getTestId());
        // Written only after the test is saved, using the test id persistWithQuestions left on it,
        // so the hash marks the item as stored.
        dsCA.persist();
    }

    private String decryptDataWrapper(String dataCrypted) throws IOException {
        // The Base64 text is decoded to bytes, decrypted with the user's key and read as UTF-8
        // JSON.
        byte[] decryptedDataZ = CryptoHelper.decrRi(Base64.decode(dataCrypted, Base64.DEFAULT)
                , secretKey, "1963254892172453");
        return new String(decryptedDataZ, "UTF-8");

    }
    private String unzipData(String dataBase64Z) throws IOException {
        // Each item's data is Base64 text of gzip bytes, which decompress to a UTF-8 JSON string.
        byte[] bytesZ = Base64.decode(dataBase64Z, Base64.DEFAULT);
        //Unzip
        return GZipHelper.decompress(bytesZ, "UTF-8");
    }

    //Get child ID from extID
    private int getChildFromParentChildId(String extGUID) {
        // Searches only the children loaded by the current run.
        for (Child p : children) {
            if (p.getParentChildId().equals(extGUID)) {
                return p.getChildId();
            }
        }
        return 0;
    }

    //Set date of a last sync on DB
    private void setDateLastSync(List<AppDataSyncReq> listLocal) {
        //Update timestamp of last sync
        ChildDAO pDAO = new ChildDAO();
        // One database update per requested child. If a listener is set, it is posted once per
        // child, so three children give three onDataReceived calls.
        for (AppDataSyncReq appDataSync : listLocal) {
            pDAO.setDateLastSync(appDataSync.getParentChildId());

            //Trigger callback of data synchronized
            if (onDataSynchronizedListener != null) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataSynchronizedListener.onDataReceived();
                    }
                });
            }
        }
    }
}
