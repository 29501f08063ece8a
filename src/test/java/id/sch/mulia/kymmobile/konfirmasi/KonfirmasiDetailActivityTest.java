/*
 * Robolectric tests of KonfirmasiDetailActivity. The screen is opened with an "id_konfirmasi"
 * extra and shows the stored confirmation and whether a transfer proof exists. Its upload button
 * sends an image, picked through ACTION_GET_CONTENT, to the server. Both helpers wait with idle()
 * for the screen's background work before the asserts read any view.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import id.sch.mulia.kymmobile.AppTestCase;
import id.sch.mulia.kymmobile.R;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class KonfirmasiDetailActivityTest extends AppTestCase {
    /**
     * The bytes the picked image holds; the upload test expects the server to receive exactly
     * these, byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, 1, 2, 3};

    private static KonfirmasiDetailActivity open(String id) {
        Intent intent = new Intent().putExtra("id_konfirmasi", id);
        KonfirmasiDetailActivity activity = Robolectric.buildActivity(KonfirmasiDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the upload button and answers the image picker with an image of IMAGE's bytes. */
    private static void pickImage(KonfirmasiDetailActivity activity) {
        activity.findViewById(R.id.btnUploadBukti).performClick();
        // getNextStartedActivityForResult takes the picker request off the queue, so it is read
        // once here and later handed back to receiveResult.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri image = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // The URI is registered before the result arrives, so opening it through the resolver
        // yields the IMAGE bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(IMAGE));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }

    @Test
    public void showsTheConfirmationAndUploadsAPickedProof() throws Exception {
        String id = saveConfirmation();
        KonfirmasiDetailActivity activity = open(id);
        assertTrue(text(activity, R.id.tvDetail).contains("Nama Lengkap: Ani Lestari"));
        assertEquals("Bukti transfer belum diupload", text(activity, R.id.tvBukti));

        pickImage(activity);

        assertArrayEquals(IMAGE, server.proof(Integer.parseInt(id)));
        assertEquals("Bukti transfer sudah diupload", text(activity, R.id.tvBukti));
    }

    @Test
    public void anUnknownConfirmationIsRefused() {
        KonfirmasiDetailActivity activity = open("99");
        assertEquals("Data konfirmasi tidak ditemukan", text(activity, R.id.tvDetail));

        pickImage(activity);

        // An unknown id still lets the picker run, and the failed upload shows only as this toast.
        assertEquals("Upload bukti transfer gagal", ShadowToast.getTextOfLatestToast());
    }
}
