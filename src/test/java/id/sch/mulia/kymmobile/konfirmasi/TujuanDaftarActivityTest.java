/*
 * Robolectric tests of TujuanDaftarActivity, where a target school and an origin are chosen before
 * Next is tapped. The static helper next drives that screen and returns the intent it started, and
 * the other confirmation tests build their screens from that intent. Depending on the choice, Next
 * opens PilihsiswaActivity or TransferConfirmActivity, or stays on the screen with a toast.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import id.sch.mulia.kymmobile.AppTestCase;
import id.sch.mulia.kymmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TujuanDaftarActivityTest extends AppTestCase {

    /** Chooses the school and origin at these positions, taps Next and returns what it opened. */
    static Intent next(int school, int origin) {
        TujuanDaftarActivity activity = Robolectric.buildActivity(TujuanDaftarActivity.class).setup().get();
        // idle() lets the school list arrive before any positions are selected.
        idle();
        ((Spinner) activity.findViewById(R.id.spinnerSekolahTujuan)).setSelection(school);
        ((Spinner) activity.findViewById(R.id.spinnerAsalSekolah)).setSelection(origin);
        activity.findViewById(R.id.btnNextTujuan).performClick();
        idle();
        // Returns null when Next started nothing, as the closed-school test expects.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void foundationPupilsGoOnToPickTheStudentWithANewCode() {
        Spinner schools = (Spinner) Robolectric.buildActivity(TujuanDaftarActivity.class).setup().get()
                .findViewById(R.id.spinnerSekolahTujuan);
        idle();
        assertEquals(4, schools.getCount());
        assertEquals("SD | SD Mulia", schools.getItemAtPosition(0));

        Intent intent = next(0, 0);
        assertEquals(PilihsiswaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SD", intent.getStringExtra("kode_departemen"));
        assertEquals("SD Mulia", intent.getStringExtra("nama_departemen"));
        assertEquals("11", intent.getStringExtra("id_gelombang"));
        assertEquals("Gelombang 1 - 2027/2028", intent.getStringExtra("gelombang"));
        assertEquals("Y", intent.getStringExtra("yayasan"));
        // Each Next gets a fresh confirmation code, so two runs with the same choice give
        // different codes.
        assertFalse(intent.getStringExtra("kode_konfirmasi").equals(next(0, 0).getStringExtra("kode_konfirmasi")));
    }

    @Test
    public void twoScreensLoadingAtOnceListEachSchoolOnce() {
        // Background steps are held so that both screens start loading before either finishes;
        // running them together must still list each school once.
        holdBackgroundSteps();
        Robolectric.buildActivity(TujuanDaftarActivity.class).setup();
        TujuanDaftarActivity activity = Robolectric.buildActivity(TujuanDaftarActivity.class).setup().get();
        runHeld();
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spinnerSekolahTujuan)).getCount());
    }

    @Test
    public void otherOriginsGoStraightToTheTransferForm() {
        Intent intent = next(1, 1);
        assertEquals(TransferConfirmActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SMP", intent.getStringExtra("kode_departemen"));
        // Origin 1 gives "yayasan" N and skips the student picker, while origin 0 in the first
        // test gives Y.
        assertEquals("N", intent.getStringExtra("yayasan"));
    }

    @Test
    public void aClosedSchoolOrNoSchoolShowsWhyAndStays() {
        // The school at position 2 has no open wave, so Next starts nothing and the toast names
        // that school.
        assertNull(next(2, 0));
        assertEquals("Pendaftaran SMA Mulia belum dibuka", ShadowToast.getTextOfLatestToast());

        // With the server stopped the target spinner stays empty, and Next asks for a school
        // instead.
        server.stop();
        assertNull(next(0, 0));
        assertEquals("Sekolah tujuan harus dipilih", ShadowToast.getTextOfLatestToast());
    }
}
