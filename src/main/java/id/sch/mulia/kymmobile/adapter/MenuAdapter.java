/*
 * Shows menu entries as rows, each with a title and an icon resource read from two parallel lists
 * at the same position. Tapping the first row opens TujuanDaftarActivity, and the other rows have
 * no action.
 */
package id.sch.mulia.kymmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.sch.mulia.kymmobile.R;
import id.sch.mulia.kymmobile.konfirmasi.TujuanDaftarActivity;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {

    private ArrayList<String> menuList;
    private Context context;
    /**
     * Read with the same index as menuList, so it must hold at least as many entries. If it is
     * shorter, binding the missing row throws IndexOutOfBoundsException.
     */
    private ArrayList<Integer> iconList;

    public MenuAdapter(Context context, ArrayList<String> menuList, ArrayList<Integer> iconList) {
        this.menuList = menuList;
        this.context = context;
        this.iconList = iconList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        ImageView imgIcon;
        LinearLayout llMenu;

        public MyViewHolder(View view) {
            super(view);

            txtTitle = view.findViewById(R.id.txtTitle);
            imgIcon = view.findViewById(R.id.imgIcon);
            llMenu = view.findViewById(R.id.llMenu);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_account_add_menu, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (!menuList.isEmpty()) {

            holder.txtTitle.setText(menuList.get(position));
            holder.imgIcon.setImageResource(iconList.get(position));

            holder.llMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when the row was bound. Only index 0 starts a
                    // screen, and taps on other rows are ignored.
                    if (position == 0) {
                        context.startActivity(new Intent(context, TujuanDaftarActivity.class));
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
        // Only menuList sets the row count; the length of iconList is never checked.
        return menuList.size();
    }
}
