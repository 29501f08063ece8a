/*
 * Robolectric tests of TransferConfirmActivity, the transfer form reached through
 * TujuanDaftarActivityTest.next. Before the activity starts, open stores a phone number under
 * "nomorHP" in the default preferences, and the form prefills that number along with the fee and
 * bank list from the server. Ticking the statement checkbox enables the save button. A confirm
 * dialog then sends the fields, and on success the form opens KonfirmasiDetailActivity with the
 * new id and finishes. An empty required field blocks sending.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import id.sch.mulia.kymmobile.AppTestCase;
import id.sch.mulia.kymmobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransferConfirmActivityTest extends AppTestCase {

    private TransferConfirmActivity open() {
        return open(TujuanDaftarActivityTest.next(0, 1));
    }

    private TransferConfirmActivity open(Intent next) {
        // commit() writes synchronously, so the number is stored before the form reads it while
        // starting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("nomorHP", "081234567890").commit();
        TransferConfirmActivity activity = Robolectric.buildActivity(TransferConfirmActivity.class, next).setup().get();
        idle();
        return activity;
    }

    private static void type(TransferConfirmActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void agreedAndFilledFormIsSavedAndOpensItsDetail() throws Exception {
        TransferConfirmActivity activity = open();
        assertEquals("SD Mulia", text(activity, R.id.tvSekolahTujuan));
        assertEquals("081234567890", text(activity, R.id.edtNomorHP));
        // The amount is prefilled with the fee of the chosen wave; the second test sees a
        // different fee for the school at position 3.
        assertEquals("250000", text(activity, R.id.edtJmlTranfer));
        Spinner banks = (Spinner) activity.findViewById(R.id.spinnerBank);
        // Bank rows read as bank, account number and holder joined by " | ", and only the first
        // part is saved as "bank".
        assertEquals("Mandiri | 9876543210 | Yayasan Mulia", banks.getItemAtPosition(1));
        banks.setSelection(1);

        assertFalse(activity.findViewById(R.id.btnSimpanKonfirmasi).isEnabled());
        // This one click both opens the statement document in a viewer and enables the save
        // button.
        activity.findViewById(R.id.cBox).performClick();
        assertEquals("http://portal.example/pernyataan/SD.pdf",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.findViewById(R.id.btnSimpanKonfirmasi).isEnabled());

        activity.findViewById(R.id.edtDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 shows as 1, both in the field's
        // day/month/year and in the saved year-month-day "tgl", with neither padded to two digits.
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/1/2027", text(activity, R.id.edtDatePicker));

        type(activity, R.id.edtNamaLengkap, "Citra Dewi");
        type(activity, R.id.edtAsalSekolah, "TK Harapan");
        type(activity, R.id.edtNoReferensi, "REF-77");
        type(activity, R.id.edtNamaPengirim, "Sari Wulandari");
        type(activity, R.id.edtPemegangRekening, "Sari W");
        activity.findViewById(R.id.btnSimpanKonfirmasi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Saving asks first; nothing is sent until the dialog's positive button is pressed.
        assertEquals("Simpan Konfirmasi Transfer ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(KonfirmasiDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject saved = server.confirmation(Integer.parseInt(detail.getStringExtra("id_konfirmasi")));
        // The stored record is compared as one string, so key order matters as well as the values:
        // sekolah, kode_konfirmasi and gelombang come from the earlier screens, hp from
        // preferences and nominal_tf from the prefill.
        assertEquals("{\"sekolah\":\"SD\",\"kode_konfirmasi\":\"SD-1\",\"gelombang\":\"11\",\"nama\":\"Citra Dewi\","
                + "\"asal_sekolah\":\"TK Harapan\",\"hp\":\"081234567890\",\"tgl\":\"2027-1-15\",\"nominal_tf\":\"250000\","
                + "\"bank\":\"Mandiri\",\"referensi\":\"REF-77\",\"pentransfer\":\"Sari Wulandari\","
                + "\"nama_rekening\":\"Sari W\"}", saved.toString());
        assertTrue(activity.isFinishing());

        // Opening the detail screen with the same intent shows that the id it carries names the
        // saved record.
        KonfirmasiDetailActivity shown = Robolectric.buildActivity(KonfirmasiDetailActivity.class, detail).setup().get();
        idle();
        assertTrue(text(shown, R.id.tvDetail).contains("Nama Lengkap: Citra Dewi"));
        assertTrue(text(shown, R.id.tvDetail).contains("Tanggal Transfer: 2027-1-15"));
    }

    @Test
    public void anEmptyRequiredFieldIsMarkedAndNothingIsSent() {
        TransferConfirmActivity activity = open();
        activity.findViewById(R.id.cBox).performClick();
        type(activity, R.id.edtNamaLengkap, "Citra Dewi");
        type(activity, R.id.edtAsalSekolah, "TK Harapan");
        type(activity, R.id.edtPemegangRekening, "Sari W");

        activity.findViewById(R.id.btnSimpanKonfirmasi).performClick();
        idle();
        // Only the blank field is marked: the sender name was left empty, and the filled full name
        // carries no error.
        assertEquals("Harus diisi", ((EditText) activity.findViewById(R.id.edtNamaPengirim)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.edtNamaLengkap)).getError());
        assertEquals("Data harus diisi", ShadowToast.getTextOfLatestToast());
        // Nothing is stored under id 1, the first id the server hands out, so no confirmation was
        // sent.
        assertNull(server.confirmation(1));

        // In this second case every name is filled but no reference or date is given, and sending
        // is still refused.
        activity = open(TujuanDaftarActivityTest.next(3, 1));
        assertEquals("150000", text(activity, R.id.edtJmlTranfer));
        activity.findViewById(R.id.cBox).performClick();
        type(activity, R.id.edtNamaLengkap, "Citra Dewi");
        type(activity, R.id.edtAsalSekolah, "TK Harapan");
        type(activity, R.id.edtNamaPengirim, "Sari Wulandari");
        type(activity, R.id.edtPemegangRekening, "Sari W");
        // Resetting ensures that the toast asserted next comes from this second click.
        ShadowToast.reset();
        activity.findViewById(R.id.btnSimpanKonfirmasi).performClick();
        assertEquals("Data harus diisi", ShadowToast.getTextOfLatestToast());
        assertNull(server.confirmation(1));
    }
}
