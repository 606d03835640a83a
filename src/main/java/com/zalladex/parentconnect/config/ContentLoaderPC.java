/*
 * Loads the master descriptor list and caches it in a static field; each descriptor holds an app's
 * categories and their question sets. The first call reads the stored descriptor file with Gson.
 * It falls back to the bundled tests/mdescriptor.json asset when that file is absent or its first
 * category has no question sets. The cache stays until invalidate() clears it, and the next call
 * reloads it. The lookup methods scan the cached list in order and return the first match or null.
 */
package com.zalladex.parentconnect.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.FileHelper;
import com.zalladex.grammarlib.lib.JSONResourceReader;
import com.zalladex.grammarlib.model.MasterDescriptor;
import com.zalladex.grammarlib.model.MasterDescriptorCategory;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.TestClass;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentLoaderPC {

    /**
     * Cached descriptor list; null means not yet loaded.
     */
    private static List<MasterDescriptor> listMasterDescriptor;

    public static List<MasterDescriptor> getMasterDescriptor() {
        if (listMasterDescriptor == null) {
            try {
                String jsonString = FileHelper.readToString(ConstantsPC.MASTER_DESCRIPTOR_FILENAME);
                Gson gson = new Gson();
                listMasterDescriptor = gson.fromJson(jsonString, new TypeToken<ArrayList<MasterDescriptor>>() {
                }.getType());
                // Only the first descriptor's first category is checked: if it has a null item
                // list, the stored file is taken to lack question sets and the bundled asset is
                // loaded instead.
                if (listMasterDescriptor != null && listMasterDescriptor.size() > 0
                        && listMasterDescriptor.get(0).getItems().size() > 0
                        && listMasterDescriptor.get(0).getItems().get(0).getItems() == null) {
                    loadMDescriptorFromAssets();
                }
            } catch (FileNotFoundException e) {
                loadMDescriptorFromAssets(); // no stored descriptor file yet
            } catch (IOException e) {
                e.printStackTrace();
                // Returns an empty list, so lookups find nothing, and leaves the cache empty, so the
                // next call tries the file again.
                return new ArrayList<>();
            }
        }
        // Once loaded, the same list instance is returned on every call until invalidate().
        return listMasterDescriptor;
    }

    private static void loadMDescriptorFromAssets() {
        try {
            JSONResourceReader jsonResource = new JSONResourceReader(AppLib.getContext().getResources(), "tests/mdescriptor.json", AppLib.getContext());
            // Arrays.asList gives a fixed-size list backed by the parsed array. On IOException the
            // field keeps whatever it held before, such as a list parsed from the stored file.
            listMasterDescriptor = Arrays.asList(jsonResource.constructUsingGson(MasterDescriptor[].class));
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Clears the cache so the next getMasterDescriptor call reads the descriptor file again.
     */
    public static void invalidate() {
        listMasterDescriptor = null;
    }

    /**
     * Matches a descriptor on both appId and catType, then a category on catId. Only the
     * category's name and description are copied into a new QuestionSetGroup.
     */
    public static QuestionSetGroup getQuestionSetGroupById(int appId, int catId, int catType) {
        for (MasterDescriptor res : ContentLoaderPC.getMasterDescriptor()) {
            if (res.getAppId() == appId && res.getCatType() == catType) {
                for (MasterDescriptorCategory cat : res.getItems()) {
                    if (cat.getCatId() == catId) {
                        QuestionSetGroup result;
                        // category type 1 is a test class
                        if (catType == 1)
                            result = new TestClass();
                        else result = new QuestionSetCategory();
                        result.setName(cat.getName());
                        result.setDescription(cat.getDescription());
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches every category of every descriptor with the given appId, skipping categories with a
     * null item list. It returns the first question set whose code equals the argument.
     */
    public static QuestionSet getQuestionSetFromCode(int appId, String code) {
        for (MasterDescriptor res : ContentLoaderPC.getMasterDescriptor()) {
            if (res.getAppId() == appId) {
                for (MasterDescriptorCategory cat : res.getItems()) {
                    List<QuestionSet> questionSetsList = cat.getItems();
                    if (questionSetsList != null) {
                        for (QuestionSet qs : questionSetsList) {
                            if (qs.getCode().equals(code)) return qs;
                        }
                    }
                }
            }
        }
        return null;
    }
}
