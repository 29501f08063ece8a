/*
 * Checks the Home tab's phone-number block. The demo account shows its stored number and keeps it
 * in preferences. An account without a number sees Lengkapi, whose dialog saves a number to the
 * server and switches to the number view. An empty entry saves nothing. The edit button replaces
 * the number on the server, on screen and in preferences. The save helper drives whichever dialog
 * the last click opened.
 */
package id.sch.mulia.kymmobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import id.sch.mulia.kymmobile.AppTestCase;
import id.sch.mulia.kymmobile.MainActivity;
import id.sch.mulia.kymmobile.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FragmentHomeTest extends AppTestCase {
    /**
     * An account the server holds no phone number for.
     */
    private static final String NEW_USER = "sari@example.com";

    @Test
    public void phoneCheckShowsAndKeepsTheNumber() {
        MainActivity activity = mainOnTab(0);

        // tv2 is shown when a number exists; accounts without one see tv1 instead.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv2).getVisibility());
        assertEquals("081234567890", text(activity, R.id.tvHP));
        assertEquals(View.GONE, activity.findViewById(R.id.btnLengkapi).getVisibility());
        // The number checked on the server is also kept locally under "nomorHP".
        assertEquals("081234567890", PreferenceManager.getDefaultSharedPreferences(activity).getString("nomorHP", ""));
    }

    @Test
    public void withoutANumberLengkapiAddsOne() {
        FirebaseAuth.getInstance().signInWithGoogleAccount("Sari", NEW_USER, null);
        MainActivity activity = mainOnTab(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvHP).getVisibility());

        activity.findViewById(R.id.btnLengkapi).performClick();
        save("Input Nomor HP", "0811111111");

        // server.phone reads what the server stored, showing the save request was sent.
        assertEquals("0811111111", server.phone(NEW_USER));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvHP).getVisibility());
        assertEquals("0811111111", text(activity, R.id.tvHP));
        assertEquals(View.GONE, activity.findViewById(R.id.btnLengkapi).getVisibility());
    }

    @Test
    public void anEmptyNumberIsRefusedAndLengkapiStays() {
        FirebaseAuth.getInstance().signInWithGoogleAccount("Sari", NEW_USER, null);
        MainActivity activity = mainOnTab(0);

        activity.findViewById(R.id.btnLengkapi).performClick();
        save("Input Nomor HP", "");

        // null means nothing was stored for that email.
        assertNull(server.phone(NEW_USER));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLengkapi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv1).getVisibility());
    }

    @Test
    public void editButtonChangesTheNumber() {
        MainActivity activity = mainOnTab(0);

        activity.findViewById(R.id.btnEditNoHP).performClick();
        save("Input Nomor HP Baru", "0822222222");

        assertEquals("0822222222", server.phone(email));
        assertEquals("0822222222", text(activity, R.id.tvHP));
        // The edit updates the kept preference as well as the view and the server.
        assertEquals("0822222222", PreferenceManager.getDefaultSharedPreferences(activity).getString("nomorHP", ""));
    }

    /** Types the number into the open dialog, checking its title, and taps "Simpan". */
    private static void save(String title, String number) {
        // The latest dialog is the one opened by the click just before.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog's EditText is found by walking its view tree, not by id.
        first(dialog.getWindow().getDecorView(), EditText.class).setText(number);
        assertEquals("Simpan", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() finishes the save request and the view changes it posts.
        idle();
    }
}
