/*
 * ListView that shows an IssueSuggestObject array through its own adapter. Each row shows the
 * suggestion's name and its nameAlias with that name stripped. A given container is shown only
 * while the array has entries. Each row is tagged with its IssueSuggestObject and gets the click
 * listener from issueSuggetItemOnClick, read when the row is built, so that field must be set
 * before rows are drawn.
 */
package com.velreren.t.issue.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.t.R;

import java.util.regex.Pattern;

public class IssueSuggestListView extends ListView {

    public IssueSuggestListView(Context context) {
        this(context, null);
    }

    public IssueSuggestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    public IssueSuggetItemOnClick issueSuggetItemOnClick;
    
    /**
     * A null or empty array gives the adapter zero rows and hides the frame. A null frame is
     * simply skipped.
     */
    public void setAdapter(IssueSuggestObject[] suggestObj, ViewGroup issue_suggest_frame){
        IssueSuggestAdapter suggestAdapter = new  IssueSuggestAdapter(suggestObj);
        super.setAdapter(suggestAdapter);

        if(issue_suggest_frame!=null){
            if(suggestObj!=null&&suggestObj.length>0){
                issue_suggest_frame.setVisibility(View.VISIBLE);
            }else{
                issue_suggest_frame.setVisibility(View.GONE);
            }
        } 
    }
    
    class IssueSuggestAdapter extends BaseAdapter {
        public IssueSuggestObject[] suggestObj;
        public IssueSuggestAdapter( IssueSuggestObject[] suggestObj) {
            this.suggestObj = suggestObj;
        }

        @Override
        public int getCount() {
            if(suggestObj==null){
                return 0;
            }
            return suggestObj.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the object; listeners get the object from the row's tag
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IssueSuggestObject sObj=suggestObj[position];
            
            // A null entry leaves convertView as it was passed in.
            if(sObj!=null){
                // A fresh row is inflated for every call; any recycled convertView is discarded.
                convertView = View.inflate(getContext(), R.layout.qy_issue_suggest_item, null);
                if( convertView!=null){
                    TextView  issue_suggest_name = (TextView) convertView.findViewById(R.id.issue_suggest_name);
                    if(issue_suggest_name!=null){
                        issue_suggest_name.setText(sObj.name);
                    }
                    TextView  issue_suggest_annotation = (TextView) convertView.findViewById(R.id.issue_suggest_annotation);
                    if(issue_suggest_annotation!=null){
                        // The name is removed literally. For example, nameAlias "A / B" with name
                        // "A" shows "B".
                        issue_suggest_annotation.setText(sObj.nameAlias.replaceFirst(Pattern.quote(sObj.name), "").replaceFirst("/", "").trim());
                    }
                    // The tag lets the shared click listener tell which suggestion was tapped.
                    convertView.setTag(sObj);
                    if(issueSuggetItemOnClick!=null){
                        convertView.setOnClickListener(issueSuggetItemOnClick);
                    }
                } 
            }
            return convertView;
        }

    }


    /**
     * Adds nothing to OnClickListener; it only types the field the adapter uses.
     */
    public interface IssueSuggetItemOnClick extends OnClickListener {
    };

}
