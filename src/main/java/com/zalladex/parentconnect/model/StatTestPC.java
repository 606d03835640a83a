package com.zalladex.parentconnect.model;

import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.parentconnect.config.ContentLoaderPC;

/**
 * This class overrides loading of the questions set groups to custom configuration of Subject & Groups
 */
public class StatTestPC extends StatTest {
    //Load the questionSetGroup from PC QS groups
    public void setQuestionSetGroup(int appId, int subjectId, int groupId) {
        this.questionSetGroup = ContentLoaderPC.getQuestionSetGroupById(appId, subjectId, groupId);
    }
}
