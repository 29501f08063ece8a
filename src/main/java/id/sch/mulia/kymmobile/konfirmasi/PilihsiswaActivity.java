/*
 * Lets the user pick an origin school, a class and a student through three chained spinners, each
 * filled from a POST request, then passes the choice to TransferConfirmActivity. onCreate starts
 * the school fetch. Choosing a school runs getKelas with that school's code, and getKelas in turn
 * makes sure getSiswa runs for the first class. The three static lists back the spinner adapters
 * and change only in the tasks' onPostExecute, on the main thread. Each entry is a "code | label"
 * string that the listeners and the next button split apart again.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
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

public class PilihsiswaActivity extends AppCompatActivity {

    Button btnNextSiswa;

    /**
     * Read from the launching intent. All six are forwarded unchanged to the confirmation screen,
     * and nama_departemen and gelombang are also shown in the two text views.
     */
    String kode_departemen,nama_departemen,id_gelombang,gelombang,kode_konfirmasi,yayasan;

    TextView tvSekolahTujuan,tvGelombang;

    Spinner spinnerSekolahAsal,spinnerKelas,spinnerSiswa;

    /**
     * Static, so every instance of this activity shares these lists; onCreate clears them so a new
     * screen starts empty.
     */
    private static ArrayList<String> sekolahAsalArray=new ArrayList<>();
    private static ArrayList<String> KelasArray=new ArrayList<>();
    private static ArrayList<String> SiswaArray=new ArrayList<>();

    ArrayAdapter<String> adapterAsalSekolah, adapterKelas, adapterSiswa;
    /**
     * Each holds the last "account" array parsed by its task; they are assigned on the background
     * thread.
     */
    JSONArray allSekolah=null,allKelas=null,allSiswa=null;

    ControllerUrl controllerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilihsiswa);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pilih Siswa");
        getSupportActionBar().setElevation(0F);

        // Created before the school task starts because doInBackground reads it to get the request
        // URL.
        controllerUrl = new ControllerUrl();
        sekolahAsalArray.clear();
        KelasArray.clear();
        SiswaArray.clear();
        // Safe to start before the views and adapters exist: onPostExecute is posted to the main
        // thread and cannot run until onCreate returns, by which time adapterAsalSekolah is set.
        new getSekolah().execute();

        kode_departemen = getIntent().getStringExtra("kode_departemen");
        nama_departemen = getIntent().getStringExtra("nama_departemen");
        id_gelombang = getIntent().getStringExtra("id_gelombang");
        gelombang = getIntent().getStringExtra("gelombang");
        kode_konfirmasi = getIntent().getStringExtra("kode_konfirmasi");
        yayasan = getIntent().getStringExtra("yayasan");

        tvSekolahTujuan= (TextView) findViewById(R.id.tvSekolahTujuan);
        tvGelombang= (TextView) findViewById(R.id.tvGelombang);
        btnNextSiswa= (Button) findViewById(R.id.btnNextSiswa);

        tvSekolahTujuan.setText(nama_departemen);
        tvGelombang.setText(gelombang);

        spinnerSekolahAsal= (Spinner) findViewById(R.id.spinnerSekolahAsal);
        spinnerKelas= (Spinner) findViewById(R.id.spinnerKelas);
        spinnerSiswa= (Spinner) findViewById(R.id.spinnerSiswa);

        adapterAsalSekolah= new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,sekolahAsalArray);
        adapterKelas= new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,KelasArray);
        adapterSiswa= new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,SiswaArray);

        spinnerSekolahAsal.setAdapter(adapterAsalSekolah);
        spinnerKelas.setAdapter(adapterKelas);
        spinnerSiswa.setAdapter(adapterSiswa);

        spinnerSekolahAsal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String pilihan = sekolahAsalArray.get(i);
                // Pattern.quote is needed because split takes a regex and an unquoted "|" is
                // alternation, which would split on every single space. For example, "12 | SMP A"
                // becomes ["12", "SMP A"], so varTujuan is "12", the code sent as "departemen".
                String[] separated = pilihan.split(Pattern.quote(" | "));
                String varTujuan = separated[0];

                // Every school selection starts a new class fetch. That fetch replaces KelasArray
                // when it finishes.
                new getKelas(varTujuan).execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerKelas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String pilihan = KelasArray.get(i);
                // Same split as for schools: "7 | VII A" gives the class code "7", which is posted
                // as "kelas".
                String[] separated = pilihan.split(Pattern.quote(" | "));
                String varTujuan = separated[0];

                new getSiswa(varTujuan).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnNextSiswa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    // getSelectedItem returns null when a spinner has no entries, so toString
                    // throws the NullPointerException that the catch turns into the must-choose
                    // message.
                    String pilihSekolah = spinnerSekolahAsal.getSelectedItem().toString();
                    String piliSiswa = spinnerSiswa.getSelectedItem().toString();

                    String[] separated2 = pilihSekolah.split(Pattern.quote(" | "));
                    // Index 1 is the school's label part, so the school name, not its code, is
                    // sent as asal_departemen.
                    String asal_departemen = separated2[1];

                    String[] separated3 = piliSiswa.split(Pattern.quote(" | "));
                    // A student entry "1001 | Budi" yields nis "1001" and nama "Budi".
                    String nis = separated3[0];
                    String nama = separated3[1];

                    Intent konfirmasi = new Intent(PilihsiswaActivity.this,TransferConfirmActivity.class);

                    konfirmasi.putExtra("kode_departemen",kode_departemen);
                    konfirmasi.putExtra("nama_departemen",nama_departemen);
                    konfirmasi.putExtra("asal_departemen",asal_departemen);
                    konfirmasi.putExtra("id_gelombang",id_gelombang);
                    konfirmasi.putExtra("gelombang",gelombang);
                    konfirmasi.putExtra("kode_konfirmasi",kode_konfirmasi);
                    konfirmasi.putExtra("nis",nis);
                    konfirmasi.putExtra("nama",nama);
                    konfirmasi.putExtra("yayasan",yayasan);

                    startActivity(konfirmasi);
                    // Finishing removes this screen from the back stack, so going back from the
                    // confirmation screen skips it.
                    finish();
                }catch (NullPointerException e){
                    Toast.makeText(PilihsiswaActivity.this, "Siswa harus dipilih", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home id is the up arrow enabled in onCreate; it behaves like the back button and
        // consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * Loads the list of schools by posting an empty form. If "sukses" is 0, or the request or the
     * JSON parsing fails, the list keeps only the schools read and the task returns false.
     */
    class getSekolah extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rows are collected here off the main thread and copied into the shared list only in
         * onPostExecute, so the adapter's list never changes from the background thread.
         */
        private final ArrayList<String> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean data = false;

            try {
                // No fields are added, so the school list request carries an empty form.
                FormBody.Builder formBody = new FormBody.Builder();

                RequestBody body = formBody.build();
                HttpClient client = new HttpClient();
                String postRespons = client.doPostBody(controllerUrl.getURLsekolahTujuan(), body);
                Log.d("onSuccess", postRespons);

                JSONObject response = new JSONObject(postRespons);
                // getInt throws JSONException when "sukses" is missing, which lands in the catch
                // and leaves the result false.
                int jikaSukses = response.getInt("sukses");

                Log.d("onSuccess", Integer.toString(jikaSukses));

                if (jikaSukses == 0) {
                    data = false;
                } else {
                    allSekolah = response.getJSONArray("account");
                    // If a JSONException is thrown partway through the loop, the entries already
                    // added stay in rows and are still shown.
                    for (int i = 0; i < allSekolah.length(); i++) {
                        JSONObject account = allSekolah.getJSONObject(i);
                        String dataSekolahAsal = account.getString("kode") + " | " + account.getString("sekolah");
                        rows.add(dataSekolahAsal);
                    }
                    data = true;
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(Boolean sukses) {
            super.onPostExecute(sukses);

            // The flag only chooses the log message; the list is refreshed either way.
            if (sukses) {
                Log.d("onSuccess", "sukses");
            } else
                Log.d("onSuccess", "gagal");

            // The list is filled here, on the main thread, in both the success and failure cases,
            // so the spinner always shows what the list currently holds.
            sekolahAsalArray.clear();
            sekolahAsalArray.addAll(rows);
            adapterAsalSekolah.notifyDataSetChanged();
        }
    }

    class getKelas extends AsyncTask<Void, Void, Boolean> {
        private final String mDepartemen;
        private final ArrayList<String> rows = new ArrayList<>();

        getKelas(String departemen) {
            mDepartemen = departemen;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean data = false;

            try {
                FormBody.Builder formBody = new FormBody.Builder();
                // The school code taken from the selected school entry is the only field of the
                // class request.
                formBody.add("departemen", mDepartemen);

                RequestBody body = formBody.build();
                HttpClient client = new HttpClient();
                String postRespons = client.doPostBody(controllerUrl.getURLkelasTujuan(), body);
                Log.d("onSuccess", postRespons);

                JSONObject response = new JSONObject(postRespons);
                int jikaSukses = response.getInt("sukses");

                Log.d("onSuccess", Integer.toString(jikaSukses));

                // A "sukses" value of 0 leaves the list empty, because onPostExecute clears it.
                if (jikaSukses == 0) {
                    data = false;
                } else {
                    allKelas = response.getJSONArray("account");
                    for (int i = 0; i < allKelas.length(); i++) {
                        JSONObject account = allKelas.getJSONObject(i);
                        String dataKelas = account.getString("kode") + " | " + account.getString("kelas");
                        rows.add(dataKelas);
                    }
                    data = true;
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(Boolean sukses) {
            super.onPostExecute(sukses);

            if (sukses) {
                Log.d("onSuccess", "sukses");
            } else
                Log.d("onSuccess", "gagal");
            // The list is replaced here on the UI thread, so entries for the previously chosen
            // school do not mix with the new ones. On failure this still refreshes the spinner,
            // so it shows the cleared, empty list instead of stale classes.
            KelasArray.clear();
            KelasArray.addAll(rows);
            adapterKelas.notifyDataSetChanged();
            // A class spinner that keeps position 0 fires no selection, so its students are
            // loaded here; a school without classes has no students.
            if (KelasArray.isEmpty()) {
                SiswaArray.clear();
                adapterSiswa.notifyDataSetChanged();
            } else if (spinnerKelas.getSelectedItemPosition() == 0) {
                new getSiswa(KelasArray.get(0).split(Pattern.quote(" | "))[0]).execute();
            } else {
                // Moving the selection back to position 0 fires the class listener, which starts
                // the student fetch for the first class.
                spinnerKelas.setSelection(0);
            }
        }
    }

    class getSiswa extends AsyncTask<Void, Void, Boolean> {
        private final String mKelas;
        private final ArrayList<String> rows = new ArrayList<>();

        getSiswa(String kelas) {
            mKelas = kelas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean data = false;

            try {
                FormBody.Builder formBody = new FormBody.Builder();
                // The class code from the selected class entry is the only field of the student
                // request.
                formBody.add("kelas", mKelas);

                RequestBody body = formBody.build();
                HttpClient client = new HttpClient();
                String postRespons = client.doPostBody(controllerUrl.getURLsiswaTujuan(), body);
                Log.d("onSuccess", postRespons);

                JSONObject response = new JSONObject(postRespons);
                int jikaSukses = response.getInt("sukses");

                Log.d("onSuccess", Integer.toString(jikaSukses));

                if (jikaSukses == 0) {
                    data = false;
                } else {
                    allSiswa = response.getJSONArray("account");
                    for (int i = 0; i < allSiswa.length(); i++) {
                        JSONObject account = allSiswa.getJSONObject(i);
                        // Student entries use the same "code | label" form, with nis as the code,
                        // so the next button can split out nis and nama.
                        String dataSiswa = account.getString("nis") + " | " + account.getString("nama");
                        rows.add(dataSiswa);
                    }
                    data = true;
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(Boolean sukses) {
            super.onPostExecute(sukses);

            if (sukses) {
                Log.d("onSuccess", "sukses");
            } else
                Log.d("onSuccess", "gagal");
            // This runs even when the fetch fails. The students from the previous class are
            // replaced here, on the UI thread; the student spinner is then empty and the next
            // button shows the must-choose message.
            SiswaArray.clear();
            SiswaArray.addAll(rows);
            adapterSiswa.notifyDataSetChanged();
        }
    }
}
