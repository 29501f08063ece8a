package id.sch.mulia.kymmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import school.SchoolServer;

/**
 * Starts the school server stand-in on a free port, points the app at it and signs its demo
 * account in. AsyncTasks run their background step at once, so idle() finishes every request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A fresh server for every test, so saved data never carries over.
     */
    protected SchoolServer server;
    protected String email;
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
        // Points the app at this server; set before any activity is built.
        System.setProperty("kymmobile.server.url", server.url());
        // Background steps run inline, so idle() only has the main-thread results left to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        email = server.demoAccount().getString("email");
        FirebaseAuth.getInstance().signInWithGoogleAccount(server.demoAccount().getString("name"), email, null);
    }

    @After
    public void stopServer() {
        server.stop();
        // Signing out keeps the next test from starting with this user.
        FirebaseAuth.getInstance().signOut();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From here on, background steps wait for runHeld(), as on a slow network. */
    protected void holdBackgroundSteps() {
        // Steps are queued in held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held background steps in order, then what they post to the main thread. */
    protected void runHeld() {
        // An index loop, so steps added while it runs are run too; a for-each would throw
        // ConcurrentModificationException.
        for (int i = 0; i < held.size(); i++) {
            held.get(i).run();
        }
        // Cleared before idle(), so tasks the main-thread results start stay held for the next
        // runHeld().
        held.clear();
        idle();
    }

    /** Saves a transfer confirmation for the demo account's phone through the server's own API. */
    protected String saveConfirmation() throws Exception {
        HttpClient client = new HttpClient();
        // The first call hands out a new confirmation code; the second saves it under the demo
        // account's phone.
        String kode = new JSONObject(client.doPostBody(server.url() + "api/android/proses_form_konfirmasi",
                new FormBody.Builder().add("departemen", "SD").add("asal", "").build())).getString("kode_konfirmasi");
        FormBody form = new FormBody.Builder().add("kode_konfirmasi", kode).add("hp", "081234567890")
                .add("nama", "Ani Lestari").build();
        // Returned as text, the same form the account tab passes in the "id_konfirmasi" extra.
        return String.valueOf(new JSONObject(client.doPostBody(server.url()
                + "api/android/simpan_konfirmasi_transfer", form)).getInt("id_konfirmasi"));
    }

    /** MainActivity as the launcher starts it, on the given tab, its requests finished. */
    protected static MainActivity mainOnTab(int tab) {
        // setup() creates, starts and resumes; the first idle() finishes those requests, the
        // second those of the selected tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) activity.findViewById(R.id.tlUserProfileTabs)).getTabAt(tab).select();
        idle();
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of the given type in a depth-first walk, or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        // The root itself counts, and the first match in child order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
