/*
 * Supplies statistics for the parent app by reading stored sync records and per-app statistics
 * through two DAOs. loadStats builds a set of AppStat entries, one per distinct app id in the sync
 * records that EnumApps recognises. The other load methods each query AppStatsDAO with the appId
 * and parentChildId fields given to the two-argument constructor. With the no-argument constructor
 * those fields stay at 0 and null. Stat results come from createStatInstance and are filled in by
 * the DAO.
 */
package com.zalladex.parentconnect.config;

import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.parentconnect.db.AppStatsDAO;
import com.zalladex.parentconnect.db.DataSyncParentDAO;
import com.zalladex.parentconnect.model.AppStat;
import com.zalladex.parentconnect.model.DataSyncPC;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Statistics manager class used by ParentConnect app.
 */
public class AppStatManager extends AbstractStatManager {

    /**
     * Reads the sync records whose app ids tell loadStats which apps have data.
     */
    DataSyncParentDAO dao = new DataSyncParentDAO();
    /**
     * Null until loadStats runs; replaced by a new set on every call, and left empty when the DAO
     * returns no list.
     */
    Set<AppStat> apps;

    String parentChildId;
    int appId;

    AppStatsDAO daoAppStat = new AppStatsDAO();

    public AppStatManager() {
    }

    public AppStatManager(int appId, String parentChildId) {
        this.appId = appId;
        this.parentChildId = parentChildId;
    }

    /**
     * Uses its parentChildId argument, not the field of the same name, so it works on instances
     * built with the no-argument constructor.
     */
    public void loadStats(String parentChildId) {
        apps = new HashSet<>();
        List<DataSyncPC> results = dao.loadAll(parentChildId);

        if (results == null) return;
        else {
            // App ids are collected into a set so each app is loaded once; records with app ids 3,
            // 3 and 5 lead to two lookups, for 3 and 5.
            Set<Integer> resultSet = new HashSet<>();
            for (int i = 0; i < results.size(); i++) {
                resultSet.add(results.get(i).getAppId());
            }

            AppStat appStat;
            EnumApps eApp;
            for (int i : resultSet) {
                appStat = daoAppStat.loadAppStats(i, parentChildId);
                eApp = EnumApps.byOrdinal(i);
                // Ids with no EnumApps entry are skipped, so their statistics are loaded but never
                // added to apps.
                if (eApp != null) {
                    appStat.setEnumApp(eApp);
                    apps.add(appStat);
                }
            }
        }

    }

    public Set<AppStat> getApps() {
        return apps;
    }

    @Override
    public Stat loadQuestionSetStats() {
        Stat stat = createStatInstance();
        stat.setTestStats(daoAppStat.loadQuestionSetsStats(appId, parentChildId, true));

        return stat;
    }

    @Override
    public Stat loadStatsWithTests() {
        Stat stat = createStatInstance();

        daoAppStat.loadGeneralStatsByCategory(appId, parentChildId, stat);

        stat.setTests(daoAppStat.loadTestsAll(appId, parentChildId));

        return stat;
    }

    @Override
    public Stat loadSummary() {
        Stat stat = createStatInstance();
        daoAppStat.loadGeneralStatsByCategory(appId, parentChildId, stat);
        return stat;
    }

    @Override
    public List<StatTest> loadQuestionSetsWithoutUserTests() {
        return daoAppStat.loadQuestionSetsStats(appId, parentChildId, false);
    }

    /**
     * Finds the most recent test and returns the question set statistics for its code. It returns
     * null when there is no last test or that test has no code.
     */
    @Override
    public List<StatTest> loadLastQuestionSet() {
        StatTest last = daoAppStat.loadLast(appId, parentChildId);
        if (last == null || last.getCode() == null) return null;

        return daoAppStat.loadQuestionSetsStats(appId, parentChildId, false, last.getCode());
    }

    @Override
    public List<StatTest> loadLastWeekActivity() {
        return daoAppStat.loadLastWeekStats(appId, parentChildId, true);
    }

    @Override
    public Stat loadStatsForQuestionSet(String questionSetCode) {
        Stat qSetStat = createStatInstance();
        daoAppStat.loadTestsForQuestionSet(qSetStat, questionSetCode, appId, parentChildId);
        return qSetStat;
    }

    @Override
    public List<TestPlan> loadTestPlans() {
        return null;
    }
}
