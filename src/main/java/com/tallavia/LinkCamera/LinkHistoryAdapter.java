/*
 * Supplies rows for a list of links from the ArrayList the caller passes in, which it keeps by
 * reference, so addLink and removeLink change the caller's list too. addLink inserts at index 0,
 * so positions run newest first. getView picks each row's icon and background from the LinkItem's
 * type and shows its text.
 */
package com.tallavia.LinkCamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LinkHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<LinkItem> links;
    LinkHistoryAdapter(Context context, ArrayList<LinkItem> links)
    {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.links = links;
    }

    @Override
    public LinkItem getItem(int i) {
        return this.links.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    void addLink(LinkItem link)
    {
        // The adapter never calls notifyDataSetChanged, so its owner must do so after adding or
        // removing for the list to redraw.
        this.links.add(0, link);
    }

    void removeLink(int index)
    {
        // index counts from the newest link; an index outside 0 to getCount() minus one makes
        // ArrayList throw IndexOutOfBoundsException.
        this.links.remove(index);
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored; passing the parent
        // with attachToRoot false sizes the row for the list without adding it.
        View v = inflater.inflate(R.layout.history_list, viewGroup, false);
        LinkItem link = links.get(i);
        ImageView iconView = v.findViewById(R.id.imageViewIcon);
        LinearLayout mainLayout = v.findViewById(R.id.linearLayoutMain);
        int type = link.getType();
        // Any type other than 1, 2 or 3 keeps the layout's own icon and background.
        if(type == 3)
        {
            iconView.setImageResource(R.drawable.ic_phone_in_talk_black_24dp);
            mainLayout.setBackgroundResource(R.drawable.link_background_tel);
        }
        else if(type == 1)
        {
            iconView.setImageResource(R.drawable.ic_mail_black_24dp);
            mainLayout.setBackgroundResource(R.drawable.link_background_mail);
        }
        else if(type == 2)
        {
            iconView.setImageResource(R.drawable.ic_public_black_24dp);
            mainLayout.setBackgroundResource(R.drawable.link_background_web);
        }
        TextView linkText = v.findViewById(R.id.textViewLink);
        linkText.setText(link.getText());
        return v;
    }
}
