/*
 * Loads a list of destination schools from the server into one spinner, offers a fixed two-item
 * origin spinner, and on the button press posts the chosen school code and origin to get the
 * details needed for the next confirmation step. onCreate clears the shared static list, starts
 * getSekolahTujuan and binds both adapters; that task's onPostExecute fills the list and refreshes
 * the spinner. The click handler splits the chosen "kode | sekolah" row back into code and name
 * and runs lanjutProses. On success lanjutProses opens PilihsiswaActivity for origin "Y" or
 * TransferConfirmActivity otherwise, passing on the server's reply, and finishes this screen.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import id.sch.mulia.kymmobile.ControllerUrl;
import id.sch.mulia.kymmobile.HttpClient;
import id.sch.mulia.kymmobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TujuanDaftarActivity extends AppCompatActivity {

    Button btnNextTujuan;
    Spinner spinnerSekolahTujuan, spinnerAsalSekolah;

    /**
     * Each adapter wraps its list itself rather than a copy of it, so refilling sekolahTujuanArray
     * shows up once notifyDataSetChanged is called on adapterTujuan.
     */
    ArrayAdapter<String> adapterTujuan, adapterAsal;

    ControllerUrl controllerUrl;

    /**
     * Static, so it outlives any one activity instance; onCreate clears it before loading, and
     * each load replaces its contents.
     */
    private static ArrayList<String> sekolahTujuanArray = new ArrayList<>();

    JSONArray allSekolah = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tujuan_daftar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pilih Sekolah Tujuan");
        getSupportActionBar().setElevation(0);

        controllerUrl = new ControllerUrl();

        // Empties what an earlier visit left until the load below replaces it.
        sekolahTujuanArray.clear();

        // Started before the adapters exist, which is fine: onPostExecute runs on the main thread
        // and so cannot run until onCreate has returned and adapterTujuan is set.
        new getSekolahTujuan().execute();

        spinnerSekolahTujuan = (Spinner) findViewById(R.id.spinnerSekolahTujuan);
        spinnerAsalSekolah = (Spinner) findViewById(R.id.spinnerAsalSekolah);
        btnNextTujuan = (Button) findViewById(R.id.btnNextTujuan);

        adapterTujuan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sekolahTujuanArray);
        adapterAsal = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, asalSekolahArray);

        spinnerSekolahTujuan.setAdapter(adapterTujuan);
        spinnerAsalSekolah.setAdapter(adapterAsal);

        btnNextTujuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the school list is still empty, getSelectedItem returns null and toString
                    // throws the NullPointerException caught below, which shows the "must choose"
                    // toast.
                    String tujuan = spinnerSekolahTujuan.getSelectedItem().toString();
                    String asal = spinnerAsalSekolah.getSelectedItem().toString();
                    String varAsal = "";

                    // Spinner items are formatted as "kode | sekolah"
                    String[] separated = tujuan.split(Pattern.quote(" | "));
                    // Pattern.quote makes the separator literal; unquoted, the regex " | " would
                    // match every single space. For example "K1 | Name" splits into "K1" and
                    // "Name".
                    String varTujuan = separated[0];
                    String varNamaTujuan = separated[1];

                    // Only the exact first item maps to "Y"; the other choice leaves varAsal
                    // empty, and lanjutProses then sends an empty asal and routes to
                    // TransferConfirmActivity.
                    if (asal.equals("YAYASAN MULIA")) {
                        varAsal = "Y";
                    }

                    new lanjutProses(varTujuan, varNamaTujuan, varAsal).execute();
                } catch (NullPointerException e) {
                    Toast.makeText(TujuanDaftarActivity.this, "Sekolah tujuan harus dipilih",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * A field initializer, so it is set while the activity is constructed, before onCreate reads
     * it, even though it is declared after onCreate.
     */
    private String[] asalSekolahArray = {
            "YAYASAN MULIA",
            "NON YAYASAN MULIA"
    };

    /**
     * Posts the chosen code and origin, then reads either an error message or the three values the
     * next screen needs. The m fields are written in doInBackground and read in onPostExecute.
     */
    class lanjutProses extends AsyncTask<Void, Void, Boolean> {

        private final String mDepartemen, mAsal, mNamaDepartemen;
        private String mPesan = "";
        private String mIDGelombang = "";
        private String mGelombang = "";
        private String mKodeKonfirmasi = "";

        lanjutProses(String ID_Departemen, String nama_departemen, String Asal) {
            this.mDepartemen = ID_Departemen;
            this.mNamaDepartemen = nama_departemen;
            this.mAsal = Asal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean data;

            try {

                FormBody.Builder formBody = new FormBody.Builder();

                formBody.add("departemen", mDepartemen);
                formBody.add("asal", mAsal);

                RequestBody body = formBody.build();
                HttpClient client = new HttpClient();
                // An IOException here or a JSONException from parsing falls into the catch below,
                // which returns false with a fixed message.
                String mText = client.doPostBody(controllerUrl.getURLprosesFormKonfirmasi(), body);

                //JSONobject itu{}
                Log.d("onSuccess", mText);

                JSONObject json = new JSONObject(mText);

                int jikaSukses;
                jikaSukses = json.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                // Any non-zero "sukses" counts as success; a missing key makes getInt throw, which
                // is handled as a failure.
                if (jikaSukses == 0) {
                    data = false;
                    mPesan = json.getString("pesan");
                } else {
                    data = true;
                    mIDGelombang = json.getString("id_gelombang");
                    mGelombang = json.getString("gelombang");
                    mKodeKonfirmasi = json.getString("kode_konfirmasi");
                }

            } catch (IOException | JSONException e) {
                // A network or parse error shows this message in the failure toast.
                mPesan = "Gagal menghubungi server";
                data = false;
            }

            return data;
        }

        @Override
        protected void onPostExecute(Boolean sukses) {
            super.onPostExecute(sukses);

            // The only branch that leaves this screen; on failure the user stays here with a toast
            // showing mPesan, either the server's "pesan" or the fixed network message.
            if (sukses) {

                // The "Y" origin goes to PilihsiswaActivity with yayasan "Y"; every other value,
                // including the empty string, goes to TransferConfirmActivity with yayasan "N".
                // Both get the same five extras.
                if (mAsal.equals("Y")) {
                    Intent intent = new Intent(TujuanDaftarActivity.this, PilihsiswaActivity.class);
                    intent.putExtra("kode_departemen", mDepartemen);
                    intent.putExtra("nama_departemen", mNamaDepartemen);
                    intent.putExtra("id_gelombang", mIDGelombang);
                    intent.putExtra("gelombang", mGelombang);
                    intent.putExtra("kode_konfirmasi", mKodeKonfirmasi);
                    intent.putExtra("yayasan", "Y");
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back on the next screen does not
                    // return here.
                    finish();
                } else {
                    Intent intent = new Intent(TujuanDaftarActivity.this, TransferConfirmActivity.class);
                    intent.putExtra("kode_departemen", mDepartemen);
                    intent.putExtra("nama_departemen", mNamaDepartemen);
                    intent.putExtra("id_gelombang", mIDGelombang);
                    intent.putExtra("gelombang", mGelombang);
                    intent.putExtra("kode_konfirmasi", mKodeKonfirmasi);
                    intent.putExtra("yayasan", "N");
                    startActivity(intent);
                    finish();
                }

                Log.d("onSuccess", "sukses");
            } else {
                Log.d("onSuccess", "gagal");
                Toast.makeText(TujuanDaftarActivity.this, mPesan, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The home id is the up arrow enabled in onCreate; it is treated as a back press, and
        // every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Fetches all destination schools from the server and turns each into a "kode | sekolah"
     * string for the spinner.
     */
    class getSekolahTujuan extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<String> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean data;

            String sekolah;

            try {

                FormBody.Builder formBody = new FormBody.Builder();

                // The form is built with no fields, so the request body is empty.
                RequestBody body = formBody.build();
                HttpClient client = new HttpClient();
                String mText = client.doPostBody(controllerUrl.getURLsekolahTujuan(), body);

                //JSONobject itu{}
                Log.d("onSuccess", mText);

                JSONObject json = new JSONObject(mText);

                int jikaSukses;
                jikaSukses = json.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                // A zero "sukses" adds no rows, so onPostExecute leaves the list empty and a
                // button press then only shows the toast.
                if (jikaSukses == 0) {
                    data = false;
                } else {
                    data = true;
                    allSekolah = json.getJSONArray("account");

                    for(int i = 0; i < allSekolah.length(); i++){
                        JSONObject sekolahList = allSekolah.getJSONObject(i);

                        // Builds the same " | " format that the click handler splits, so the code
                        // is always the first part.
                        sekolah = sekolahList.getString("kode")
                                + " | " + sekolahList.getString("sekolah");

                        // Kept apart from the adapter's list, which onPostExecute fills on the main
                        // thread.
                        rows.add(sekolah);
                    }

                }

            } catch (IOException | JSONException e) {
                data = false;
            }

            return data;
        }

        @Override
        protected void onPostExecute(Boolean sukses) {
            super.onPostExecute(sukses);

            // The result only chooses the log line; the list is refilled in both cases.
            if (sukses) {
                Log.d("onSuccess", "sukses");
            } else {
                Log.d("onSuccess", "gagal");
            }

            // Runs whether or not the load succeeded, so anything read before a failure mid-list
            // is still shown. It replaces the list, so an older load of a recreated screen adds no
            // second copy.
            sekolahTujuanArray.clear();
            sekolahTujuanArray.addAll(rows);
            adapterTujuan.notifyDataSetChanged();
        }
    }

}
