/*
 * Drives MainActivity against AppTestCase's server with its demo account signed in. It checks the
 * header and the four tab titles, that the messaging token reaches the server, and that logout
 * asks first, then signs out, empties preferences and finishes. It also checks that the Menu tab
 * and the Account tab's add button both lead to TujuanDaftarActivity. Each test begins with
 * mainOnTab, which runs pending requests with idle() before any view is read.
 */
package id.sch.mulia.kymmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import id.sch.mulia.kymmobile.konfirmasi.TujuanDaftarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheAccountAndTabsAndSendsTheToken() {
        MainActivity activity = mainOnTab(0);

        assertEquals("Budi Santoso", text(activity, R.id.vUserName));
        assertEquals(email, text(activity, R.id.vUserEmail));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tlUserProfileTabs);
        String[] names = {"Home", "Menu", "Account", "Notification"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        // Compares the device token with what the server stored for the signed-in email, which
        // shows start-up sent it.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.token(email));
    }

    @Test
    public void logoutAsksThenSignsOutClearsTheSessionAndFinishes() {
        MainActivity activity = mainOnTab(0);
        // Start-up keeps the number under "nomorHP", so the later empty-preferences check shows
        // logout removed it.
        assertEquals("081234567890", PreferenceManager.getDefaultSharedPreferences(activity).getString("nomorHP", ""));

        activity.findViewById(R.id.btnLogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keluar dari aplikasi ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the work posted by the confirm click finish before the checks.
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // getAll() being empty means every key was removed, not only nomorHP.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuTabOpensTheTransferConfirmation() {
        MainActivity activity = mainOnTab(1);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(1, menu.getAdapter().getItemCount());
        View row = menu.getChildAt(0);
        assertEquals("Konfirmasi Transfer", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());

        row.findViewById(R.id.llMenu).performClick();
        // getNextStartedActivity returns the recorded intent without starting the activity, so
        // only its target class is compared.
        assertEquals(TujuanDaftarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addButtonShowsOnlyOnTheAccountTabAndLeadsToTheTransferConfirmation() {
        MainActivity activity = mainOnTab(2);
        View add = activity.findViewById(R.id.fab_add);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is used to build AccountAddActivity by hand, because the click only
        // records it.
        AccountAddActivity menu = Robolectric.buildActivity(AccountAddActivity.class, intent).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.menuAdd);
        // populateItems makes the ListView create its rows, so getChildAt(0) has a view to read.
        shadowOf(list).populateItems();
        assertEquals("Konfirmasi Transfer", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(TujuanDaftarActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        ((TabLayout) activity.findViewById(R.id.tlUserProfileTabs)).getTabAt(3).select();
        // idle() runs the tab switch's posted work; after it, the button must be hidden on the
        // Notification tab.
        idle();
        assertEquals(View.GONE, add.getVisibility());
    }
}
