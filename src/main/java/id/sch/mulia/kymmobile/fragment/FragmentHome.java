/*
 * Shows whether the signed-in Firebase user has a phone number on the server, and lets them add or
 * change it. On every resume, cekNoHpEmail posts the user's email; a non-zero "sukses" in the JSON
 * reply shows the returned "hp" and stores it in default SharedPreferences under "nomorHP", while
 * zero or a failed request shows the add button and its prompt text instead. Each of the two
 * buttons opens a numeric dialog whose positive button starts saveNoHpEmail or updateNoHpEmail.
 * Those tasks post the email, the typed number and, when available, the FCM token, then call
 * onResume so the check runs again and the screen follows the server.
 */
package id.sch.mulia.kymmobile.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import id.sch.mulia.kymmobile.ControllerUrl;
import id.sch.mulia.kymmobile.HttpClient;
import id.sch.mulia.kymmobile.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment{
    /**
     * Default preferences of the host activity; a successful check writes the number here under
     * "nomorHP", the key FragmentNotification reads.
     */
    SharedPreferences session;
    /**
     * Captured once per view creation; while it is null, no request is started from onResume or
     * from either dialog.
     */
    FirebaseUser user;
    Button btnLengkapi;
    ImageButton btnEditNoHP;
    TextView tv1, tv2, tvHP;
    /**
     * Written by cekNoHpEmail on its worker thread and read in its onPostExecute; keeps the last
     * number the server returned and starts empty.
     */
    String nomorHP="";
    ControllerUrl controllerUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Null when nobody is signed in, which turns off all three server calls below.
        user = FirebaseAuth.getInstance().getCurrentUser();

        btnLengkapi = (Button) view.findViewById(R.id.btnLengkapi);
        btnEditNoHP = (ImageButton) view.findViewById(R.id.btnEditNoHP);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tvHP = (TextView) view.findViewById(R.id.tvHP);
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());

        controllerUrl = new ControllerUrl();

        btnLengkapi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle("Input Nomor HP");

// Set an EditText view to get user input
                final EditText input = new EditText(getActivity());
                // setRawInputType then switches the keyboard type reported to the IME to phone,
                // keeping the digit key listener that setInputType installed.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(InputType.TYPE_CLASS_PHONE);
                alert.setView(input);

                alert.setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(user != null){
                            // The text is sent exactly as typed, so an empty field posts an empty
                            // "hp".
                            new saveNoHpEmail(user.getEmail(), input.getText().toString()).execute((Void) null);
                        }
                    }
                });

                alert.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
            }
        });

        btnEditNoHP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle("Input Nomor HP Baru");

// Set an EditText view to get user input
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(InputType.TYPE_CLASS_PHONE);
                alert.setView(input);

                alert.setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(user != null){
                            // Uses the same dialog setup as the add button; only the task started
                            // here differs.
                            new updateNoHpEmail(user.getEmail(), input.getText().toString()).execute((Void) null);
                        }
                    }
                });

                alert.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });

        //hide until the phone number check in onResume finishes
        btnLengkapi.setVisibility(View.GONE);
        // The labels start hidden as well, so neither state appears until cekNoHpEmail's
        // onPostExecute picks one.
        tv1.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);
        tvHP.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {

        // Runs on every resume, including the direct calls from saveNoHpEmail and updateNoHpEmail,
        // so the screen is refreshed after each save.
        if(user != null){
            new cekNoHpEmail(user.getEmail()).execute((Void) null);
        }

        super.onResume();
    }

    /**
     * Asks the server whether the email has a number; the Boolean result drives which views
     * onPostExecute shows.
     */
    class cekNoHpEmail extends AsyncTask<Void, Void, Boolean> {
        private final String mEmail;

        cekNoHpEmail(String email) {
            mEmail = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Stays false when the request or JSON parsing throws, so a network error is shown the
            // same way as "no number yet".
            boolean data = false;
            try{
                FormBody.Builder formBody = new FormBody.Builder();

                formBody.add("email", mEmail);

                //BUILD THE BODY
                RequestBody body = formBody.build();
                HttpClient httpClient = new HttpClient();
                String postResponse = httpClient.doPostBody(controllerUrl.getURLcekNoHpEmail(), body);

                //CATCH LOG
                Log.d("onSuccess",postResponse);
                JSONObject response = new JSONObject(postResponse);
                // getInt throws JSONException when "sukses" is missing, which also leaves the
                // result false.
                int jikaSukses = response.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                // For example a reply of {"sukses":0} returns false, while {"sukses":1,"hp":"123"}
                // stores "123" in nomorHP and returns true; a missing "hp" throws and returns
                // false.
                if (jikaSukses == 0){
                    data = false;
                }
                else{
                    nomorHP = response.getString("hp");
                    data = true;
                }

            }catch (IOException | JSONException e){}

            return data;
        }

        @Override
        protected void onPostExecute(final Boolean sukses) {
            super.onPostExecute(sukses);
            if (sukses) {
                Log.d("onSuccess","sukses");
                // Number found: hide the add button and prompt, and show the label and the number.
                btnLengkapi.setVisibility(View.GONE);
                tv1.setVisibility(View.GONE);
                tv2.setVisibility(View.VISIBLE);
                tvHP.setVisibility(View.VISIBLE);
                tvHP.setText(nomorHP);
                // apply() saves in the background; the stored value is what FragmentNotification
                // uses as its request parameter.
                SharedPreferences.Editor setSession = session.edit();
                setSession.putString("nomorHP", nomorHP);
                setSession.apply();
            }
            else{
                Log.d("onSuccess","gagal");
                // No number or failed request: offer the add button and prompt, and hide the
                // number views.
                btnLengkapi.setVisibility(View.VISIBLE);
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.GONE);
                tvHP.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts a new number for the email, together with the FCM token if one exists.
     */
    class saveNoHpEmail extends AsyncTask<Void, Void, Boolean> {
        private final String mEmail, mHP;

        saveNoHpEmail(String email, String hp) {
            mEmail = email;
            mHP = hp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Firebase returns null here until a token has been generated; the "token" field is
            // then left out of the form.
            String tokenFCM = FirebaseInstanceId.getInstance().getToken();

            boolean data = false;
            try{
                //FORM ADA 3: EMAIL, HP  DAN TOKEN, once the token has been made
                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("email", mEmail);
                formBody.add("hp",mHP);
                if (tokenFCM != null) {
                    formBody.add("token",tokenFCM);
                }

                //BUILD THE BODY
                RequestBody body = formBody.build();
                HttpClient httpClient = new HttpClient();
                String postResponse = httpClient.doPostBody(controllerUrl.getURLsaveNoHpEmail(), body);

                //CATCH LOG
                Log.d("onSuccess",postResponse);
                JSONObject response = new JSONObject(postResponse);
                int jikaSukses = response.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                // Set once the reply parses with a "sukses" key, whatever its value; only an
                // exception leaves it false.
                data = true;

            }catch (IOException | JSONException e){}

            return data;
        }

        @Override
        protected void onPostExecute(final Boolean sukses) {
            super.onPostExecute(sukses);
            // Calls the fragment's onResume directly to rerun cekNoHpEmail, whatever the result
            // was.
            onResume();
        }
    }

    /**
     * Builds the same form as saveNoHpEmail and posts it to the same URL getter; only the button
     * that starts it differs.
     */
    class updateNoHpEmail extends AsyncTask<Void, Void, Boolean> {
        private final String mEmail, mHP;

        updateNoHpEmail(String email, String hp) {
            mEmail = email;
            mHP = hp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String tokenFCM = FirebaseInstanceId.getInstance().getToken();

            boolean data = false;
            try{
                //FORM ADA 3: EMAIL, HP DAN TOKEN, once the token has been made
                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("email", mEmail);
                formBody.add("hp",mHP);
                if (tokenFCM != null) {
                    formBody.add("token",tokenFCM);
                }

                //BUILD THE BODY
                RequestBody body = formBody.build();
                HttpClient httpClient = new HttpClient();
                String postResponse = httpClient.doPostBody(controllerUrl.getURLsaveNoHpEmail(), body);

                //CATCH LOG
                Log.d("onSuccess",postResponse);
                JSONObject response = new JSONObject(postResponse);
                int jikaSukses = response.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                data = true;

            }catch (IOException | JSONException e){}

            return data;
        }

        @Override
        protected void onPostExecute(final Boolean sukses) {
            super.onPostExecute(sukses);
            // Like saveNoHpEmail, rereads the number from the server so the new value appears.
            onResume();
        }
    }
}
