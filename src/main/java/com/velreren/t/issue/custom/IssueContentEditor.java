/*
 * EditText that counts its text after every edit and shows how many of MAX_WORD_NUMBER (140) units
 * remain. In that count a character above 0x0100 weighs two halves and any other weighs one,
 * rounded up to whole units. The result is written into issue_content_cal through the R.string.zi
 * format. canGoView is disabled while the text is empty. Both views are optional and stay
 * untouched until callers assign them.
 */
package com.velreren.t.issue.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velreren.t.R;

public class IssueContentEditor extends EditText{
    private View canGoView;
    public TextView issue_content_cal;
    public static final  int MAX_WORD_NUMBER = 140;
    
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
           // Refresh mHanLen first, because length_Han only reads the cached value.
           init_length_Han();
           // Example: "ab中" gives 2 + 2 = 4 halves, (4+1)/2 = 2 units, so 138 remain. Nothing
           // clamps the result, so past 140 units it goes negative.
           int cLength=IssueContentEditor.MAX_WORD_NUMBER-length_Han();
           if(issue_content_cal != null){
               issue_content_cal.setText(String.format(getContext().getResources().getString(R.string.zi), String.valueOf(cLength)));
           }
           if(canGoView!=null){
               // Empty text disables the view both as clickable and as enabled; any content turns
               // both back on.
               if(s==null||s.length()==0){
                   canGoView.setClickable(false);
                   canGoView.setEnabled(false);
               }else{
                   canGoView.setClickable(true);
                   canGoView.setEnabled(true);
               }
           }
       }
       
    } ;
    
    /**
     * 文本长度，字符码大于 0x0100 的字符计为两个
     */
    private  int mHanLen;
    
    /**
     * Returns the count cached by the last init_length_Han call; before any call mHanLen is 0, so
     * this returns 0.
     */
    public int length_Han(){
        return (mHanLen+1)/2;
    }
    
    /**
     * Starts from one half per character and adds one more for each char above 0x0100, so exactly
     * 0x0100 still counts one. Example: "a" gives 1 half, and (1+1)/2 = 1 unit.
     */
    public int init_length_Han(){
        Editable s= this.getText();
        int len = 0;
        if(s != null && s.length()>0){
            int total = s.length();
            len = s.length();
            for (int i = 0; i < total; i++) {
                if (s.charAt(i) > 0x0100)
                    len ++ ;
            } 
        }
        mHanLen = len;
        
        return (mHanLen+1)/2;
    }
    public IssueContentEditor(Context context) {
        this(context,null);
        // Only this path counts at construction; through the two-argument constructor alone,
        // mHanLen stays 0 until the first edit.
        init_length_Han();
    }

    public IssueContentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(watcher);
    }
    
    
    
    
    

}
