/*
 * Shows notifications as rows with a title, a date and an HTML body rendered in a WebView inside
 * each row. Each row sits in a SwipeLayout whose swiping is turned off when the holder is created.
 * remove takes an item out of the given list by equals and animates its row away.
 */
package id.sch.mulia.kymmobile.adapter;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import id.sch.mulia.kymmobile.R;
import id.sch.mulia.kymmobile.model.NotifModel;

import java.util.ArrayList;

public class NotifAdapter extends RecyclerView.Adapter<NotifAdapter.MyViewHolder> {

    /**
     * The caller's list, used as given; remove changes it in place.
     */
    private ArrayList<NotifModel> notifList;
    private Context context;
    private NestedScrollView nsNoData;
    private LinearLayout llData;

    public NotifAdapter(Context context, ArrayList<NotifModel> notifList, NestedScrollView nsNoData, LinearLayout llData) {
        this.notifList = notifList;
        this.context = context;
        this.nsNoData = nsNoData;
        this.llData = llData;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvJudul, btnDetail, tvTanggal;
        WebView webViewNotif;
        LinearLayout tvGeser_Kekiri;
        SwipeLayout swipeLayout;

        public MyViewHolder(View view) {
            super(view);

            tvJudul = view.findViewById(R.id.tvJudul);
            btnDetail = view.findViewById(R.id.btnDetail);
            tvTanggal = view.findViewById(R.id.tvTanggal);
            webViewNotif = view.findViewById(R.id.webViewNotif);
            swipeLayout = view.findViewById(R.id.swipe);
            tvGeser_Kekiri = view.findViewById(R.id.bottom_wrapper);

            // Turned off once per holder, so no row can be swiped open, even though a show mode is
            // set during binding.
            swipeLayout.setSwipeEnabled(false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated without attaching, because the RecyclerView adds the row to the parent itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_notification_detail, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (!notifList.isEmpty()) {

            int pos = position;
            // A position beyond the size falls back to the last index; for example, position 4
            // with 2 items gives pos 1.
            if (notifList.size() < position) {
                pos = notifList.size() - 1;
            }

            final NotifModel notifModel = notifList.get(pos);

            holder.tvJudul.setText(notifModel.getJudul());
            holder.tvTanggal.setText(notifModel.getTanggal());
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Loads the body as inline HTML, declared UTF-8 and taken as it is (so "#" and "%" stay),
            // each time the row is bound; recycled rows reload their content.
            holder.webViewNotif.loadDataWithBaseURL(null, notifModel.getIsi_pengumuman(), "text/html; charset=utf-8", "utf-8", null);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count is the list size, which remove lowers before it sends notifyItemRemoved.
        return notifList.size();
    }

    /**
     * Removes the notification's row. One that is not in the list gives -1, and the
     * IndexOutOfBoundsException of remove(-1) is caught, so nothing changes.
     */
    public void remove(NotifModel notif) {
        try {
            int pos = notifList.indexOf(notif);
            notifList.remove(pos);
            notifyItemRemoved(pos);
        } catch (IndexOutOfBoundsException e) {

        }
    }
}
