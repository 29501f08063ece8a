/*
 * Lists the signed-in user's accounts. The fragment sets up a RecyclerView with AccountAdapter
 * over a static list, and every resume clears that list and starts a background request with the
 * user's email. The task posts the email as a form and parses the JSON reply into Account rows.
 * Back on the main thread, it replaces the list with them, switches between the data view and the
 * empty-state view, and refreshes the adapter. Deletes made in the adapter act on the same list.
 */
package id.sch.mulia.kymmobile.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import id.sch.mulia.kymmobile.ControllerUrl;
import id.sch.mulia.kymmobile.HttpClient;
import id.sch.mulia.kymmobile.R;
import id.sch.mulia.kymmobile.adapter.AccountAdapter;
import id.sch.mulia.kymmobile.model.Account;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAccount extends Fragment {

    /**
     * Read once in onCreateView. If nobody is signed in it stays null, and onResume loads nothing.
     */
    FirebaseUser user;
    ControllerUrl controllerUrl;
    ProgressBar pBAccount;
    LinearLayout llData;
    NestedScrollView nsNoData;
    /**
     * These two fields are written by the background task while it parses and keep the last array
     * and row read. The rows themselves are collected in the task's own list.
     */
    JSONArray allAccount = null;
    Account susunanAccount;
    RecyclerView recyclerView;
    /**
     * Static, so every instance of this fragment and its adapter share one list that outlives the
     * view.
     */
    private static ArrayList<Account> accountList = new ArrayList<>();
    AccountAdapter accountAdapter;

    public FragmentAccount() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        user = FirebaseAuth.getInstance().getCurrentUser();
        controllerUrl = new ControllerUrl();
        pBAccount = view.findViewById(R.id.pBAccount);
        llData = view.findViewById(R.id.llData);
        nsNoData = view.findViewById(R.id.nsNoData);

        // Starts in the empty state; onPostExecute switches to the data view once rows arrive.
        nsNoData.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        accountAdapter = new AccountAdapter(getActivity(), accountList, llData, nsNoData);
        recyclerView.setAdapter(accountAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // The 500 ms durations apply to row add and remove animations, such as the one started by
        // the adapter's notifyItemRemoved.
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return view;
    }

    @Override
    public void onResume() {
        // Cleared before the request so rows from an earlier load are dropped. With no signed-in
        // user the list stays empty.
        accountList.clear();
        if (user != null) {
            // A new task on every resume. Each one fills the shared list only when it finishes, on
            // the main thread, replacing what is there, so two tasks never leave rows twice.
            new getAccount(user.getEmail()).execute((Void)null);
        }
        super.onResume();
    }

    class getAccount extends AsyncTask<Void, Void, Boolean> {
        private final String mEmail;
        /**
         * Filled only in doInBackground and handed to the shared list in onPostExecute, so the
         * background thread never touches the list the adapter reads.
         */
        private final ArrayList<Account> rows = new ArrayList<>();

        getAccount(String email) {
            this.mEmail = email;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress bar shows while the
            // request is in progress.
            pBAccount.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean sukses) {
            super.onPostExecute(sukses);

            // The result only chooses the log text. Rows are shown either way, so a failed or
            // partial load still lists whatever was parsed.
            if (sukses) {
                Log.d("onSuccess", "sukses");
            } else {
                Log.d("onSuccess", "gagal");
            }

            // Hide progress
            pBAccount.setVisibility(View.GONE);
            accountList.clear();
            accountList.addAll(rows);
            if (accountList.isEmpty()) {
                nsNoData.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            } else {
                nsNoData.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }

            accountAdapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // buat request body
                RequestBody formBody = new FormBody.Builder()
                        .add("email", mEmail)
                        .build();

                // kirim data ke server dan simpan respon berupa JSONObject
                HttpClient httpClient = new HttpClient();
                String ret = httpClient.doPostBody(controllerUrl.getURLgetAkun(), formBody);
                Log.d("onSuccess", ret);
                JSONObject json = new JSONObject(ret);
                int sukses = json.getInt("sukses");
                Log.d("onSuccess", Integer.toString(sukses));

                // An integer "sukses" of 0 ends the task with false and no rows, so the
                // empty-state view appears.
                if (sukses == 0) {
                    return false;
                } else {

                    // A missing "account" array or a missing field throws JSONException. Rows
                    // already read are still listed and the task returns false.
                    allAccount = json.getJSONArray("account");

                    // Each element must be an object with string fields type, name and number,
                    // passed to Account in that order.
                    for (int i = 0; i < allAccount.length(); i++) {
                        JSONObject accountJson = allAccount.getJSONObject(i);

                        susunanAccount = new Account(accountJson.getString("type"),
                                accountJson.getString("name"),
                                accountJson.getString("number"));
                        rows.add(susunanAccount);
                    }
                    return true;

                }

            } catch (IOException|JSONException e) {
                // An IOException from the request leaves rows empty, so the empty-state view is
                // shown.
                return false;
            }
        }
    }
}
