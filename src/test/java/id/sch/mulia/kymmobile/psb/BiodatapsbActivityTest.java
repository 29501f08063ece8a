/*
 * Robolectric tests of BiodatapsbActivity, which is opened with a "nodaftar" extra and shows an
 * admission's biodata from the server. A filled admission fills the header, the result, and the
 * applicant, father and file lists. It also copies a receipt number to the clipboard and links the
 * announcement letter. An unfilled admission shows its announcement date and a button that opens
 * IsiFormulirActivity, whose WebView keeps followed links inside itself.
 */
package id.sch.mulia.kymmobile.psb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.sch.mulia.kymmobile.AppTestCase;
import id.sch.mulia.kymmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BiodatapsbActivityTest extends AppTestCase {

    private static BiodatapsbActivity open(String nodaftar) {
        BiodatapsbActivity activity = Robolectric.buildActivity(BiodatapsbActivity.class,
                new Intent().putExtra("nodaftar", nodaftar)).setup().get();
        idle();
        return activity;
    }

    private static int count(BiodatapsbActivity activity, int id) {
        // Counts the rows added under a container, to check how many entries each section built.
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    @Test
    public void filledAdmissionShowsItsBiodataResultAndFiles() {
        BiodatapsbActivity activity = open("PSB-2027-001");
        assertEquals("PSB-2027-001", text(activity, R.id.tvNoDaftar));
        assertEquals("2027/2028", text(activity, R.id.tvThAjaran));
        assertEquals("Reguler", text(activity, R.id.tvProgram));
        // For a published result, the announcement field shows the result in words rather than a
        // date.
        assertEquals("DITERIMA", text(activity, R.id.tvtglPengumuman));
        assertEquals(View.GONE, activity.findViewById(R.id.btnFormulir).getVisibility());
        assertEquals(4, count(activity, R.id.llCalonSiswa));
        assertEquals(2, count(activity, R.id.llDataAyah));
        assertEquals(2, count(activity, R.id.llDataBerkas));

        activity.findViewById(R.id.ivCopyKwitansi).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("KW-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSuratPengumuman).getVisibility());
        activity.findViewById(R.id.btnSuratPengumuman).performClick();
        // The letter link puts the registration number straight into the query as nodaftar.
        assertEquals("http://portal.example/index.php?r=site/DownloadPengumumanPSB&nodaftar=PSB-2027-001",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachResultCodeShowsItsWords() {
        // Each pair holds a result code, used as the suffix of a registration number, and the
        // words expected for it; the unknown code X is shown as it is.
        String[][] results = {{"E", "DITERIMA"}, {"R", "REMIDIAL"}, {"D", "CADANGAN"},
                {"C", "DITERIMA DENGAN CATATAN"}, {"N", "TIDAK DITERIMA"}, {"X", "X"}};
        for (String[] result : results) {
            assertEquals(result[1], text(open("PSB-2027-" + result[0]), R.id.tvtglPengumuman));
        }
    }

    @Test
    public void unfilledAdmissionOpensThePortalFormWhereLinksStay() {
        BiodatapsbActivity activity = open("PSB-2027-002");
        // With no result yet, the same field shows the announcement's date and time.
        assertEquals("2027-03-01 10:00", text(activity, R.id.tvtglPengumuman));
        assertEquals(0, count(activity, R.id.llCalonSiswa));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFormulir).getVisibility());

        activity.findViewById(R.id.btnFormulir).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        IsiFormulirActivity form = Robolectric.buildActivity(IsiFormulirActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        // The form page loads over https, while the letter link above uses http.
        assertEquals("https://portal.example/index.php?r=Pendaftaran/FormulirPendaftaranAndroid&nomor=PSB-2027-002",
                shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true return means the client handles the link itself by loading it into the same
        // WebView, as the last loaded URL confirms.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://portal.example/next"));
        assertEquals("http://portal.example/next", shadowOf(web).getLastLoadedUrl());
    }
}
