/*
 * EditText that, after every edit, enables an optional canGoView and then passes the Editable on
 * to an optional SuggestTextWatcher. Callers set both before typing starts.
 */
package com.velreren.t.issue.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class IssueSuggestEditor extends EditText{
    
    protected SuggestTextWatcher sWatcher;

    private View canGoView;
    
    
    public void setCanGoView(View view) {
       this.canGoView = view; 
    }
    
    protected TextWatcher watcher = new TextWatcher(){

       @Override
       public void onTextChanged(CharSequence s, int start, int before,int count) {
           
       }

       @Override
       public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        
       }

       @Override
       public void afterTextChanged(Editable s) {
           // Enables on every change, including one that empties the text.
           if(canGoView!=null){
               canGoView.setClickable(true);
               canGoView.setEnabled(true);
           }
           
           // The caller's watcher runs after the view is enabled, and only when one was set.
           if(sWatcher!=null){
               sWatcher.afterTextChanged(s);
           }
       }
       
    } ;
    
    public IssueSuggestEditor(Context context) {
        this(context,null);
    }

    /**
     * The internal watcher is registered here, and the one-argument constructor reaches it through
     * this(context, null).
     */
    public IssueSuggestEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(watcher);
    }
    
    public void setSuggestTextWatcher(SuggestTextWatcher sWatcher){
        this.sWatcher = sWatcher;
    }
    
    
    /**
     * Callback receiving each edit after the view state is updated.
     */
    public interface SuggestTextWatcher{
        public void afterTextChanged(Editable s);
    }
    
    
    

}
