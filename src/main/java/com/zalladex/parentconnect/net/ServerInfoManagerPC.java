/*
 * Fetches the parent's server info on synchronize and reconciles it with the child profiles stored
 * locally. The parsed response drives three steps in order. When profile sync is enabled in
 * preferences, server profiles are merged into the local store. Each local child's connected
 * status is then updated from the server's connected list. Finally, when sync is enabled, local
 * profiles the server lacks or holds an older copy of are uploaded. The dao and appChilds fields
 * are set only in synchronize, so a response must follow that call. Thumbnails travel as Base64
 * and are kept locally as PNG files whose path is stored in the profile.
 */
package com.zalladex.parentconnect.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.ImageHelper;
import com.zalladex.grammarlib.lib.ThreadHelper;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AbstractServerInfoManager;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.ErrorResponse;
import com.zalladex.parentconnect.activity.child.ChildActivity;
import com.zalladex.parentconnect.config.ConstantsPC;
import com.zalladex.parentconnect.config.PrefManagerPC;
import com.zalladex.parentconnect.db.ChildDAO;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.model.ConnectedChild;
import com.zalladex.parentconnect.model.ServerInfoPC;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.commons.lang.RandomStringUtils;

public class ServerInfoManagerPC extends AbstractServerInfoManager {

    /**
     * Created in synchronize and reused by handleNewAppChilds to reload the profiles after
     * handleChilds has changed the database.
     */
    ChildDAO dao;
    /**
     * Snapshot of the local profiles taken in synchronize; handleChilds and handleConnectedChilds
     * work on these same objects, so changes made by one are seen by the next.
     */
    private List<Child> appChilds;
    private PrefManagerPC prefManagerPC = PrefManagerPC.getInstance();

    public ServerInfoManagerPC(Context context) {
        super(context);
    }

    @Override
    public synchronized void synchronize() {
        dao = new ChildDAO();

        appChilds = dao.loadAll();

        ParentRestClient restClient = new ParentRestClient(context);
        restClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response httpResponse) {
                // A failed or empty response skips handleResponse, so listenerOnParentInfo is not
                // notified in that case.
                if (success && response != null) {
                    handleResponse(response);
                }
            }
        });

        restClient.getServerInfoParent();
    }

    /**
     * Process response json and store it locally
     */
    @Override
    protected void handleResponse(String response) {
        Gson gson = new Gson();
        ServerInfoPC serverInfo = gson.fromJson(response, ServerInfoPC.class);
        if (serverInfo != null) {

            // Stays empty when sync is disabled; if the server sends no child list, getChilds may
            // leave it null, and handleNewAppChilds then treats every local child as new.
            List<Child> childProfiles = new ArrayList<>();
            if(prefManagerPC.isPCChildProfileSyncEnabled()) {
                childProfiles = serverInfo.getChilds();
                if (childProfiles != null && childProfiles.size() > 0) {
                    handleChilds(childProfiles);
                }
            }

            List<ConnectedChild> connectedChilds = serverInfo.getConnectedChilds();

            // appChilds is still the list loaded in synchronize, so profiles just inserted by
            // handleChilds are not part of this status check.
            if (appChilds.size() > 0) {
                handleConnectedChilds(connectedChilds);
            }

            // child profiles
            if(prefManagerPC.isPCChildProfileSyncEnabled() && appChilds.size() > 0) {
                handleNewAppChilds(childProfiles);
            }
        }

        if (listenerOnParentInfo != null) {
            listenerOnParentInfo.onReceived();
        }
    }

    /**
     * Matches server and local profiles by parentChildId. A deletion on the server deletes the
     * local copy whatever the dates. Otherwise the server wins only when its dateLastUpdate is
     * strictly greater, e.g. server 200 over local 150; equal dates change nothing. Unknown,
     * undeleted server profiles are inserted.
     */
    private void handleChilds(List<Child> childProfiles) {
        for (Child childProfileOnServer : childProfiles) {
            boolean knownLocaly = false;
            for (Child appChildProfile : appChilds) {
                if (appChildProfile.getParentChildId().equals(childProfileOnServer.getParentChildId())) { // same child profile already present on the app
                    knownLocaly = true;

                    if (childProfileOnServer.isDeleted()) {
                        appChildProfile.setDeleted(true);
                        // Setting the flag before delete keeps the in-memory object marked, so
                        // handleConnectedChilds later leaves it unchanged.
                        appChildProfile.delete();
                    } else if (childProfileOnServer.getDateLastUpdate() > appChildProfile.getDateLastUpdate()) {
                        appChildProfile.setDateLastUpdate(childProfileOnServer.getDateLastUpdate());

                        appChildProfile.setName(childProfileOnServer.getName());

                        // If the image cannot be saved, the local profile keeps its previous
                        // thumbnail path.
                        String imgPath = saveThumbnailFromServer(childProfileOnServer);
                        if (imgPath != null) {
                            appChildProfile.setThumbnail(imgPath);
                        }

                        appChildProfile.persist();
                    }

                    // Only the first local profile with this parentChildId is handled.
                    break;
                }
            }

            if (knownLocaly == false) {
                if (childProfileOnServer.isDeleted() == false) {
                    // save image localy
                    String imgPath = saveThumbnailFromServer(childProfileOnServer);
                    if (imgPath != null) {
                        childProfileOnServer.setThumbnail(imgPath);
                    }

                    // The server object itself is stored; if the image could not be saved, its
                    // thumbnail field still holds the Base64 text from the server.
                    childProfileOnServer.persist();
                }
            }
        }
    }

    /**
     * Check if any connected Chidl was changed i. e. a child was connected or disconnected
     */
    private void handleConnectedChilds(List<ConnectedChild> connectedChilds) {
        for (Child appChild : appChilds) { // loop thru all appChilds
            boolean connected = false;

            // Each local child is compared by parentChildId, and a status change is persisted at
            // once.
            for (ConnectedChild connectedChild : connectedChilds) {
                // check if child is still parent's child
                if (appChild.getParentChildId().equals(connectedChild.getParentChildId())) {
                    // Deleted children are left as they are, and nothing is persisted unless the
                    // status changes.
                    if(appChild.getSyncStatus() != Child.SYNC_STATUS_CONNECTED && appChild.isDeleted() == false) {
                        // mark as connected
                        appChild.setSyncStatus(Child.SYNC_STATUS_CONNECTED);
                        appChild.persist();
                    }

                    connected = true;
                    break;
                }
            }

            if (!connected) {
                // Only a connected child drops to disconnected. Children with any other status
                // keep it.
                if(appChild.getSyncStatus() == Child.SYNC_STATUS_CONNECTED && appChild.isDeleted() == false) {
                    // mark as unconnected
                    appChild.setSyncStatus(Child.SYNC_STATUS_DISCONNECTED);
                    appChild.persist();
                }
            }
        }
    }

    /**
     * Reloads from the database so inserts, updates and deletions from handleChilds are seen. A
     * local profile is sent when the server has no profile with its parentChildId, or has an
     * undeleted one with an older date: local 300 over server 250 is sent, while 250 against 250
     * is not.
     */
    private void handleNewAppChilds(List<Child> childProfiles) {
        appChilds = dao.loadAll();

        List<Child> newOrModifiedAppChilds = new ArrayList<>();
        for(Child appChild : appChilds) {
            boolean newProfile = true;

            if (childProfiles != null && childProfiles.size() > 0) {
                // check if the same child profile alredy present on server
                for (Child childProfileOnServer : childProfiles) {
                    if (appChild.getParentChildId().equals(childProfileOnServer.getParentChildId())) {// if known on server
                        // deleted on server or server version is not older => nothing to send
                        if (childProfileOnServer.isDeleted() || appChild.getDateLastUpdate() <= childProfileOnServer.getDateLastUpdate()) {
                            newProfile = false;
                        }
                        break;
                    }
                }
            }

            // new or modified child profile -> send to the server
            if(newProfile) {
                // load image and convert to base 64
                String imgPath = appChild.getThumbnail();
                if (imgPath != null) {
                    // For "/data/img/a.png", dirPath is "/data/img" and fileName is "/a.png",
                    // keeping the slash because substring starts at it.
                    String fileName = imgPath.substring(imgPath.lastIndexOf("/"));
                    String dirPath = imgPath.substring(0, imgPath.lastIndexOf("/"));

                    Bitmap img = ImageHelper.loadFromInternalStorage(dirPath, fileName);
                    // image too big reduce size
                    if (img.getWidth() > ChildActivity.MAX_PROFILE_PICTURE_SIZE || img.getHeight() > ChildActivity.MAX_PROFILE_PICTURE_SIZE) {
                        // Scaled so that neither side exceeds MAX_PROFILE_PICTURE_SIZE before
                        // encoding.
                        img = ImageHelper.scaleDown(img, ChildActivity.MAX_PROFILE_PICTURE_SIZE, true);
                    }

                    String base64Image = ImageHelper.encodeToBase64(img);

                    // Only the in-memory copy is changed and it is not persisted here, so the
                    // upload carries Base64 while the database keeps the file path.
                    appChild.setThumbnail(base64Image);
                }

                newOrModifiedAppChilds.add(appChild);
            }
        }

        if(newOrModifiedAppChilds.size() > 0) {
            ParentRestClient client = new ParentRestClient(context);
            client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
                @Override
                public void onResponse(boolean success, String response, Response httpResponse) {
                    // Successful uploads are ignored; of the failures, only a parsable
                    // profile-limit error produces a message.
                    if (!success && response != null) {
                        Gson gson = new Gson();
                        ErrorResponse errorResponse = gson.fromJson(response, ErrorResponse.class);

                        // show error message
                        if (context != null && (errorResponse != null && errorResponse.getErrorCode() == AbstractResponse.ERROR_PROFILE_LIMIT)) {
                            final int errMsg = AbstractResponse.handleErrorResponse(errorResponse.getErrorCode());
                            // The toast is posted through ThreadHelper.runOnUiThread, since
                            // Android UI calls belong on the main thread.
                            ThreadHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHandler.showToast(context, AppLib.getContext().getString(errMsg), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
            });

            client.updateChildProfiles(newOrModifiedAppChilds);
        }

    }

    /**
     * Save thumbnail from server and return image path
     */
    private String saveThumbnailFromServer(Child profile) {
        // Returns null when the profile has no thumbnail or the save fails. Otherwise it returns
        // the saved path with a random ten-character name, e.g. dir + "/" + "Ab3dE9fG1h.png", so
        // each save writes a new file.
        String imgName = null;

        if ((profile.getThumbnail() != null && profile.getThumbnail().length() > 0)) {

            // we need to save image first
            imgName = String.format("%s.%s", RandomStringUtils.randomAlphanumeric(10), "png");

            Bitmap img = ImageHelper.decodeBase64(profile.getThumbnail());

            // Save file
            String dirPath = ImageHelper.saveToInternalStorage(AppLib.getContext(), img, ConstantsPC.PRIVATE_IMG_DIR, imgName);

            if(dirPath != null) {
                imgName = dirPath + "/" + imgName;

            } else {
                imgName = null;
            }
        }

        return imgName;
    }
}
