/*
 * Edits or creates a child profile with a name and an optional picture taken with the camera or
 * picked from the gallery. When a Child arrives in the intent extras, the form is prefilled and
 * the delete button is shown; otherwise saving creates a new Child. A picture result lands in
 * onActivityResult and is held in bitmapThumbnail until save writes it as a PNG to private
 * storage. Saving persists the Child locally, starts a server synchronization and returns the
 * Child to the caller. Deleting asks the server first and removes the local record only after the
 * server succeeds.
 */
package com.zalladex.parentconnect.activity.child;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.ImageHelper;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AbstractServerInfoManager;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.activity.BaseActivityPC;
import com.zalladex.parentconnect.config.ConstantsPC;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.net.ParentRestClient;
import com.zalladex.parentconnect.net.ServerInfoManagerPC;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;

import okhttp3.Response;

import org.apache.commons.lang.RandomStringUtils;

public class ChildActivity extends BaseActivityPC implements View.OnClickListener {

    /**
     * Limit passed to ImageHelper for both camera and gallery pictures, so both sources are
     * reduced with the same value.
     */
    public static final int MAX_PROFILE_PICTURE_SIZE = 256;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
     * shot from a gallery pick.
     */
    private static final int RETURN_CODE_CAMERA = 1;
    private static final int RETURN_CODE_GALLERY = 2;

    private EditText childName;
    private RelativeLayout rlContCamera;
    private RelativeLayout rlContGallery;
    private ImageView iProfile;
    private Button bDelete;
    private Child child;
    /**
     * Picture chosen in this session; it stays null until a camera or gallery result succeeds, and
     * save writes a new file only when it is set.
     */
    private Bitmap bitmapThumbnail;

    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime, which keeps counting
     * through sleep and ignores wall-clock changes.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_child);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves child null, which is the create mode that save checks for.
            child = (Child) extras.getSerializable(ConstantsPC.BUNDLE_CHILD_OBJ);
        }
        // buildView must follow setContentView, since every findViewById in it looks in this
        // layout.
        buildView();
        if (child != null) {
            setChildData();
            // The delete button is made visible only for an existing Child, because deleteChild
            // needs its parent-child id.
            bDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case RETURN_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Without EXTRA_OUTPUT the camera app returns a small preview bitmap in the
                    // "data" extra, which is scaled with the 256 limit before it is shown.
                    Bitmap dataBitmap = (Bitmap) data.getExtras().get("data");
                    if (dataBitmap != null) {
                        bitmapThumbnail = ImageHelper.scaleDown(dataBitmap, MAX_PROFILE_PICTURE_SIZE, true);
                    } else {
                        ToastHandler.showToast(this, getString(R.string.msg_image_error), Toast.LENGTH_SHORT);
                        // Returning keeps any earlier bitmapThumbnail, so a failed shot does not
                        // clear a picture already chosen.
                        return;
                    }
                    iProfile.setImageBitmap(bitmapThumbnail);
                }
                break;

            case RETURN_CODE_GALLERY:
                if (resultCode == RESULT_OK){
                    Uri selectedImage = data.getData();
                    if (selectedImage == null) {
                        ToastHandler.showToast(this, getString(R.string.msg_image_error), Toast.LENGTH_SHORT);
                        return;
                    }
                    try {
                        // The helper gets the activity as context to read the URI, plus the same
                        // 256 limit; an IOException leaves bitmapThumbnail as it was and shows the
                        // error toast.
                        bitmapThumbnail = ImageHelper.getCorrectlyOrientedImage(this, selectedImage, MAX_PROFILE_PICTURE_SIZE);
                        iProfile.setImageBitmap(bitmapThumbnail);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastHandler.showToast(this, getString(R.string.msg_image_error), Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    private void buildView(){
        childName = findViewById(R.id.EditTextChildName);
        childName.setTypeface(AppLib.typefaceNormal);
        TextView textPicture = findViewById(R.id.TextChildPicture);
        textPicture.setTypeface(AppLib.typefaceLite);
        TextView textCamera = findViewById(R.id.TextUseCamera);
        textCamera.setTypeface(AppLib.typefaceLite);
        TextView textGallery = findViewById(R.id.TextUseGallery);
        textGallery.setTypeface(AppLib.typefaceLite);
        rlContCamera = findViewById(R.id.ContCamera);
        rlContCamera.setOnClickListener(this);
        ImageView iCamera = findViewById(R.id.ImgCamera);
        // Camera and gallery icons are tinted with button2_color; SRC_ATOP paints the colour only
        // over the icon's opaque pixels.
        iCamera.setColorFilter(Helper.getColor(AppLib.getContext(),R.color.button2_color), PorterDuff.Mode.SRC_ATOP);
        ImageView iGallery = findViewById(R.id.ImgGallery);
        iGallery.setColorFilter(Helper.getColor(AppLib.getContext(), R.color.button2_color), PorterDuff.Mode.SRC_ATOP);
        rlContGallery = findViewById(R.id.ContGallery);
        rlContGallery.setOnClickListener(this);
        iProfile = findViewById(R.id.ImgProfile);
        Button bCancel = findViewById(R.id.ButtonCancel);
        bCancel.setOnClickListener(this);
        bCancel.setTypeface(AppLib.typefaceBold);
        Button bOk = findViewById(R.id.ButtonOK);
        bOk.setOnClickListener(this);
        bOk.setTypeface(AppLib.typefaceBold);
        bDelete = findViewById(R.id.ButtonDelete);
        bDelete.setOnClickListener(this);
        bDelete.setTypeface(AppLib.typefaceBold);
    }

    @Override
    public void onClick(View view){
    	// avoid double click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int viewId = view.getId();
        if (viewId ==  R.id.ContCamera) {
            openCamera();
        } else if (viewId ==  R.id.ContGallery) {
            openGallery();
        } else if (viewId ==  R.id.ButtonOK) {
            save();
        } else if (viewId ==  R.id.ButtonCancel) {
            finishWithAnim();
        } else if (viewId ==  R.id.ButtonDelete) {
            openDeleteDialog();
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, RETURN_CODE_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RETURN_CODE_GALLERY);
    }

    private void save() {
        // A name must keep at least one character after trimming, so "   " is rejected with the
        // length toast and nothing is saved.
        if (childName.getText() != null && childName.getText().toString().trim().length() >= 1) {
            if (child == null) {
                child = new Child(true);
            }
            if (bitmapThumbnail != null) {
                // Ten random letters and digits plus .png, such as k3Z9aQ1bX7.png, give each saved
                // picture its own file name.
                String fname = String.format("%s.%s", RandomStringUtils.randomAlphanumeric(10), "png");
                // If the helper returns null, the thumbnail is set to null. For an edited Child
                // this drops the earlier picture.
                String path = ImageHelper.saveToInternalStorage(getApplicationContext(), bitmapThumbnail, ConstantsPC.PRIVATE_IMG_DIR, fname);
                // set path in database as imagedirectory+imageFileName
                child.setThumbnail(path != null ? path + "/" + fname : null);
            }
            // The stored name is trimmed and upper-cased, so " Anna " is saved as "ANNA".
            String name = childName.getText().toString().trim().toUpperCase();
            // The last-update time is kept in whole seconds: 12345 ms becomes 12.
            child.setDateLastUpdate(System.currentTimeMillis() / 1000);
            child.setName(name);
            // persist runs before synchronize. Both listener callbacks are empty, so the screen
            // closes without waiting for the sync result.
            child.persist();
            ServerInfoManagerPC sim = new ServerInfoManagerPC(AppLib.getContext());
            sim.setOnServerInfoReceivedListener(new AbstractServerInfoManager.OnServerInfoReceivedListener() {
                @Override
                public void onError() {

                }

                @Override
                public void onReceived() {

                }
            });
            sim.synchronize();
            Intent resultIntent = new Intent();
            // The caller receives the saved Child under the same extra key that onCreate reads.
            resultIntent.putExtra(ConstantsPC.BUNDLE_CHILD_OBJ, child);
            setResult(RESULT_OK, resultIntent);
            finishWithAnim();
        } else {
            ToastHandler.showToast(this, getString(R.string.msg_name_length_err), Toast.LENGTH_SHORT);
        }
    }

    private void setChildData() {
        // Only the name and the stored picture are shown here; bitmapThumbnail stays null, so
        // saving without a new picture keeps the stored path.
        childName.setText(child.getName());
        if (child.getThumbnail()!= null) {
            setThumbnail(iProfile, child.getThumbnail());
        }
    }

    public static void setThumbnail(ImageView iProfile, String thumbnail) {
        // Splits a stored value at its last slash: "dir/abc.png" yields path "dir" and fname
        // "/abc.png", so the file name keeps its leading slash. ChildAppActivity also uses this
        // method for its header picture.
        int dividerPos = thumbnail.lastIndexOf("/");
        String fname = thumbnail.substring(dividerPos);
        String path = thumbnail.substring(0, thumbnail.lastIndexOf("/"));
        Bitmap picture = ImageHelper.loadFromInternalStorage(path, fname);
        iProfile.setImageBitmap(picture);
    }

    private void openDeleteDialog() {
        // create dialog
        AlertDialog.Builder alertDialog = Helper.getAlertDialogBuider(this);
        alertDialog.setMessage(getString(R.string.dialog_delete_record));
        // set delete button and listener
        alertDialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteChild(dialog);
            }
        });
        // Set the Cancel Button
        alertDialog.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * The local record is removed and the screen closed only once the server has confirmed the
     * deletion.
     */
    private void deleteChild(final DialogInterface dialog) {
        // delete child on the server
        ParentRestClient parc = new ParentRestClient(this);
        parc.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response rawResponse) {
                dialog.dismiss();
                if (!success) {
                    // The child stays here as on the server, so the user can try again.
                    ToastHandler.showToast(ChildActivity.this, getString(R.string.msg_general_error), Toast.LENGTH_SHORT);
                    return;
                }
                // delete child in appDB
                child.delete();
                finishWithAnim();
            }
        });
        // The request is keyed by the child's parent-child id; the local delete in onResponse runs
        // only after this call's response.
        parc.deleteChild(child.getParentChildId());
    }

}
