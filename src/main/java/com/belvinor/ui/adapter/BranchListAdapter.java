package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.belvinor.parse.Restaurant;
import java.util.ArrayList;

public class BranchListAdapter extends BaseAdapter {
    public BranchListAdapter(FragmentActivity fragmentActivity) {  }
    public void setListData(ArrayList<Restaurant> restaurantList) { }
    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
}
