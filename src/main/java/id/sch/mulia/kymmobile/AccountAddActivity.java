/*
 * Shows a one-row menu list whose only entry, "Konfirmasi Transfer", opens TujuanDaftarActivity
 * and then closes this screen. Rows come from two parallel arrays fed to an inner BaseAdapter. The
 * action bar's up arrow acts like the back key.
 */
package id.sch.mulia.kymmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import id.sch.mulia.kymmobile.konfirmasi.TujuanDaftarActivity;

public class AccountAddActivity extends AppCompatActivity {
    ListView menuAdd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add);
        //MENAMPILKAN TOPBAR KEMBALI PADA ACTIVITY INI
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Menu");
        getSupportActionBar().setElevation(0);

        // textString and imageId are parallel arrays: the adapter reads both at the same position
        // and takes its row count from textString, so an image array shorter than the text array
        // makes getView fail.
        String[] textString = {
                "Konfirmasi Transfer"
        };

        int[] imageId = {
                R.mipmap.ic_confirm
        };

        CustomAdapter adapter = new CustomAdapter(this, textString, imageId);
        menuAdd = (ListView)findViewById(R.id.menuAdd);
        menuAdd.setAdapter(adapter);
        menuAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the single "Konfirmasi Transfer" row. finish() after starting the
                // destination removes this menu, so going back from there skips it.
                if (position == 0){
                    startActivity(new Intent(AccountAddActivity.this, TujuanDaftarActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;
        // android.R.id.home is the up arrow enabled in onCreate, and it behaves like the system
        // back key here.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            ok = true;
        } else {
            ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    public class CustomAdapter extends BaseAdapter {
        private String[] Title;
        private int[] imge;
        private Context mContext;
        public CustomAdapter(Context context, String[] text1, int[] imageIds){
            mContext = context;
            Title = text1;
            imge = imageIds;
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id equals the position, so the id passed to onItemClick matches the
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row takes its icon and title from the arrays at its own position.
            View row = getLayoutInflater().inflate(R.layout.activity_account_add_menu, parent, false);
            ImageView i1 = (ImageView) row.findViewById(R.id.imgIcon);
            TextView title = (TextView)row.findViewById(R.id.txtTitle);
            title.setText(Title[position]);
            i1.setImageResource(imge[position]);
            return row;
        }
    }
}
