/*
 * Exercises MainActivity's Account and Notification tabs against AppTestCase's server: listing
 * rows and opening their detail, swiping rows away until the empty state shows, resuming while a
 * fetch is held, the announcement list, and the empty state for an account without a phone number.
 * Row helpers look views up through the RecyclerView's view holders, so only laid-out rows can be
 * found.
 */
package id.sch.mulia.kymmobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import id.sch.mulia.kymmobile.AppTestCase;
import id.sch.mulia.kymmobile.MainActivity;
import id.sch.mulia.kymmobile.R;
import id.sch.mulia.kymmobile.konfirmasi.KonfirmasiDetailActivity;
import id.sch.mulia.kymmobile.psb.BiodatapsbActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountAndNotificationTabsTest extends AppTestCase {

    @Test
    public void accountTabListsConfirmationsAndAdmissionsAndOpensTheirDetail() throws Exception {
        // Saved before launch so the Account tab's fetch includes it; the returned id is checked
        // against the row's number and the detail intent's extra.
        String id = saveConfirmation();
        MainActivity activity = mainOnTab(2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        // Two rows the demo account already has on the server plus the saved confirmation, which
        // comes first.
        assertEquals(3, list.getAdapter().getItemCount());

        View confirmation = row(list, 0);
        assertEquals("KONFIRMASI TRANSFER", text(confirmation, R.id.tvAccountType));
        assertEquals("Ani Lestari", text(confirmation, R.id.tvAccountName));
        // The confirmation number is shown as "KNF-" followed by its id.
        assertEquals("KNF-" + id, text(confirmation, R.id.tvAccountNumber));
        confirmation.findViewById(R.id.btnDetail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(KonfirmasiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id_konfirmasi"));

        View admission = row(list, 1);
        assertEquals("PSB", text(admission, R.id.tvAccountType));
        assertEquals("PSB-2027-001", text(admission, R.id.tvAccountNumber));
        admission.findViewById(R.id.llbtn).performClick();
        // The first tap on the admission row starts nothing; only the second opens
        // BiodatapsbActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        admission.findViewById(R.id.llbtn).performClick();
        Intent biodata = shadowOf(activity).getNextStartedActivity();
        assertEquals(BiodatapsbActivity.class.getName(), biodata.getComponent().getClassName());
        // The admission number travels as the "nodaftar" extra.
        assertEquals("PSB-2027-001", biodata.getStringExtra("nodaftar"));
    }

    @Test
    public void swipingARowLeftShowsHapusWhichDeletesItUntilTheEmptyStateShows() {
        MainActivity activity = mainOnTab(2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        int rows = list.getAdapter().getItemCount();
        assertTrue(rows > 1);
        // The first row's Hapus button is kept; once every row is gone, it is clicked to show that
        // a button left over from a deleted row removes nothing more.
        View hapus = row(list, 0).findViewById(R.id.btnHapus);
        for (int left = rows; left > 0; left--) {
            View row = row(list, 0);
            // A drag from x=150 to x=50 moves 100 px left and reveals Hapus; the tap that follows,
            // 2 px inside the right edge, lands on it.
            touch(row, MotionEvent.ACTION_DOWN, 150);
            touch(row, MotionEvent.ACTION_MOVE, 100);
            touch(row, MotionEvent.ACTION_UP, 50);
            touch(row, MotionEvent.ACTION_DOWN, row.getWidth() - 2);
            touch(row, MotionEvent.ACTION_UP, row.getWidth() - 2);
            idle();
            // Each pass removes exactly one row.
            assertEquals(left - 1, list.getAdapter().getItemCount());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nsNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llData).getVisibility());
        hapus.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void resumingWhileTheFetchRunsListsEachAccountOnce() {
        // From here on, background steps wait, so the resume below happens while the Account tab's
        // fetch is still pending.
        holdBackgroundSteps();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tlUserProfileTabs)).getTabAt(2).select();
        idle();
        // If resuming starts another fetch, both held fetches run in runHeld; a count of 2 shows
        // each account is still listed once.
        main.pause().resume();
        runHeld();
        assertEquals(2, ((RecyclerView) main.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void notificationTabShowsTheAnnouncementsOfTheKeptNumber() {
        MainActivity activity = mainOnTab(3);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvNotif);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        // The demo account's kept number has exactly one announcement on the server.
        assertEquals(1, list.getAdapter().getItemCount());

        View notif = row(list, 0);
        assertEquals("Jadwal Tes Masuk", text(notif, R.id.tvJudul));
        assertEquals("2026-12-01", text(notif, R.id.tvTanggal));
        // The HTML is read from the last loadDataWithBaseURL call the WebView recorded.
        String html = shadowOf((WebView) notif.findViewById(R.id.webViewNotif)).getLastLoadDataWithBaseURL().data;
        // The highlighted date markup must reach the WebView unchanged.
        assertTrue(html.contains("<b style=\"color:#c0392b\">15 Januari 2027</b>"));
    }

    @Test
    public void withoutANumberBothTabsShowTheEmptyState() {
        // Signing in this account replaces the demo account; the server has no phone number for
        // it.
        FirebaseAuth.getInstance().signInWithGoogleAccount("Sari", "sari@example.com", null);
        for (int tab : new int[] {2, 3}) {
            // Each tab is checked on a fresh MainActivity.
            MainActivity activity = mainOnTab(tab);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.nsNoData).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.llData).getVisibility());
        }
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a position with no bound view holder, so callers pass only positions
        // already laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A touch on the row at x, halfway down it. */
    private static void touch(View row, int action, float x) {
        // Down time, event time and meta state are 0; y is the row's vertical middle.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.getHeight() / 2f, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
