/*
 * Static launchers each build or take an IssueSearchObject, stamp it with a Create_Issue_Type and
 * the fields that type needs, store it in the static QyIssueActivity.iSearchObjParameter and start
 * QyIssueActivity. The object is handed over through that shared field rather than through intent
 * extras. The QyIssueActivity launchers return without starting anything when a required argument
 * is null. issueGrade instead starts QyIssueGradeActivity for a result, and onActivityResult
 * applies a returned rating to a QyIssueActivity's rating views.
 */
package com.velreren.t.issue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velreren.t.feed.data.Feed;
import com.velreren.t.issue.custom.IssueSearchObject;
import com.velreren.t.utility.BaseActivity;

public class QyIssueCreator implements IQyIssueCmd {
	public static void issueShareSth(Context context, IssueSearchObject iSearchObj){
		if(context == null)
			return;
		
		Intent intent = new Intent(context, QyIssueActivity.class); 
		 
		// A null object starts the screen without touching iSearchObjParameter, which keeps
		// whatever it held before. A non-null one is retyped in place, which changes the caller's
		// object.
		if(iSearchObj != null){
			iSearchObj.Create_Issue_Type = ISSUE_TYPE_SHARE_STH;
			QyIssueActivity.iSearchObjParameter = iSearchObj;
		}
		context.startActivity(intent);
	}
		
	public static void issueFyiTrend(Context context, String fid, String feedRootId) {
		// Both ids are required; if either is missing, nothing is started.
		if(context == null || fid == null || feedRootId == null)
			return;
		
		Intent intent = new Intent(context, QyIssueActivity.class); 
		 
		IssueSearchObject iSearchObj = new IssueSearchObject();
		
		iSearchObj.fid = fid;
		iSearchObj.feedRootId = feedRootId;
		iSearchObj.Create_Issue_Type = ISSUE_TYPE_FYI_TREND;
		QyIssueActivity.iSearchObjParameter = iSearchObj;
		context.startActivity(intent);
	}

	public static void issueFyiTrend(Context context, Feed feed) {
		if(context == null || feed == null || feed.fid == null)
			return;
		
		Intent intent = new Intent(context, QyIssueActivity.class); 
		 
		IssueSearchObject iSearchObj = new IssueSearchObject();
		
		iSearchObj.fid = feed.fid;
		// The root id starts as the feed's own id, so a feed with no rt is its own root.
		iSearchObj.feedRootId = feed.fid;
		
		/* set feeroot id */
		Feed tempFeed = feed.rt;
		// Walks the rt chain to its last feed with a non-null fid: for feed F3 whose rt is F2
		// whose rt is F1, feedRootId ends as F1's fid.
		while(tempFeed!=null && tempFeed.fid != null){
			iSearchObj.feedRootId = tempFeed.fid;
			tempFeed = tempFeed.rt;
		}
	
		/* delivery content */
		String uname = "";
		if(feed.feedUser != null){
			uname = feed.feedUser.uname;		
		}
	
		// Content is set only for a feed that has an rt, as "//@" + uname + ":" + content. User
		// "u" and content "hi" give "//@u:hi", and a missing feedUser gives "//@:hi".
		if(feed.rt != null){
			iSearchObj.feedCnt = "//@" + uname + ":" + feed.feedCnt;
		}
		iSearchObj.Create_Issue_Type = ISSUE_TYPE_FYI_TREND;
		QyIssueActivity.iSearchObjParameter = iSearchObj;
		context.startActivity(intent);
	}
	
	public static void issueCreateDiscuss(Context context,String aid,String title) {
		if(context == null)
			return;
		
		Intent intent = new Intent(context, QyIssueActivity.class); 
		 
		IssueSearchObject iSearchObj = new IssueSearchObject();		
		// Null arguments become an empty aid and a fixed default title instead of stopping the
		// launch.
		if(aid !=null)
			iSearchObj.aid = aid;
		else
			iSearchObj.aid = "";
		
		if(title != null)
			iSearchObj.title = title;
		else
			iSearchObj.title = "发布评论";
		iSearchObj.Create_Issue_Type = ISSUE_TYPE_DISCUSS;
		QyIssueActivity.iSearchObjParameter = iSearchObj;
		context.startActivity(intent);		
	}
	
	public static void issueReplyComment(Context context,
			String fid, String recid, String reuid) {
		// All three ids are required; any null one stops the launch.
		if(context == null || fid == null || recid == null || reuid == null)
			return;
		
		Intent intent = new Intent(context, QyIssueActivity.class); 
		 
		IssueSearchObject iSearchObj = new IssueSearchObject();

		iSearchObj.fid = fid;
		iSearchObj.recid = recid;
		iSearchObj.reuid = reuid;
		iSearchObj.Create_Issue_Type = ISSUE_TYPE_REPLY_COMMENT;
		QyIssueActivity.iSearchObjParameter = iSearchObj;
		context.startActivity(intent);		
	}

	public static void issueFeedBack(Context context) {
		if(context == null)
			return;
		
		Intent intent = new Intent(context, QyIssueActivity.class); 
		 
		IssueSearchObject iSearchObj = new IssueSearchObject();	
		// Every feedback screen gets the same fixed aid.
		iSearchObj.aid = "3000083";
		iSearchObj.Create_Issue_Type = ISSUE_TYPE_FEEDBACK;
		QyIssueActivity.iSearchObjParameter = iSearchObj;
		context.startActivity(intent);
	}
	
	public static void issueGrade(BaseActivity activity, int requestCode) {
		// The activity is not null-checked. The request code is also passed as the "result_Code"
		// extra, and the result returns to the given activity's onActivityResult under the same
		// code.
		Intent intent = new Intent(activity, QyIssueGradeActivity.class); 
		Bundle bundle=new Bundle(); 
		bundle.putInt("result_Code", requestCode); 
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Result process callback
	 */
	protected static void onActivityResult(QyIssueActivity activity, int requestCode, int resultCode, Intent data) {
		// Without an intent there is no rating to read. A non-numeric action string throws
		// NumberFormatException out of this method after the rating view has been disabled.
		if(data == null)
			return;
		switch (requestCode) {
		case RESULT_CODE_GRATE_SEEN:		
			if(activity.issue_s_result_grade != null){
				activity.issue_s_result_grade.setClickable(false);
				activity.issue_s_result_grade.setEnabled(false);
				activity.issue_s_result_grade.setRating(Float
						.parseFloat(data.getAction()));
				activity.issue_s_result_grade.setVisibility(View.VISIBLE);
				
				if(activity.issue_s_result_grade_heart != null)
					activity.issue_s_result_grade_heart.setVisibility(View.GONE);
				
				if(activity.issue_s_result_grade_frame != null)
					activity.issue_s_result_grade_frame.setVisibility(View.VISIBLE);
				
				// Unlike the base class handler, this helper does not change the issue_i_like
				// label text.
				activity.setIssueSearchResultHookIfVisible(true,false,false);
			}		
			break;
			
		case RESULT_CODE_GRATE_LIKE:			
			if(activity.issue_s_result_grade_heart != null){
				activity.issue_s_result_grade_heart.setClickable(false);
				activity.issue_s_result_grade_heart.setEnabled(false);
				activity.issue_s_result_grade_heart.setRating(Float
						.parseFloat(data.getAction()));	
				activity.issue_s_result_grade_heart.setVisibility(View.VISIBLE);
			
				if(activity.issue_s_result_grade != null)
					activity.issue_s_result_grade.setVisibility(View.GONE);
				
				if(activity.issue_s_result_grade_frame != null)
					activity.issue_s_result_grade_frame.setVisibility(View.VISIBLE);
				
				activity.setIssueSearchResultHookIfVisible(false,false,true);
			}				
			break;
		}
	}
}
