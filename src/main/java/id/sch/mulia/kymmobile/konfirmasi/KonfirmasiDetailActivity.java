/*
 * Shows a stored transfer confirmation whose id arrives as the "id_konfirmasi" intent extra, and
 * lets the user attach a transfer-proof image. onCreate starts the detail fetch. The upload button
 * opens the system content picker, and onActivityResult starts the upload for the chosen Uri. Both
 * background tasks post to the server through HttpClient and reduce the JSON reply to a success
 * flag, with any IO or JSON error counted as failure. Views change only in onPostExecute on the
 * main thread. After a successful upload the detail is fetched again, so the proof status line
 * refreshes.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import id.sch.mulia.kymmobile.ControllerUrl;
import id.sch.mulia.kymmobile.HttpClient;
import id.sch.mulia.kymmobile.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one saved transfer confirmation and uploads a picked image as its transfer proof.
 */
public class KonfirmasiDetailActivity extends AppCompatActivity {

    /**
     * Request code that ties startActivityForResult to onActivityResult; only a result with this
     * code starts an upload.
     */
    private static final int PILIH_GAMBAR = 1;

    /**
     * FIELD and LABEL are parallel arrays: the server key at index i is printed with the label at
     * index i. A new field needs an entry in both, at the same position.
     */
    private static final String[] FIELD = {"kode_konfirmasi", "sekolah", "gelombang", "nama", "asal_sekolah",
            "hp", "tgl", "nominal_tf", "bank", "referensi", "pentransfer", "nama_rekening"};
    private static final String[] LABEL = {"Kode Konfirmasi", "Sekolah Tujuan", "Gelombang", "Nama Lengkap",
            "Asal Sekolah", "Nomor HP", "Tanggal Transfer", "Jumlah Transfer", "Bank", "No Referensi",
            "Nama Pengirim", "Pemegang Rekening"};

    ControllerUrl controllerUrl;
    String id_konfirmasi;
    TextView tvDetail, tvBukti;
    Button btnUploadBukti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Detail Konfirmasi");
        getSupportActionBar().setElevation(0);

        controllerUrl = new ControllerUrl();
        // Both tasks send this value as the id_konfirmasi form field.
        id_konfirmasi = getIntent().getStringExtra("id_konfirmasi");

        tvDetail = (TextView) findViewById(R.id.tvDetail);
        tvBukti = (TextView) findViewById(R.id.tvBukti);
        btnUploadBukti = (Button) findViewById(R.id.btnUploadBukti);

        btnUploadBukti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pilih = new Intent(Intent.ACTION_GET_CONTENT);
                pilih.setType("image/*");
                startActivityForResult(pilih, PILIH_GAMBAR);
            }
        });

        // This fetch runs while the views start empty; they are filled in onPostExecute.
        new getDetailKonfirmasi().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK or no Uri, and nothing is
        // uploaded.
        if (requestCode == PILIH_GAMBAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new uploadBukti(data.getData()).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the confirmation by its id; "sukses" 0 means the server knows no such confirmation.
     */
    class getDetailKonfirmasi extends AsyncTask<Void, Void, Boolean> {
        /**
         * Read only when the fetch succeeds, so these defaults never reach the screen.
         */
        private String mDetail = "";
        private boolean mBukti;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A url-encoded form carrying only the confirmation id.
                RequestBody body = new FormBody.Builder()
                        .add("id_konfirmasi", id_konfirmasi)
                        .build();
                HttpClient client = new HttpClient();
                String postResponse = client.doPostBody(controllerUrl.getURLgetDetailKonfirmasi(), body);
                Log.d("onSuccess", postResponse);

                JSONObject response = new JSONObject(postResponse);
                // If "sukses" is missing or not a number, getInt throws JSONException, and the
                // catch also returns false.
                if (response.getInt("sukses") == 0) {
                    return false;
                }
                StringBuilder detail = new StringBuilder();
                // getString throws on any absent key, so one missing field fails the whole fetch
                // and shows the not-found text. Example: kode_konfirmasi "K1" becomes the line
                // "Kode Konfirmasi: K1".
                for (int i = 0; i < FIELD.length; i++) {
                    detail.append(LABEL[i]).append(": ").append(response.getString(FIELD[i])).append("\n");
                }
                // trim drops the newline left after the last field.
                mDetail = detail.toString().trim();
                // Only the exact string "Y" counts as uploaded; any other value, "y" included,
                // shows the not-uploaded text.
                mBukti = response.getString("bukti").equals("Y");
                return true;
            } catch (IOException | JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sukses) {
            super.onPostExecute(sukses);
            if (sukses) {
                Log.d("onSuccess", "sukses");
                tvDetail.setText(mDetail);
                tvBukti.setText(mBukti ? "Bukti transfer sudah diupload" : "Bukti transfer belum diupload");
            } else {
                Log.d("onSuccess", "gagal");
                tvDetail.setText("Data konfirmasi tidak ditemukan");
                // Clearing tvBukti keeps a status from an earlier successful fetch off the screen.
                tvBukti.setText("");
            }
        }
    }

    /**
     * Posts the picked image with the confirmation id as a multipart form, then reloads the detail.
     */
    class uploadBukti extends AsyncTask<Void, Void, Boolean> {
        private final Uri mGambar;

        uploadBukti(Uri gambar) {
            mGambar = gambar;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The whole image is buffered in memory because the request part is built from a
                // byte array.
                ByteArrayOutputStream isi = new ByteArrayOutputStream();
                InputStream in = getContentResolver().openInputStream(mGambar);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream; only the n bytes actually read are
                    // copied.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        isi.write(buffer, 0, n);
                    }
                } finally {
                    // Closing in finally releases the stream even when a read throws.
                    in.close();
                }
                String type = getContentResolver().getType(mGambar);

                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("id_konfirmasi", id_konfirmasi)
                        .addFormDataPart("bukti", mGambar.getLastPathSegment(),
                                RequestBody.create(MediaType.parse(type != null ? type : "image/*"), isi.toByteArray()))
                        .build();
                HttpClient client = new HttpClient();
                String postResponse = client.doPostBody(controllerUrl.getURLuploadKonfirmasi(), body);
                Log.d("onSuccess", postResponse);

                // Any nonzero "sukses" counts as success.
                return new JSONObject(postResponse).getInt("sukses") != 0;
            } catch (IOException | JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sukses) {
            super.onPostExecute(sukses);
            if (sukses) {
                Toast.makeText(KonfirmasiDetailActivity.this, "Bukti transfer berhasil diupload", Toast.LENGTH_SHORT).show();
                // A new task instance is needed because an AsyncTask can execute only once.
                new getDetailKonfirmasi().execute();
            } else {
                Toast.makeText(KonfirmasiDetailActivity.this, "Upload bukti transfer gagal", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
