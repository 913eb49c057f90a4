/*
 * A ListView subclass with static helpers that look up a header or a footer view inside any
 * ListView by resource id and set its visibility, doing nothing when that view is not found.
 */
package com.velreren.t.feed.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.velreren.t.R;

public class XListView extends ListView {

    public static void setHeaderViewVisibility(final ListView listView, final int visibility){
        View headerView = listView.findViewById(R.layout.qy_refresh);
        if(headerView!= null){
            headerView.setVisibility(visibility);
        }
    }

    public static void setFooterViewVisibility(final ListView listView, final int visibility){
        View footerView = listView.findViewById(R.layout.qy_baselist_footer);
        if(footerView!= null){
            footerView.setVisibility(visibility);
        }
    }

    public XListView(Context context) {
        super(context);
    }

}
