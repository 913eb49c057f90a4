/*
 * Builds FeedItemAdapter instances through one shared factory object, because the adapter and
 * AbstractOnClickFactory are inner classes that need an enclosing instance. The adapter's count,
 * item and id are fixed at 0 and null. In getView, the mode decides whether a recycled view is
 * reused as is or rebound. Rebinding tags the view with {view, position} and forwards clicks to
 * the given AbstractOnClickFactory.
 */
package com.velreren.t.issue.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;

public class QyFeedAdapterFactory {
    
    /**
     * Serves as the enclosing instance for every adapter made by getInstance.
     */
    protected static QyFeedAdapterFactory mFactory = new QyFeedAdapterFactory();
    
    public static FeedItemAdapter getInstance(Context mContext,int mMode,AbstractOnClickFactory mOnClickFactory){
       // Each call returns a new adapter, and all of them share mFactory.
       return mFactory.new FeedItemAdapter(mContext,mMode,mOnClickFactory);
    }
    
    public static final int MODE_RETURN = 1;
    public static final int MODE_HASHMAP = 2;
    
    /**
     * Being an inner class, any subclass also needs a QyFeedAdapterFactory instance to be created.
     */
    public abstract class AbstractOnClickFactory{
       public abstract void onClick(View paramView);
    }
   
    public class FeedItemAdapter extends BaseAdapter{
       protected Context mContext;
       protected int mMode = MODE_RETURN;
       protected AbstractOnClickFactory mOnClickFactory; 
       
       public FeedItemAdapter (Context mContext, int mMode,AbstractOnClickFactory mOnClickFactory){
           super();
           this.mContext = mContext;
           this.mMode = mMode;
           this.mOnClickFactory = mOnClickFactory;
       }
       protected HashMap<String, ImageView> mImageViewHashMap=new HashMap<String, ImageView>();
       protected HashMap<String, View> mInflateViewHashMap=new HashMap<String, View>();
       
       @Override
       public int getCount() {
           return 0;
       }

       @Override
       public Object getItem(int position) {
           return null;
       }

       @Override
       public long getItemId(int position) {
           return 0;
       }
       
       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           // In MODE_RETURN a recycled view is handed back untouched. MODE_HASHMAP and any other
           // mode fall through and rebind it; with none to recycle a new, empty row is made.
           if(convertView!=null){
               switch(mMode){
               case MODE_RETURN:
                   return convertView;
               case MODE_HASHMAP:
                   break;
               }
           }else
               convertView = new View(mContext);
           // Carries the view and its position, so a click handler can read the position as
           // element 1 of the tag array.
           Object[] param = new Object[]{
                   convertView,position
           };
           convertView.setTag(param);
           // A new listener is set on every bind, and it does nothing when no factory was
           // supplied.
           convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(mOnClickFactory!=null){
                       mOnClickFactory.onClick(v);
                   }
               }
           });
           return convertView;
       }
   }

}
