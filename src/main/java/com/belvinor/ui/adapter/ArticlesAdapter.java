package com.belvinor.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.belvinor.parse.Article;
import java.util.List;

public class ArticlesAdapter extends BaseAdapter {
    public ArticlesAdapter(FragmentActivity fragmentActivity) {  }
    public void setAdapterType(int i) { }
    public void setListData(List<Article> searchResultArticleList) { }
    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
}
