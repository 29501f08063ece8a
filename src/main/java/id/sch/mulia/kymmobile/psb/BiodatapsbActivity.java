/*
 * Shows one applicant's admission record for the registration number passed in the starting Intent
 * under "nodaftar". Each time the screen resumes, onResume empties the five section layouts and
 * starts getBiodataPsb. That task clears the five static lists, posts the number to the server off
 * the main thread, and copies the JSON reply into fields and lists. Back on the main thread it
 * fills the header views and loads the photo; when the form has been filled, it also chooses which
 * buttons show, turns the result code into a label and calls prosesView to add one row per list
 * entry. The two buttons open the announcement letter in a browser or open the form screen.
 */
package id.sch.mulia.kymmobile.psb;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import id.sch.mulia.kymmobile.CircleTransformation;
import id.sch.mulia.kymmobile.ControllerUrl;
import id.sch.mulia.kymmobile.HttpClient;
import id.sch.mulia.kymmobile.R;
import id.sch.mulia.kymmobile.model.Berkas;
import id.sch.mulia.kymmobile.model.Biodata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiodatapsbActivity extends AppCompatActivity {

    /**
     * Reused by doInBackground for whichever section array it is reading at the moment; only the
     * current loop depends on its value.
     */
    JSONArray allBiodata = null;
    JSONArray allBerkas = null;
    Biodata susunanBiodata;
    Berkas susunanBerkas;
    /**
     * onCreate replaces this with an address built from the registration number, and the
     * announcement button opens whatever value it holds when clicked.
     */
    String URLSURAT = "http://portal.example/index.php?r=site/DownloadPengumumanPSB?nodaftar=XXX";
    /**
     * Static, so every instance of this activity shares one set of lists. getBiodataPsb clears
     * them in onPreExecute and refills them in the background, then prosesView reads them on the
     * main thread. Each list holds the rows for one section: student, father, mother, guardian
     * and, in berkasList, documents.
     */
    private static ArrayList<Biodata> siswaList = new ArrayList<Biodata>();
    private static ArrayList<Biodata> ayahList = new ArrayList<Biodata>();
    private static ArrayList<Biodata> ibuList = new ArrayList<Biodata>();
    private static ArrayList<Biodata> waliList = new ArrayList<Biodata>();
    private static ArrayList<Berkas> berkasList = new ArrayList<Berkas>();

    LinearLayout llCalonSiswa; LinearLayout llDataAyah; LinearLayout llDataIbu; LinearLayout llDataWali; LinearLayout llDataBerkas;

    ImageView imgAccount;
    private int avatarSize;
    TextView tvNoDaftar; TextView tvThAjaran; TextView tvProgram; TextView tvtglPengumuman;

    /**
     * Copied from the server reply in doInBackground and read in onPostExecute. tgl_pendaftaran,
     * diterima, registrasi and bayar_formulir are set only when isi_formulir is "Y".
     */
    String isi_formulir; String nodaftar; String sekolah_tujuan; String gelombang;  String th_ajaran; String waktu_pengumuman;
    String program; String tgl_pengumuman; String jam_pengumuman; String foto; String nomor_kwitansi; String bayar_formulir;
    String tgl_pendaftaran; String diterima; String registrasi;
    TextView tvKet;
    ImageView ivCopyKwitansi; TextView tvNoKwitansi;

    Button btnFormulir; Button btnSuratPengumuman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biodatapsb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Biodata PSB");
        getSupportActionBar().setElevation(0);
        // Must be set before onResume starts getBiodataPsb, which asks it for the request address.
        controllerUrl = new ControllerUrl();

        // Side length in pixels of the square the photo is resized to before it is cut to a
        // circle.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_psb_avatar_size);

        // Read once here and used for the letter address below. The background task later
        // overwrites this field with the number the server returns, and the form button sends that
        // later value.
        nodaftar= getIntent().getStringExtra("nodaftar");
        URLSURAT = "http://portal.example/index.php?r=site/DownloadPengumumanPSB&nodaftar="+nodaftar;

        tvNoDaftar=(TextView)findViewById(R.id.tvNoDaftar); tvThAjaran=(TextView)findViewById(R.id.tvThAjaran); tvProgram=(TextView)findViewById(R.id.tvProgram); tvtglPengumuman=(TextView)findViewById(R.id.tvtglPengumuman);
        tvKet=(TextView)findViewById(R.id.tvKet); tvNoKwitansi=(TextView)findViewById(R.id.tvNoKwitansi);

        llCalonSiswa=(LinearLayout)findViewById(R.id.llCalonSiswa); llDataAyah=(LinearLayout)findViewById(R.id.llDataAyah); llDataIbu=(LinearLayout)findViewById(R.id.llDataIbu); llDataWali=(LinearLayout)findViewById(R.id.llDataWali); llDataBerkas=(LinearLayout)findViewById(R.id.llDataBerkas);

        imgAccount=(ImageView)findViewById(R.id.imgAccount);

        ivCopyKwitansi=(ImageView)findViewById(R.id.ivCopyKwitansi);
        ivCopyKwitansi.setColorFilter(Color.parseColor("#ffffff"));
        ivCopyKwitansi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the receipt TextView currently shows, which is empty until a
                // fetch succeeds.
                setClipboard(BiodatapsbActivity.this,tvNoKwitansi.getText().toString());
            }
        });

        btnFormulir=(Button)findViewById(R.id.btnFormulir);
        btnSuratPengumuman=(Button) findViewById(R.id.btnSuratPengumuman);
        btnSuratPengumuman.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLSURAT));
                startActivity(browserIntent);
            }
        });
        // Both buttons start hidden and stay hidden until onPostExecute decides from the reply;
        // tvKet starts visible.
        btnSuratPengumuman.setVisibility(View.GONE);
        tvKet.setVisibility(View.VISIBLE);

        btnFormulir.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                Intent formulir = new Intent(BiodatapsbActivity.this, IsiFormulirActivity.class);
                formulir.putExtra("nodaftar",nodaftar);
                startActivity(formulir);
            }
        });
        btnFormulir.setVisibility(View.GONE);
    }

    /**
     * Below API level 11 this uses the older text-only clipboard service; from 11 on it stores a
     * plain-text ClipData labelled "Copied Text". In both cases a long toast confirms the copy.
     */
    private void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "Copy Nomor Kwitansi", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first show and on every return to the screen, for example after the
        // form screen closes, so the data is fetched again. The layouts are emptied first because
        // prosesView only appends, and would otherwise add a second copy of every row.
        llCalonSiswa.removeAllViews();
        llDataAyah.removeAllViews();
        llDataIbu.removeAllViews();
        llDataWali.removeAllViews();
        llDataBerkas.removeAllViews();
        new getBiodataPsb(nodaftar).execute();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks each list in order and appends rows to the matching layout. For the four person
     * sections, the item's id is the label and isi is the value; for each document it passes nama,
     * status and upload. Nothing is cleared here, so callers must empty the layouts first.
     */
    public void prosesView(){
        for(int i=0;i<siswaList.size();i++) {
            Biodata thisitem = siswaList.get(i);
            String judul = thisitem.getId();
            String isi = thisitem.getIsi();
            generateView(llCalonSiswa, judul,isi);
        }

        for(int i=0;i<ayahList.size();i++) {
            Biodata thisitem = ayahList.get(i);
            String judul = thisitem.getId();
            String isi = thisitem.getIsi();
            generateView(llDataAyah, judul,isi);
        }

        for(int i=0;i<ibuList.size();i++) {
            Biodata thisitem = ibuList.get(i);
            String judul = thisitem.getId();
            String isi = thisitem.getIsi();
            generateView(llDataIbu, judul,isi);
        }

        for(int i=0;i<waliList.size();i++) {
            Biodata thisitem = waliList.get(i);
            String judul = thisitem.getId();
            String isi = thisitem.getIsi();
            generateView(llDataWali, judul,isi);
        }

        for(int i=0;i<berkasList.size();i++) {
            Berkas item = berkasList.get(i);
            String nama = item.getNama();
            String status = item.getStatus();
            String upload = item.getUpload();
            generateViewBerkas(llDataBerkas, nama,status,upload);
        }

    }

    /**
     * Appends two TextViews to llParent: a grey label, then the bold value below it. The value
     * gets margins of 16 on every side, and setMargins takes raw pixels, not dp.
     */
    public void generateView(LinearLayout llParent,String judul, String isi){
        TextView t5 = new TextView(this);
        t5.setText(judul);
        t5.setTextColor(Color.parseColor("#a7a7a7"));
        llParent.addView(t5);
        TextView t6 = new TextView(this);
        LinearLayout.LayoutParams prmlastTxt = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        prmlastTxt.setMargins(16, 16, 16, 16);
        t6.setLayoutParams(prmlastTxt);
        t6.setText(isi); t6.setTypeface(null, Typeface.BOLD);
        llParent.addView(t6);
    }

    /**
     * Builds one horizontal row inside llParent. The row holds a vertical cell with the bold name
     * above the status, and a second cell with a tick or cross icon. Weights 5 and 25 decide how
     * the row's width is shared between the two cells.
     */
    public void generateViewBerkas(LinearLayout llParent,String nama, String status, String upload){
        LinearLayout ll1 = new LinearLayout(this);
        LinearLayout.LayoutParams prmll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        prmll1.setMargins(16, 16, 16, 16); ll1.setLayoutParams(prmll1);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        llParent.addView(ll1);

        LinearLayout.LayoutParams prmll10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
        LinearLayout ll10 = new LinearLayout(this);
        ll10.setOrientation(LinearLayout.VERTICAL);
        ll10.setLayoutParams(prmll10); ll1.addView(ll10);

        LinearLayout.LayoutParams prmll11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 25);
        LinearLayout ll11 = new LinearLayout(this);
        ll11.setLayoutParams(prmll11);
        ll1.addView(ll11);

        ImageView imgUpload = new ImageView(this);
        // An upload value of "0" shows the invalid icon; any other string, including an empty one,
        // shows the valid icon.
        if(upload.equals("0")) {
            imgUpload.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_invalid));
        } else {
            imgUpload.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_valid));
        }
        ll11.addView(imgUpload);

        TextView t5 = new TextView(this);
        t5.setText(nama); t5.setTypeface(null, Typeface.BOLD);
        ll10.addView(t5);

        TextView t6 = new TextView(this);
        t6.setText(status);
        ll10.addView(t6);
    }

    /**
     * Each instance runs one fetch. The id given to the constructor is sent as the form value
     * "nodaftar".
     */
    class getBiodataPsb extends AsyncTask<Void, Void, Boolean> {
        private final String mID;
        getBiodataPsb(String id) {
            mID = id;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the lists hold only this
            // reply's rows even after an earlier fetch succeeded.
            siswaList.clear();
            ayahList.clear();
            ibuList.clear();
            waliList.clear();
            berkasList.clear();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("nodaftar", mID);

                RequestBody body = formBody.build();
                HttpClient client = new HttpClient();
                // Blocking POST, which is allowed here because doInBackground runs off the main
                // thread.
                String postResponse = client.doPostBody(controllerUrl.getURLgetBiodataPsb(), body);
                Log.d("onSuccess", postResponse);

                JSONObject response = new JSONObject(postResponse);
                // getInt throws JSONException if "sukses" is missing, which lands in the catch
                // below and returns false.
                int jikaSukses = response.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                // A zero means the server refused. The lists are already empty and onPostExecute
                // only logs, so the screen keeps whatever it showed before.
                if (jikaSukses == 0) {
                    return false;

                } else {
                    isi_formulir = response.getString("isi_formulir");
                    // Overwrites the number read from the Intent. The form button and the receipt
                    // header use this value from now on.
                    nodaftar = response.getString("no_pendaftaran");
                    sekolah_tujuan = response.getString("sekolah_tujuan");
                    gelombang = response.getString("gelombang");
                    th_ajaran = response.getString("th_ajaran");
                    program = response.getString("program");
                    tgl_pengumuman = response.getString("tgl_pengumuman");
                    jam_pengumuman = response.getString("jam_pengumuman");
                    waktu_pengumuman = response.getString("waktu_pengumuman");
                    foto = response.getString("foto");
                    nomor_kwitansi = response.getString("nomor_kwitansi");

                    // The section arrays and result fields are read only when the form has been
                    // filled. Otherwise the lists stay empty and true is still returned, so
                    // onPostExecute shows the form button.
                    if (isi_formulir.equals("Y")) {
                        tgl_pendaftaran= response.getString("tgl_pendaftaran");
                        diterima= response.getString("diterima");
                        registrasi= response.getString("registrasi");
                        bayar_formulir = response.getString("bayar_formulir");

                        // Every entry must carry "id" and "isi" strings. A missing key throws
                        // JSONException and the fetch counts as failed, with the lists already
                        // holding the rows added before it.
                        allBiodata = response.getJSONArray("siswa");
                        for(int i = 0; i < allBiodata.length(); i++){
                            JSONObject account = allBiodata.getJSONObject(i);
                            susunanBiodata = new Biodata(
                                    account.getString("id"),
                                    account.getString("isi")
                            );
                            siswaList.add(susunanBiodata);
                        }

                        allBiodata = response.getJSONArray("ayah");
                        for(int i = 0; i < allBiodata.length(); i++){
                            JSONObject account = allBiodata.getJSONObject(i);
                            susunanBiodata = new Biodata(
                                    account.getString("id"),
                                    account.getString("isi")
                            );
                            ayahList.add(susunanBiodata);
                        }

                        allBiodata = response.getJSONArray("ibu");
                        for(int i = 0; i < allBiodata.length(); i++){
                            JSONObject account = allBiodata.getJSONObject(i);
                            susunanBiodata = new Biodata(
                                    account.getString("id"),
                                    account.getString("isi")
                            );
                            ibuList.add(susunanBiodata);
                        }

                        allBiodata = response.getJSONArray("wali");
                        for(int i = 0; i < allBiodata.length(); i++){
                            JSONObject account = allBiodata.getJSONObject(i);
                            susunanBiodata = new Biodata(
                                    account.getString("id"),
                                    account.getString("isi")
                            );
                            waliList.add(susunanBiodata);
                        }

                        // Every document entry needs "nama", "status" and "upload", in the order
                        // the Berkas constructor takes them.
                        allBerkas = response.getJSONArray("berkas");
                        for(int i = 0; i < allBerkas.length(); i++){
                            JSONObject account = allBerkas.getJSONObject(i);
                            susunanBerkas = new Berkas(
                                    account.getString("nama"),
                                    account.getString("status"),
                                    account.getString("upload")
                            );
                            berkasList.add(susunanBerkas);
                        }

                    }
                    return true;
                }
            } catch (IOException e) {
                Log.d("onSuccess", "IOException " + e.toString());
                return false;
            } catch (JSONException e) {
                Log.d("onSuccess", "JSONException "+e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if(success) {
                Log.d("onSuccess", "sukses");
                // Shows date and time first; the result label below replaces this text once the
                // announcement is out.
                tvtglPengumuman.setText(tgl_pengumuman+" "+jam_pengumuman);
                tvNoDaftar.setText(nodaftar);
                tvThAjaran.setText(th_ajaran);
                tvProgram.setText(program);
                tvNoKwitansi.setText(nomor_kwitansi);

                // Spaces are percent-encoded so the address parses as one URI. Picasso then shows
                // the placeholder while it loads, resizes to an avatarSize square, centre-crops
                // and cuts the image to a circle.
                Uri imgUrl = Uri.parse(foto.replace(" ", "%20"));
                Picasso.with(BiodatapsbActivity.this).load(imgUrl)
                        .placeholder(R.drawable.img_circle_placeholder)
                        .resize(avatarSize, avatarSize).centerCrop()
                        .transform(new CircleTransformation())
                        .into(imgAccount);

                if (isi_formulir.equals("Y")) {
                    btnFormulir.setVisibility(View.GONE);

                    // A "Y" means results may be shown, so the letter button appears and the
                    // result code is turned into a label.
                    if(waktu_pengumuman.equals("Y")){
                        btnSuratPengumuman.setVisibility(View.VISIBLE);
                        tvKet.setVisibility(View.VISIBLE);
                        // Maps the result code to a label. For example, "Y" gives DITERIMA at text
                        // size 32, while "E" gives the same word at the current size; any unknown
                        // code is shown as it is.
                        if(diterima.equals("Y")){
                            tvtglPengumuman.setText("DITERIMA");
                            tvtglPengumuman.setTextSize(32);
                        } else if(diterima.equals("E")){
                            tvtglPengumuman.setText("DITERIMA");
                        } else if(diterima.equals("R")){
                            tvtglPengumuman.setText("REMIDIAL");
                        } else if(diterima.equals("D")){
                            tvtglPengumuman.setText("CADANGAN");
                        } else if(diterima.equals("C")){
                            tvtglPengumuman.setText("DITERIMA DENGAN CATATAN");
                        } else if(diterima.equals("N")){
                            tvtglPengumuman.setText("TIDAK DITERIMA");
                        } else {
                            tvtglPengumuman.setText(diterima);
                        }
                        tvKet.setText("Untuk lebih detail silahkan download surat pengumuman.");
                    } else {
                        // Announcement not yet out: the letter button stays hidden and tvKet keeps
                        // whatever text it already has.
                        btnSuratPengumuman.setVisibility(View.GONE);
                        tvKet.setVisibility(View.VISIBLE);
                    }

                    // Called only after the lists are filled; the layouts were emptied in onResume
                    // before this fetch started.
                    prosesView();
                } else{
                    // No form filled yet, so only the header and the button to open the form are
                    // shown.
                    btnFormulir.setVisibility(View.VISIBLE);
                }
            } else {
                Log.d("onSuccess", "gagal");
            }
        }

    }
    ControllerUrl controllerUrl;

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
