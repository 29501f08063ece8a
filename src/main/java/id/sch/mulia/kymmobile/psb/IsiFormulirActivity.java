/*
 * Shows the registration form page for the number passed under "nodaftar" in a WebView with
 * JavaScript enabled. The WebView is created in code and becomes the whole content view in place
 * of the inflated layout. Links the page follows load in the same WebView instead of going to
 * another app.
 */
package id.sch.mulia.kymmobile.psb;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.sch.mulia.kymmobile.R;

public class IsiFormulirActivity extends AppCompatActivity {
    private WebView mWebview;
    String nodaftar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi_formulir);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Isi Formulir PSB");
        getSupportActionBar().setElevation(0);

        nodaftar= getIntent().getStringExtra("nodaftar");

        mWebview = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true);
        // The number is appended as it is; if the extra is missing, string concatenation adds the
        // text "null".
        mWebview.loadUrl("https://portal.example/index.php?r=Pendaftaran/FormulirPendaftaranAndroid&nomor="+nodaftar);

        // Two overrides are needed: the String version is the one called below API 24, and the
        // request version is called from 24 on. Each loads the address itself and returns true.
        mWebview.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        // Replaces the layout set above, so the views in activity_isi_formulir are not shown.
        setContentView(mWebview);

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
}
