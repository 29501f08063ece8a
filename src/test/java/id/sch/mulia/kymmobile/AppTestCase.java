package id.sch.mulia.kymmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import school.SchoolServer;

/**
 * Starts the school server stand-in on a free port, points the app at it and signs its demo
 * account in. AsyncTasks run their background step at once, so idle() finishes every request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected SchoolServer server;
    protected String email;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
        System.setProperty("kymmobile.server.url", server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        email = server.demoAccount().getString("email");
        FirebaseAuth.getInstance().signInWithGoogleAccount(server.demoAccount().getString("name"), email, null);
    }

    @After
    public void stopServer() {
        server.stop();
        FirebaseAuth.getInstance().signOut();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
