/*
 * Robolectric tests of PilihsiswaActivity, the student picker, built from the intent that
 * TujuanDaftarActivityTest.next returns. Choosing an origin school loads its classes and then the
 * students of the selected class into spinners. Next passes the chosen student's number, name and
 * school as extras, and a TransferConfirmActivity built from that intent shows the name locked.
 * With no student chosen, Next only warns.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import id.sch.mulia.kymmobile.AppTestCase;
import id.sch.mulia.kymmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PilihsiswaActivityTest extends AppTestCase {

    @Test
    public void schoolThenClassThenStudentFillTheTransferForm() {
        PilihsiswaActivity activity = Robolectric.buildActivity(PilihsiswaActivity.class,
                TujuanDaftarActivityTest.next(0, 0)).setup().get();
        idle();
        assertEquals("SD Mulia", text(activity, R.id.tvSekolahTujuan));
        Spinner students = (Spinner) activity.findViewById(R.id.spinnerSiswa);
        assertEquals("SD-6A | 6A", ((Spinner) activity.findViewById(R.id.spinnerKelas)).getSelectedItem());
        // The first class has two students, and position 1 is picked so the test shows that Next
        // sends the selection rather than the default first row.
        assertEquals(2, students.getCount());
        students.setSelection(1);

        activity.findViewById(R.id.btnNextSiswa).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The selected row goes out as separate extras: its number under "nis" and its name under
        // "nama".
        assertEquals("1002", intent.getStringExtra("nis"));
        assertEquals("Bima Putra", intent.getStringExtra("nama"));
        assertEquals("SD Mulia", intent.getStringExtra("asal_departemen"));

        TransferConfirmActivity form = Robolectric.buildActivity(TransferConfirmActivity.class, intent).setup().get();
        EditText name = (EditText) form.findViewById(R.id.edtNamaLengkap);
        assertEquals("Bima Putra", name.getText().toString());
        // The form shows the passed name in a disabled field, so it cannot be edited there.
        assertFalse(name.isEnabled());
        assertEquals("SD Mulia", text(form, R.id.edtAsalSekolah));
    }

    @Test
    public void anotherSchoolLoadsTheStudentsOfItsFirstClassOrNone() {
        PilihsiswaActivity activity = Robolectric.buildActivity(PilihsiswaActivity.class,
                TujuanDaftarActivityTest.next(0, 0)).setup().get();
        idle();
        Spinner schools = (Spinner) activity.findViewById(R.id.spinnerSekolahAsal);
        Spinner students = (Spinner) activity.findViewById(R.id.spinnerSiswa);
        schools.setSelection(1);
        // The class and student lists load after each selection, so idle() runs before the
        // spinners are read.
        idle();
        assertEquals("SMP-9A | 9A", ((Spinner) activity.findViewById(R.id.spinnerKelas)).getSelectedItem());
        assertEquals(1, students.getCount());
        assertEquals("2001 | Dimas Pratama", students.getSelectedItem());

        schools.setSelection(2);
        idle();
        // This origin has no students, and the student spinner empties rather than keeping the
        // previous school's rows.
        assertEquals(0, students.getCount());
    }

    @Test
    public void withNoStudentNextAsksForOne() {
        Intent intent = TujuanDaftarActivityTest.next(0, 0);
        // The intent is built first because next() itself needs the server; stopping the server
        // afterwards leaves the picker with no students.
        server.stop();
        PilihsiswaActivity activity = Robolectric.buildActivity(PilihsiswaActivity.class, intent).setup().get();
        idle();

        activity.findViewById(R.id.btnNextSiswa).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Siswa harus dipilih", ShadowToast.getTextOfLatestToast());
    }
}
