/*
 * Lists server notifications for the phone number that FragmentHome stores in default
 * SharedPreferences under "nomorHP". On resume, when a user is signed in and the number is not
 * empty, getNotif posts the number and parses the reply's "account" array into NotifModel rows on
 * a worker thread. Its onPostExecute then moves those rows into the static notifList on the main
 * thread, chooses between the no-data view and the data layout, and refreshes NotifAdapter, which
 * also receives both views.
 */
package id.sch.mulia.kymmobile.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import id.sch.mulia.kymmobile.adapter.NotifAdapter;
import id.sch.mulia.kymmobile.model.NotifModel;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotification extends Fragment{
    NestedScrollView  nsNoData;
    LinearLayout llData;
    RecyclerView rvNotif;
    /**
     * Static, so it outlives the fragment and is shared by every instance; it is changed only on
     * the main thread, in onResume and onPostExecute.
     */
    private static ArrayList<NotifModel> notifList = new ArrayList<NotifModel>();
    NotifAdapter notifAdapter;
    FirebaseUser user;
    ProgressBar pBNotif;
    ControllerUrl controllerUrl;
    SharedPreferences session;
    String hp;
    /**
     * Both fields are written only inside doInBackground, on the worker thread.
     */
    JSONArray allNotif = null;
    NotifModel susunanNotif;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        user = FirebaseAuth.getInstance().getCurrentUser();

        controllerUrl = new ControllerUrl();
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read only here, so a number saved later by FragmentHome is used only once this view is
        // created again.
        hp = session.getString("nomorHP", "");

        pBNotif = (ProgressBar) view.findViewById(R.id.pBNotif);
        llData = (LinearLayout) view.findViewById(R.id.llData);
        nsNoData = (NestedScrollView) view.findViewById(R.id.nsNoData);
        // Starts in the empty state until a fetch returns rows.
        nsNoData.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);
        rvNotif = (RecyclerView) view.findViewById(R.id.rvNotif);

        //Recyclerview handler
        rvNotif.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Replaced a few lines below by the animator with 500 ms durations.
        rvNotif.setItemAnimator(new DefaultItemAnimator());
        notifAdapter = new NotifAdapter(getActivity(), notifList, nsNoData, llData);
        rvNotif.setAdapter(notifAdapter);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        rvNotif.setItemAnimator(itemAnimator);
        rvNotif.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return view;
    }

    @Override
    public void onResume() {
        // Emptied even when no fetch is started below, e.g. with no user or no stored number.
        notifList.clear();
        // An empty hp means FragmentHome has not yet stored a number, so there is nothing to ask
        // the server for.
        if(user != null && !hp.equals("")) {
            new getNotif(hp).execute((Void) null);
        }
        super.onResume();
    }

    class getNotif extends AsyncTask<Void, Void, Boolean> {
        private final String mHP;
        /**
         * Rows are collected here on the worker thread and only copied into notifList in
         * onPostExecute.
         */
        private final ArrayList<NotifModel> rows = new ArrayList<>();

        getNotif(String hp) {
            mHP = hp;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the progress bar can be shown here before
            // the request.
            pBNotif.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Stays false when the request or parsing throws, or when "sukses" is 0.
            boolean data = false;
            try{
                FormBody.Builder formBody = new FormBody.Builder();

                formBody.add("hp", mHP);

                //BUILD THE BODY
                RequestBody body = formBody.build();
                HttpClient httpClient = new HttpClient();
                String postResponse = httpClient.doPostBody(controllerUrl.getURLgetNotif(), body);

                //CATCH LOG
                Log.d("onSuccess",postResponse);
                JSONObject response = new JSONObject(postResponse);
                int jikaSukses = response.getInt("sukses");
                Log.d("onSuccess", Integer.toString(jikaSukses));

                if (jikaSukses == 0){
                    data = false;
                }
                else{
                    //GET THE ARRAY JSON
                    allNotif = response.getJSONArray("account");

                    // Each array element becomes one NotifModel, e.g. two objects give two rows;
                    // if an element lacks a field, JSONException ends the loop and rows added
                    // before it are still shown.
                    for (int i=0; i < allNotif.length(); i++){
                        JSONObject account = allNotif.getJSONObject(i);

                        // Reads "id" as an int and "judul", "isi" and "tanggal" as strings, in the
                        // order NotifModel's constructor takes them.
                        susunanNotif = new NotifModel(account.getInt("id"), account.getString("judul"),
                                account.getString("isi"), account.getString("tanggal"));
                        rows.add(susunanNotif);
                    }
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
            }
            else{
                Log.d("onSuccess","gagal");
            }
            // Hidden after success and failure alike.
            pBNotif.setVisibility(View.GONE);
            // Filled here on the main thread, replacing what an earlier fetch left
            notifList.clear();
            notifList.addAll(rows);
            // An empty list, whether from a failed fetch or from no notifications, shows the
            // no-data view.
            if (notifList.isEmpty()){
                nsNoData.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            }
            else{
                nsNoData.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
            // Redraws the list from notifList after its contents were replaced.
            notifAdapter.notifyDataSetChanged();
        }
    }
}
