/*
 * Main screen for a signed-in user. It shows the Firebase user's name, email and round photo, and
 * switches four tabs between fragments in content_layout. The add button opens AccountAddActivity
 * only while the Account tab is shown. The Google client is built in onCreate, connected in
 * onStart and used by logoutGoogle, which also signs out of Firebase and wipes the default
 * preferences. On every resume, a signed-in user's FCM token is posted to the server by the
 * updateToken task.
 */
package id.sch.mulia.kymmobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import id.sch.mulia.kymmobile.fragment.FragmentAccount;
import id.sch.mulia.kymmobile.fragment.FragmentHome;
import id.sch.mulia.kymmobile.fragment.FragmentMenu;
import id.sch.mulia.kymmobile.fragment.FragmentNotification;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private GoogleApiClient mGoogleApiClient;
    Button btnLogout;
    ControllerUrl controllerUrl;
    SharedPreferences session;
    FragmentManager managerFragment;
    FragmentTransaction transaksiFragment;
    TabLayout tlUserProfileTabs;
    FragmentHome fragmentHome;
    ImageView ivUserProfilePhoto;
    TextView vUserName;
    TextView vUserEmail;
    /**
     * Pixel size from a dimension resource, used as both width and height when the profile photo
     * is resized.
     */
    private int avatarSize;
    FloatingActionButton fab_add;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        controllerUrl = new ControllerUrl();
        session = PreferenceManager.getDefaultSharedPreferences(this);

        btnLogout = (Button)findViewById(R.id.btnLogout);
        tlUserProfileTabs = (TabLayout)findViewById(R.id.tlUserProfileTabs);
        ivUserProfilePhoto = (ImageView)findViewById(R.id.ivUserProfilePhoto);
        vUserName = (TextView)findViewById(R.id.vUserName);
        vUserEmail = (TextView)findViewById(R.id.vUserEmail);
        fab_add = (FloatingActionButton)findViewById(R.id.fab_add);

        // Hidden at start because the first tab is selected first, and only the Account tab shows
        // this button.
        fab_add.hide();
        // Empties the static notifications collection on MyFirebaseMessagingService each time this
        // activity is created.
        MyFirebaseMessagingService.notifications.clear();

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means only the buttons close the dialog. "Ya" runs
                // logoutGoogle, and "Tidak" with a null listener just dismisses it.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("Keluar dari aplikasi ?")
                        .setCancelable(false)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                logoutGoogle();
                            }
                        })
                        .setNegativeButton("Tidak", null)
                        .show();
            }
        });

        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        //PANGGILAN METHOD BUAT TABLAYOUT BERISIKAN ITEM TAB BARU
        setupTabs();

        //FRAGMENT
        managerFragment = getSupportFragmentManager();
        // Home is shown at start, and this same fragmentHome instance is reused whenever the Home
        // tab is chosen. commitAllowingStateLoss commits even after state has been saved, at the
        // cost that the change may be lost if the activity is restored.
        transaksiFragment = managerFragment.beginTransaction();
        fragmentHome = new FragmentHome();
        transaksiFragment.replace(R.id.content_layout, fragmentHome);
        transaksiFragment.commitAllowingStateLoss();

        //BUAT BUKA MENU TAMBAH AKUN
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AccountAddActivity.class));
            }
        });

        // Requests an ID token for the web client id plus the email. The resulting client must be
        // connected in onStart before logoutGoogle signs out through it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
    }

    //METHOD TAB MENU
    private void setupTabs(){
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setIcon(R.mipmap.ic_home).setText("Home"));
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setIcon(R.mipmap.ic_menu).setText("Menu"));
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setIcon(R.mipmap.ic_account).setText("Account"));
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setIcon(R.mipmap.ic_notif).setText("Notification"));

        // The listener is added after all four tabs, so addTab's automatic selection of the first
        // tab does not fire it. That is why onCreate shows the home fragment itself.
        tlUserProfileTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2 ){
                    fab_add.show();
                } else {
                    fab_add.hide();
                }

                // A committed transaction cannot be reused, so each selection begins a new one.
                // Home is put in first, so any position other than 1 to 3 leaves home shown.
                // Positions 1 to 3 replace it within the same transaction with a fresh fragment
                // instance each time, dropping whatever the previous one held.
                transaksiFragment = managerFragment.beginTransaction();
                transaksiFragment.replace(R.id.content_layout, fragmentHome);
                if (tab.getPosition() == 0){
                    transaksiFragment.replace(R.id.content_layout, fragmentHome);
                } else if (tab.getPosition() == 1){
                    FragmentMenu fragmentMenu = new FragmentMenu();
                    transaksiFragment.replace(R.id.content_layout, fragmentMenu);
                } else if (tab.getPosition() == 2){
                    FragmentAccount fragmentAccount = new FragmentAccount();
                    transaksiFragment.replace(R.id.content_layout, fragmentAccount);
                } else if (tab.getPosition() == 3){
                    FragmentNotification fragmentNotification = new FragmentNotification();
                    transaksiFragment.replace(R.id.content_layout, fragmentNotification);
                }
                transaksiFragment.commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does nothing, so its fragment is not rebuilt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the foreground, so the profile refresh and token upload
        // repeat each time. Without a Firebase user, only the logout button is hidden.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null){

            btnLogout.setVisibility(View.VISIBLE);
            //POTO DARI GOOGLE AKUN
            Uri personPhoto = firebaseUser.getPhotoUrl();
            vUserName.setText(firebaseUser.getDisplayName());
            vUserEmail.setText(firebaseUser.getEmail());

            // Picasso loads the photo asynchronously, shows the placeholder until it arrives,
            // crops it to an avatarSize square and then applies CircleTransformation.
            Picasso.with(this).load(personPhoto)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(ivUserProfilePhoto);

            //UPDATE TOKEN FCM KE SERVER, once the token has been made
            String tokenFCM = FirebaseInstanceId.getInstance().getToken();
            // getToken returns null until a token has been generated. In that case the upload is
            // skipped now and tried again on the next resume.
            if (tokenFCM != null) {
                updateToken updateToken = new updateToken(firebaseUser.getEmail(), tokenFCM);
                updateToken.execute();
            }
        } else {
            btnLogout.setVisibility(View.GONE);
        }
    }

    void logoutGoogle(){
        // The Google sign-out result is ignored. Firebase sign-out and clearing every default
        // shared preference happen right away, and commit() writes synchronously before finish()
        // closes the screen.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
        FirebaseAuth.getInstance().signOut();
        SharedPreferences.Editor editor = session.edit();
        editor.clear();
        editor.commit();
        finish();
    }

    /**
     * doInBackground runs on a worker thread so the network call stays off the main thread, and
     * onPostExecute runs on the main thread with its result. Each instance can be executed only
     * once, so onResume creates a new one each time.
     */
    class updateToken extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mToken;

        updateToken(String email, String token) {
            mEmail = email;
            mToken = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean data = false;

            try {
                // The email and token are sent as form fields named "email" and "token" in a POST
                // to the update-token route.
                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("email", mEmail);
                formBody.add("token", mToken);
                RequestBody mBody = formBody.build();

                HttpClient client = new HttpClient();
                String postResponse = client.doPostBody(controllerUrl.getURLupdateToken(), mBody);

                Log.d("onSuccess", postResponse);

                // The reply must be a JSON object with an integer "sukses": {"sukses":1} gives
                // true and {"sukses":0} gives false. A network failure, a non-JSON body or a
                // missing key throws and leaves data false.
                JSONObject jsonObj = new JSONObject(postResponse);
                int jikaSukses = jsonObj.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));
                data = jikaSukses != 0;
            } catch (IOException | JSONException e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(final Boolean sukses) {
            super.onPostExecute(sukses);

            // The outcome is only logged, with no retry and no change on screen.
            if (sukses) {
                Log.d("onSuccess", "sukses");
            } else {
                Log.d("onSuccess", "gagal");
            }
        }
    }
}
