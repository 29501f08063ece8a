/*
 * Shows Account entries as swipeable rows, each with type, name and number, a delete button and a
 * detail button. The list and the two container views come from the caller, so deleting a row
 * changes that same list and switches between the data view and the empty-state view. Two account
 * types open a detail screen, either from the detail button or from a double tap on the row; rows
 * of other types only display.
 */
package id.sch.mulia.kymmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import id.sch.mulia.kymmobile.R;
import id.sch.mulia.kymmobile.konfirmasi.KonfirmasiDetailActivity;
import id.sch.mulia.kymmobile.model.Account;
import id.sch.mulia.kymmobile.psb.BiodatapsbActivity;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.MyViewHolder> {

    /**
     * The same ArrayList the constructor receives, with no copy; rows are read from it and removed
     * from it in place.
     */
    private ArrayList<Account> accountList;
    private Context context;
    /**
     * Visible while accountList has rows; when the last row is deleted it is hidden and nsNoData
     * is shown instead.
     */
    private LinearLayout llData;
    private NestedScrollView nsNoData;

    public AccountAdapter(Context context, ArrayList<Account> accountList, LinearLayout llData, NestedScrollView nsNoData) {
        this.accountList = accountList;
        this.context = context;
        this.llData = llData;
        this.nsNoData = nsNoData;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAccountType, tvAccountName, tvAccountNumber, btnDetail, btnHapus;
        LinearLayout tvGeser_Kekiri, llbtn;
        SwipeLayout swipeLayout;

        public MyViewHolder(View view) {
            super(view);

            tvAccountType = view.findViewById(R.id.tvAccountType);
            tvAccountName = view.findViewById(R.id.tvAccountName);
            tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            btnDetail = view.findViewById(R.id.btnDetail);
            btnHapus = view.findViewById(R.id.btnHapus);
            swipeLayout = view.findViewById(R.id.swipe);
            tvGeser_Kekiri = view.findViewById(R.id.bottom_wrapper);
            llbtn = view.findViewById(R.id.llbtn);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_account_detail, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // With an empty list nothing is set. getItemCount is 0 then, so normally no row is bound.
        if (!accountList.isEmpty()) {

            int pos = position;
            // A position greater than the size falls back to the last index: with 3 items and
            // position 5, pos becomes 2.
            if (accountList.size() < position) {
                pos = accountList.size() - 1;
            }

            final Account account = accountList.get(pos);

            holder.tvAccountType.setText(account.getAccount_type());
            // Only the displayed number gets the prefix: number 17 shows as KNF-17, while the
            // detail screen is still given 17.
            if (account.getAccount_type().equals("KONFIRMASI TRANSFER")) {
                holder.tvAccountNumber.setText("KNF-"+account.getAccount_number());
            } else {
                holder.tvAccountNumber.setText(account.getAccount_number());
            }
            holder.tvAccountName.setText(account.getAccount_name());

            holder.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only "KONFIRMASI TRANSFER" and "PSB" open a screen, and any other type
                    // ignores the click. The double tap below makes the same choice.
                    if (account.getAccount_type().equals("KONFIRMASI TRANSFER")) {
                        Intent konfirmasi = new Intent(context, KonfirmasiDetailActivity.class);
                        konfirmasi.putExtra("id_konfirmasi", account.getAccount_number());
                        context.startActivity(konfirmasi);
                    } else if (account.getAccount_type().equals("PSB")) {
                        Intent psb = new Intent(context, BiodatapsbActivity.class);
                        psb.putExtra("nodaftar", account.getAccount_number());
                        context.startActivity(psb);
                    }
                }
            });

            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.btnHapus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove finds the account by equals. The views are then set from the list
                    // size after removal, so deleting the last row shows the empty-state view.
                    remove(account);
                    if (accountList.isEmpty()) {
                        nsNoData.setVisibility(View.VISIBLE);
                        llData.setVisibility(View.GONE);
                    } else {
                        nsNoData.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Double tap opens the detail screen
            holder.llbtn.setOnClickListener(new View.OnClickListener() {
                // Each listener has its own counter. A new listener is made on every bind, so a
                // rebound row starts counting from zero.
                int clickCount = 0;

                @Override
                public void onClick(View v) {
                    clickCount++;

                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            clickCount = 0;
                        }
                    };

                    // The first tap schedules a reset 250 ms later, and a second tap before then
                    // opens the detail. Taps at 0 ms and 180 ms open it. Taps at 0 ms and 300 ms
                    // count as two single taps, because the count was reset in between.
                    if (clickCount == 1) {
                        handler.postDelayed(r, 250);
                    } else if (clickCount == 2) {
                        if (account.getAccount_type().equals("KONFIRMASI TRANSFER")) {
                            Intent konfirmasi = new Intent(context, KonfirmasiDetailActivity.class);
                            konfirmasi.putExtra("id_konfirmasi", account.getAccount_number());
                            context.startActivity(konfirmasi);
                        } else if (account.getAccount_type().equals("PSB")) {
                            Intent psb = new Intent(context, BiodatapsbActivity.class);
                            psb.putExtra("nodaftar", account.getAccount_number());
                            context.startActivity(psb);
                        }
                        // Reset at once so a further tap starts a new pair. The reset posted by
                        // the first tap still runs later and sets zero again.
                        clickCount = 0;
                    }
                }
            });
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return accountList.size();
    }

    /**
     * indexOf returns -1 for an item already removed, and ArrayList.remove(-1) throws
     * IndexOutOfBoundsException, which this catch ignores.
     */
    public void remove(Account account) {
        try {
            int pos = accountList.indexOf(account);
            accountList.remove(pos);
            notifyItemRemoved(pos);
        } catch (IndexOutOfBoundsException e) {

        }
    }
}
