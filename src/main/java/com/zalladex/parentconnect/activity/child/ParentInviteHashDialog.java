/*
 * A title-less dialog that creates an invite key for one child, passed in its arguments by
 * ChildListActivity. The generate button works in two steps: the first press asks
 * InviteHashManager to create the key and hands it this dialog. The manager then calls
 * showInviteHash or showErrMsg. Once a key is shown, the same button reads OK and only closes the
 * dialog.
 */
package com.zalladex.parentconnect.activity.child;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.config.ConstantsPC;
import com.zalladex.parentconnect.model.Child;
import com.zalladex.parentconnect.model.InviteHashManager;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class ParentInviteHashDialog extends AbstractDialogFragment implements View.OnClickListener{
    private Child child;
    private TextView tKeyValidity;
    private TextView tInviteHash;
    private TextView tLater;
    private Button bGenerate;
    /**
     * False until showInviteHash accepts a key; it switches the generate button from creating a
     * key to closing the dialog.
     */
    private boolean isHashGenerated = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_generate_child_invite_hash, container,
                false);
        // The title feature is removed here, before the view is returned and shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Read before buildView, which uses the child's name.
        child = (Child) getArguments().getSerializable(ConstantsPC.BUNDLE_CHILD_OBJ);

        buildView(v);
        return v;
    }

    /**
     * Builds the view.
     */
    private void buildView(View v) {
        TextView tMessage = v.findViewById(R.id.TextMessage);
        tMessage.setTypeface(AppLib.typefaceNormal);

        TextView tChildName = v.findViewById(R.id.TextChildName);
        tChildName.setTypeface(AppLib.typefaceBold);
        tChildName.setText(child.getName());

        tKeyValidity  = v.findViewById(R.id.TextKeyValidity);
        tKeyValidity.setTypeface(AppLib.typefaceBold);

        tInviteHash = v.findViewById(R.id.TextInviteHash);

        // The "later" link closes the dialog without creating a key; it is hidden once a key
        // appears.
        tLater  = v.findViewById(R.id.TextCancel);
        tLater.setTypeface(AppLib.typefaceNormal);
        tLater.setOnClickListener(this);
        bGenerate  = v.findViewById(R.id.ButtonGenerate);
        bGenerate.setTypeface(AppLib.typefaceBold);
        bGenerate.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.TextCancel) {
            dismiss();
        } else if (id == R.id.ButtonGenerate) {
            if (isHashGenerated) {
                dismiss();
            } else {
                // No UI changes here; the manager reports back through showInviteHash or
                // showErrMsg.
                new InviteHashManager(this, child).generate();
            }
        }

    }

    public void showErrMsg(int msgRes) {
        Context context = getContext();
        // Returns without a message if the fragment is detached or its activity is finishing,
        // since getString needs an attached fragment.
        if (context == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ToastHandler.showToast(context, getString(msgRes), Toast.LENGTH_SHORT);
    }

    public void showInviteHash(String hash) {
        // A null key leaves the dialog unchanged, so the user can press generate again.
        if (hash != null) {
            tInviteHash.setText(hash);

            // The first line gives the key's validity in minutes. The second line adds the child's
            // name.
            String s = String.format(getString(R.string.t_key_valid_for), InviteHashManager.INVITE_HASH_VALIDITY_MIN) + "\n" +String.format(getString(R.string.t_enter_ivnite_key_to), child.getName());
            tKeyValidity.setText(s);
            tLater.setVisibility(View.GONE);
            bGenerate.setText(R.string.b_ok);
            // Set last, after the views are updated, so the next press closes the dialog.
            isHashGenerated = true;
        }
    }
}
