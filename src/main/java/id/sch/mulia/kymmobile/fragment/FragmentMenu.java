/*
 * Shows a fixed menu, currently the single "Konfirmasi Transfer" entry with its icon, in a
 * vertical RecyclerView through MenuAdapter, with divider lines and 500 ms add and remove
 * animations.
 */
package id.sch.mulia.kymmobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import id.sch.mulia.kymmobile.R;
import id.sch.mulia.kymmobile.adapter.MenuAdapter;

import java.util.ArrayList;

public class FragmentMenu extends Fragment{
    /**
     * Static, so shared by every instance; onCreateView clears both lists before filling them, so
     * recreating the view does not duplicate entries.
     */
    private static ArrayList<String> menuList = new ArrayList<String>();
    private static ArrayList<Integer> iconList = new ArrayList<Integer>();
    MenuAdapter menuAdapter;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        menuList.clear();
        menuList.add("Konfirmasi Transfer");
        iconList.clear();
        // Icons go in the same order as the entries, one for each.
        iconList.add(R.mipmap.ic_confirm);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuAdapter = new MenuAdapter(getActivity(), menuList, iconList);
        recyclerView.setAdapter(menuAdapter);

        // Replaces the default animator so item adds and removals take 500 ms.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return view;
    }
}
