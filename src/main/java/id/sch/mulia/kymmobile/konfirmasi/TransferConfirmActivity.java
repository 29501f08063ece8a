/*
 * Lets an applicant confirm a bank transfer for a school registration wave and saves that
 * confirmation on the server. onCreate reads the school, wave and confirmation code from the
 * launching intent, fills the form and starts getBank, which posts the school and wave and then
 * fills the account spinner, the fee field and the agreement document URL. Ticking the agreement
 * box opens that document and enables saving. The save button checks the required fields, asks for
 * confirmation and runs simpanKonfirmasi, which posts the form and opens KonfirmasiDetailActivity
 * with the returned confirmation id.
 */
package id.sch.mulia.kymmobile.konfirmasi;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import id.sch.mulia.kymmobile.ControllerUrl;
import id.sch.mulia.kymmobile.HttpClient;
import id.sch.mulia.kymmobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferConfirmActivity extends AppCompatActivity {

    ControllerUrl controllerUrl;
    SharedPreferences session;
    /**
     * URLPDF starts empty and is set by getBank from the server's agreement URL. biayaformulir is
     * the fee getBank reads for the transfer amount field. id_konfirmasi is written by
     * simpanKonfirmasi and handed to the detail screen.
     */
    String hp, URLPDF="", nama, nis, yayasan, kode_departemen, nama_departemen, id_gelombang, gelombang, kode_konfirmasi, biayaformulir, asal_departemen, id_konfirmasi;
    CheckBox cBox;
    Button btnSimpanKonfirmasi, edtDatePicker;
    TextView tvSekolahTujuan, tvGelombang;
    EditText edtNamaLengkap, edtAsalSekolah, edtNomorHP, edtJmlTranfer, edtNoReferensi, edtNamaPengirim, edtPemegangRekening;

    /**
     * Static, so one list is shared by every instance of this activity. It is the spinner
     * adapter's backing list, which is why it is only cleared and refilled, never replaced.
     */
    private static ArrayList<String> BankArray = new ArrayList<String>();
    private Calendar cal;
    /**
     * The selected transfer date. month is kept 1-based (1 to 12), unlike Calendar and DatePicker,
     * which count months from 0.
     */
    private int day, month, year;

    Spinner spinnerBank;
    ArrayAdapter<String> adapterBank;

    /**
     * The raw account array from the last successful getBank response; the spinner shows rows
     * built from it, not this array itself.
     */
    JSONArray allBank = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_confirm);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Konfirmasi Transfer");
        getSupportActionBar().setElevation(0);

        controllerUrl = new ControllerUrl();
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Prefills the phone field from the number saved in default preferences under "nomorHP",
        // or empty text when none is stored.
        hp = session.getString("nomorHP", "");
        // Empties what an earlier visit left until getBank replaces it.
        BankArray.clear();

        cBox = (CheckBox) findViewById(R.id.cBox);
        btnSimpanKonfirmasi = (Button) findViewById(R.id.btnSimpanKonfirmasi);
        tvSekolahTujuan = (TextView) findViewById(R.id.tvSekolahTujuan);
        tvGelombang = (TextView) findViewById(R.id.tvGelombang);
        edtNamaLengkap = (EditText) findViewById(R.id.edtNamaLengkap);
        edtAsalSekolah = (EditText) findViewById(R.id.edtAsalSekolah);
        edtNomorHP = (EditText) findViewById(R.id.edtNomorHP);
        edtJmlTranfer = (EditText) findViewById(R.id.edtJmlTranfer);
        edtNoReferensi = (EditText) findViewById(R.id.edtNoReferensi);
        edtNamaPengirim = (EditText) findViewById(R.id.edtNamaPengirim);
        edtPemegangRekening = (EditText) findViewById(R.id.edtPemegangRekening);

        // These extras come from the screen that launched this one; kode_departemen and
        // id_gelombang select the accounts to load and go into the saved confirmation.
        asal_departemen = getIntent().getStringExtra("asal_departemen");
        kode_departemen = getIntent().getStringExtra("kode_departemen");
        nama_departemen = getIntent().getStringExtra("nama_departemen");
        id_gelombang = getIntent().getStringExtra("id_gelombang");
        gelombang = getIntent().getStringExtra("gelombang");
        kode_konfirmasi = getIntent().getStringExtra("kode_konfirmasi");
        yayasan = getIntent().getStringExtra("yayasan");

        // ----------------------------------------Get DATA Rekening Bank------------------------------------
        new getBank(kode_departemen,id_gelombang).execute();
        tvSekolahTujuan.setText(nama_departemen);
        tvGelombang.setText(gelombang);
       edtNomorHP.setText(hp);

        // For "Y", name and school of origin are taken from the intent and locked. In every other
        // case the user types them, and both fields are still required.
        if(yayasan.equals("Y")) {
            nis = getIntent().getStringExtra("nis");
            nama = getIntent().getStringExtra("nama");
            edtNamaLengkap.setText(nama);
            edtNamaLengkap.setEnabled(false);
            edtAsalSekolah.setText(asal_departemen);
            edtAsalSekolah.setEnabled(false);
        }

        // The amount cannot be typed; getBank fills it with the fee from the server.
        edtJmlTranfer.setEnabled(false);

        spinnerBank = (Spinner) findViewById(R.id.spinnerBank);
        // The adapter holds this same list object, so the accounts that getBank puts in it on the
        // UI thread appear once notifyDataSetChanged runs.
        adapterBank = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, BankArray);
        spinnerBank.setAdapter(adapterBank);

        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The save button is only usable while the agreement is checked
                if(isChecked) {
                    btnSimpanKonfirmasi.setEnabled(true);
                    btnSimpanKonfirmasi.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                else {
                    btnSimpanKonfirmasi.setEnabled(false);
                    btnSimpanKonfirmasi.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_dark_disabled));
                }

            }
        });

        // Runs after the checked-change listener above, because a click toggles the box first and
        // then calls this listener. A failure here therefore disables the button again after the
        // checked state enabled it. Unticking does nothing here; the other listener disables
        // saving.
        cBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cBox.isChecked()) {
                    try {
                        // Opens the agreement document from getBank in whatever app handles the
                        // URL. If starting it throws, the user is told the letter is unavailable
                        // and saving stays blocked while the box is ticked.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLPDF));
                        startActivity(browserIntent);
                    }
                    catch (Exception e) {
                        Toast.makeText(TransferConfirmActivity.this, "Terjadi kesalahan! Surat persetujuan belum tersedia, silahkan hubungi ADMIN PSB Sekolah bersangkutan.", Toast.LENGTH_LONG).show();
                        btnSimpanKonfirmasi.setEnabled(false);
                        btnSimpanKonfirmasi.setBackgroundColor(getResources().getColor(R.color.common_google_signin_btn_text_dark_disabled));
                    }
                }
            }
        });

        btnSimpanKonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs, even after one fails, so all empty fields show their error at
                // once. The reference number is the only text field not required.
                Boolean lanjut = true;

                if(edtNamaLengkap.getText().toString().equals("")){
                    edtNamaLengkap.setError("Harus diisi");
                    lanjut = false;
                }
                if(edtAsalSekolah.getText().toString().equals("")){
                    edtAsalSekolah.setError("Harus diisi");
                    lanjut = false;
                }
                if(edtNomorHP.getText().toString().equals("")){
                    edtNomorHP.setError("Harus diisi");
                    lanjut = false;
                }
                if(edtJmlTranfer.getText().toString().equals("")){
                    edtJmlTranfer.setError("Harus diisi");
                    lanjut = false;
                }
                if(edtNamaPengirim.getText().toString().equals("")){
                    edtNamaPengirim.setError("Harus diisi");
                    lanjut = false;
                }
                if(edtPemegangRekening.getText().toString().equals("")){
                    edtPemegangRekening.setError("Harus diisi");
                    lanjut = false;
                }
                // No bank account to choose, as when none was loaded
                if(spinnerBank.getSelectedItem() == null){
                    lanjut = false;
                }

                if(lanjut) {
                    // Saving starts only after the user confirms. The dialog cannot be dismissed
                    // outside its buttons, and "Tidak" just closes it.
                    new AlertDialog.Builder(TransferConfirmActivity.this)
                            .setMessage("Simpan Konfirmasi Transfer ?")
                            .setCancelable(false)
                            .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    new simpanKonfirmasi().execute();

                                }
                            })
                            .setNegativeButton("Tidak", null)
                            .show();
                } else {
                    Toast.makeText(TransferConfirmActivity.this, "Data harus diisi", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // ---------------------DATE PICKER---------------------------
        edtDatePicker = (Button) findViewById(R.id.edtDatePicker);

        // The date defaults to today. The stored month is shifted to 1-based so the label and the
        // request use 1 to 12.
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);

        edtDatePicker.setText(day + "/" + month + "/" + year);
        edtDatePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateDialog();
            }
        });
    }

    /**
     * Opens a picker seeded with the stored date and writes the chosen date back to the button
     * label and the day, month and year fields. For example, picking the fifth day of the third
     * month gives monthOfYear 2, which is stored as month 3 with the label 5/3/<year>.
     */
    public void DateDialog() {
        DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int nyear, int monthOfYear,
                                  int dayOfMonth) {
                // Show the date
                edtDatePicker.setText(dayOfMonth+ "/" + (monthOfYear+ 1) + "/" + nyear);
                day = dayOfMonth;
                month = (monthOfYear+1);
                year = nyear;
            }
        };

        // create the datepicker dialog; month is stored 1-based, the dialog expects 0-based
        DatePickerDialog dpDialog = new DatePickerDialog(this, listener, year, month - 1, day);
        dpDialog.show();

    }

    /**
     * The Up arrow enabled in onCreate behaves exactly like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            onBackPressed();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the filled form to the save URL. A nonzero "sukses" in the reply means saved, and
     * onPostExecute then replaces this screen with the confirmation's detail screen.
     */
    class simpanKonfirmasi extends AsyncTask<Void, Void, Boolean> {

        /**
         * Snapshots of the form, taken on the UI thread so doInBackground never touches views.
         */
        private String mTanggal = "",  mNominalTF = "", mBank = "", mReferensi="", mPentransfer = "", mNamaRekening = "", mHp="",  mNama ="", mAsalSekolah ="";

        @Override
        protected void onPreExecute() {

            // Reads the spinner on the UI thread before the background step starts. The save
            // button starts this task only when the spinner has an item.
            String pilihBank = spinnerBank.getSelectedItem().toString();
            // Rows have the form "rekening | nomor | nama", so part 0 is the bank name. For "X |
            // 123 | Y" the bank sent is "X". Pattern.quote is needed because an unquoted " | " is
            // a regex alternation of two spaces and would split on every single space.
            String[] arrPilihBank = pilihBank.split(Pattern.quote(" | "));
            String bank = arrPilihBank[0];
            // The month and day are not zero-padded. For year y, month 3 and day 5 this gives
            // "y-3-5".
            String tanggal = Integer.toString(year) + "-" + Integer.toString(month) + "-" + Integer.toString(day);

            mTanggal = tanggal;
            mNominalTF = edtJmlTranfer.getText().toString();
            mBank = bank;
            mReferensi = edtNoReferensi.getText().toString();
            mPentransfer = edtNamaPengirim.getText().toString();
            mNamaRekening = edtPemegangRekening.getText().toString();
            mHp = edtNomorHP.getText().toString();
            mNama = edtNamaLengkap.getText().toString();
            mAsalSekolah = edtAsalSekolah.getText().toString();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            RequestBody body;
            JSONObject response;
            boolean data = false;
            try {

                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("sekolah", kode_departemen);
                formBody.add("kode_konfirmasi", kode_konfirmasi);
                formBody.add("gelombang", id_gelombang);
                formBody.add("nama", mNama);
                formBody.add("asal_sekolah", mAsalSekolah);
                formBody.add("hp", mHp);
                formBody.add("tgl", mTanggal);
                formBody.add("nominal_tf", mNominalTF);
                formBody.add("bank", mBank);
                formBody.add("referensi", mReferensi);
                formBody.add("pentransfer", mPentransfer);
                formBody.add("nama_rekening", mNamaRekening);

                body = formBody.build();
                HttpClient client = new HttpClient();
                String postResponse = client.doPostBody(controllerUrl.getURLsimpanKonfirmasi(), body);
                Log.d("onSuccess", postResponse);

                // The reply must be a JSON object with an integer "sukses". A missing key or a
                // non-JSON body throws JSONException and counts as a failed save.
                response = new JSONObject(postResponse);
                int jikaSukses = response.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                if(jikaSukses==0){
                    data = false;
                }else{
                    // Kept in the activity field so onPostExecute can pass it on; the server's
                    // integer id is sent on as a string.
                    id_konfirmasi = Integer.toString(response.getInt("id_konfirmasi"));
                    data=true;
                }

            } catch (IOException e) {

            } catch (JSONException e) {

            }
            // IOException and JSONException both end here with data still false, so the user stays
            // on the form and is told the save failed.
            return data;
        }
        @Override
        protected void onPostExecute(final Boolean data) {
            super.onPostExecute(data);

            if(data){
                Log.d("onSuccess", "sukses");
                Intent konfirmasi  = new Intent(TransferConfirmActivity.this, KonfirmasiDetailActivity.class);
                konfirmasi.putExtra("id_konfirmasi", id_konfirmasi);
                startActivity(konfirmasi);
                // Finishing means Back from the detail screen does not return to this already
                // saved form.
                finish();
            } else{
                Log.d("onSuccess", "gagal");
                Toast.makeText(TransferConfirmActivity.this, "Konfirmasi transfer gagal disimpan", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the bank accounts, fee and agreement URL for one school and wave. The results stay in
     * the task's own list until onPostExecute, so the adapter's list only changes on the UI
     * thread.
     */
    class getBank extends AsyncTask<Void, Void, Boolean> {

        private final String mDepartemen, mIDGelombang;
        private final ArrayList<String> rows = new ArrayList<>();

        getBank(String departemen, String idgelombang){
            mDepartemen = departemen;
            mIDGelombang = idgelombang;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            RequestBody body;
            JSONObject response;
            boolean data = false;
            try {
                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("departemen", mDepartemen);
                formBody.add("idgelombang", mIDGelombang);

                body = formBody.build();
                HttpClient client = new HttpClient();
                String postResponse = client.doPostBody(controllerUrl.getURLRekeningBank(), body);
                Log.d("onSuccess", postResponse);

                response = new JSONObject(postResponse);
                int jikaSukses = response.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));
                if(jikaSukses==0){
                    data = false;
                }else{
                    // These fields are written on the background thread and read later on the UI
                    // thread: URLPDF when the box is ticked, biayaformulir in onPostExecute.
                    URLPDF = response.getString("url_pernyataan");
                    biayaformulir = response.getString("biayaformulir");
                    allBank = response.getJSONArray("account");

                    // Accounts are read one by one, so a JSONException partway leaves only the
                    // earlier accounts for BankArray.
                    for (int i = 0; i < allBank.length(); i++) {
                        JSONObject account = allBank.getJSONObject(i);
                        // Builds the display text that simpanKonfirmasi later splits on " | " to
                        // recover the bank name in the first part.
                        rows.add(account.getString("rekening") + " | " + account.getString("nomor") + " | "+ account.getString("nama"));
                    }
                    data=true;
                }
            } catch (IOException e) {

            } catch (JSONException e) {

            }
            return data;
        }
        @Override
        protected void onPostExecute(final Boolean data) {
            super.onPostExecute(data);
            if(data){
                Log.d("onSuccess", "sukses");
            } else{
                Log.d("onSuccess", "gagal");
            }
            // Runs whether or not the load succeeded, so after a failure the amount field shows
            // whatever biayaformulir held before this task.
            edtJmlTranfer.setText(biayaformulir);
            // The list is filled here on the UI thread, replacing what an older task of a
            // recreated activity put there, and the spinner is told of the new items.
            BankArray.clear();
            BankArray.addAll(rows);
            adapterBank.notifyDataSetChanged();
        }
    }
}
