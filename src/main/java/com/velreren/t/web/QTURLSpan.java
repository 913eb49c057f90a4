package com.velreren.t.web;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QTURLSpan extends URLSpan {

    private static final String HREF = " <a href=\"%s\">%s</a> ";
    
    public QTURLSpan(Parcel src) {
        super(src);
    }

    public QTURLSpan(String url) {
        super(url);
    }

    /**
     * deep copy of URLSpan
     * @param sp the source
     * @return the dest after copy
     */
    public static QTURLSpan create(URLSpan sp) {
        // Only the URL is carried over to the new span.
        return new QTURLSpan(sp.getURL());
    }

    /**
     * bring up some web view container to drop to some specific link address
     */
    @Override
    public void onClick(View widget) {
        final Context ctx = widget.getContext();
        String url = getURL();
        
        // Opens the link inside WebAct, not an outside browser.
        WebAct.creator(ctx, url, false);
    }
    
    /**
     * add <a href="xxx">xxx</a> to url string
     * @param src
     * @return
     */
    public static String textAutoLink(String src) {
    	if(src == null ||  src.trim().length() == 0){
    		return src;
    	}
    	
    	// Scheme letters, then host up to '/' or ':', optional port, then path until '#',
    	// whitespace or a character from U+0100 up.
    	String regex_x = "([a-z|A-Z]+)://([^/:]+)(:\\d*)?([^#\\s[\\u0100-\\uffff]]*)";
    	
    	String destStr = "";
    	
    	Pattern p = Pattern.compile(regex_x);
		Matcher m = p.matcher(src);
		
		// groupCount counts the groups in the pattern, here 4, so this early return is not
		// reached.
		int count = m.groupCount();
		
		if(count == 0){
			return src;
		}
		
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String str = m.group(0);		
			
			// The matched text is HTML-escaped before it is used as both the href and the link
			// text.
			String encoded = TextUtils.htmlEncode(str);
			
			destStr = String.format(HREF, encoded, encoded );
			
			// Replaces this match where it stands, so a repeated link, or one that another
			// starts with, is wrapped once.
			m.appendReplacement(sb, Matcher.quoteReplacement(destStr));

		}
		m.appendTail(sb);
    	
    	return sb.toString();
    }
}
