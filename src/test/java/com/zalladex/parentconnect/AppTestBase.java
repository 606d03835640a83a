/*
 * Gives Robolectric tests of the parent app a clean start. Before each test it clears cached
 * singletons and points AppLib at a fresh database helper. It then writes a one-category
 * descriptor into a temporary directory, starts a stub server on it and aims AppLib.SERVER_URL at
 * that server. The helpers let tests sign in through AccountManager, read the server's parent
 * info, wait on the main looper for async results, tap views and write uploads as per-child files.
 */
package com.zalladex.parentconnect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;
import com.zalladex.parentconnect.config.ContentLoaderPC;
import com.zalladex.parentconnect.db.DBHelperPC;
import com.zalladex.parentconnect.net.DataSyncManagerPC;
import com.zalladex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stub server and fresh app singletons (Robolectric keeps statics
 * between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected File dataDir;
    protected Context context;

    @Before
    public void startAppAndServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears each listed class's static instance field by reflection, so the next getInstance
        // builds a new object. The database helper is closed first so no open connection carries
        // over. Each class must declare a static field named instance, or getDeclaredField throws.
        for (Class<?> c : new Class<?>[]{DBHelperPC.class, LangManager.class, DataSyncManagerPC.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof DBHelperPC) ((DBHelperPC) f.get(null)).close();
            f.set(null, null);
        }
        ContentLoaderPC.invalidate();
        GradeManager.invalidate();
        // Must come after the reset above, so AppLib gets the newly built helper and not the
        // previous test's one.
        AppLib.setDBInstance(DBHelperPC.getInstance());
        dataDir = Files.createTempDirectory("childdata").toFile();
        File descriptor = new File(dataDir, "descriptor.json");
        // A descriptor list with one entry: app 1, category type 2, and category 7 holding
        // question set X.
        Files.write(descriptor.toPath(), "[{\"appId\":1,\"catType\":2,\"items\":[{\"catId\":7,\"name\":\"Server category\",\"items\":[{\"code\":\"X\",\"name\":\"X set\"}]}]}]".getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, dataDir, descriptor, 2);
        // Set after start, so the URL carries the port the started server reports.
        AppLib.SERVER_URL = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's information for the signed-in parent, as JSON. */
    protected String serverInfo() throws Exception {
        // Uses its own OkHttpClient and a blocking execute, so the answer comes back on the
        // calling thread without the app's clients or the main looper.
        okhttp3.Request request = new okhttp3.Request.Builder().url(AppLib.SERVER_URL + "/v1/parent/info")
                .header("Authorization", "Bearer " + AppLib.getCurrentUser().getToken()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled before each check, because the app's REST clients post
            // their callbacks to the main thread, and Robolectric runs those only when the looper
            // is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** A user's tap: the screens ignore taps within a second of the phone's start or the last tap. */
    protected void click(android.view.View view) {
        // Advances the looper clock by two seconds first, so the tap lands outside the one-second
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        view.performClick();
    }

    /** Creates the parent's account on the server through the app's AccountManager. */
    protected void signIn() {
        new AccountManager(context).createAccount(new UserAccountRequest("Pat", "pat@example.com", "google", "g-42", "token"), null);
        // Polls until the account call has returned and a user guid is stored; before sign-in the
        // guid is null.
        waitFor(() -> AppLib.getCurrentUser().getUserGuid() != null);
    }

    /** A test's JSON as the apps upload it: one question per answer, true for a correct one. */
    protected static String testJson(String questionSetCode, long dateStarted, boolean... correct) {
        StringBuilder q = new StringBuilder();
        int errors = 0;
        // For correct = {true, false}, Q1 and Q2 are written, errors ends at 1 and questionCount
        // is 2.
        for (int i = 0; i < correct.length; i++) {
            if (!correct[i]) errors++;
            q.append(i > 0 ? "," : "").append("{\"question\":\"Q").append(i + 1).append(" of ").append(questionSetCode)
                    .append("\",\"answer\":\"a").append(i).append("\",\"correctAnswer\":\"c").append(i)
                    .append("\",\"isCorrect\":").append(correct[i]).append(",\"duration\":4000,\"questionId\":").append(i + 1)
                    .append(",\"questionSetCode\":\"").append(questionSetCode).append("\"}");
        }
        return "{\"testName\":\"" + questionSetCode + "\",\"dateStarted\":" + dateStarted + ",\"duration\":60000,\"errorCount\":"
                + errors + ",\"questionCount\":" + correct.length + ",\"categoryId\":1,\"categoryIdType\":2,\"questions\":[" + q + "]}";
    }

    /** A test as a child's app uploads it: the file the server reads for that child. */
    protected void upload(String parentChildId, String fileName, int appId, String testJson) throws Exception {
        // Files go into a directory named by the child's id, which is created if missing. A file
        // with the same name is overwritten.
        File dir = new File(dataDir, parentChildId);
        dir.mkdirs();
        Files.write(new File(dir, fileName).toPath(),
                ("{\"appId\":" + appId + ",\"test\":" + testJson + "}").getBytes(StandardCharsets.UTF_8));
    }
}
