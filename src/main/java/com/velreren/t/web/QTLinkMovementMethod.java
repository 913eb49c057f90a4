package com.velreren.t.web;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes links in a TextView clickable and opens a tapped link inside the app (QTURLSpan) instead
 * of an outside browser. The text may be set after setLink.
 */
public class QTLinkMovementMethod extends LinkMovementMethod {
	private static QTLinkMovementMethod sInstance;

	public static void setLink(TextView tv) {
		if (tv == null) {
			return;
		}
		if (sInstance == null) {
			sInstance = new QTLinkMovementMethod();
		}
		tv.setMovementMethod(sInstance);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout != null) {
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
				if (links.length != 0) {
					QTURLSpan.create(links[0]).onClick(widget);
					return true;
				}
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
