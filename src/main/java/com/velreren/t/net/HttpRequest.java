/*
 * Packs HTTP requests into Intent extras and hands each one to HttpService through
 * Context.startService. Each public helper fills a Bundle with an endpoint under "HTTP_URL" and,
 * usually, a query string under "HTTP_URL_PARAMETER". It then calls sendHttpReq2Svr, which adds
 * the shared routing keys: command id, message id, request type, sequence id, caller hash, cache
 * flag and sender list. The returned sequence id identifies the request to the caller, and 0 means
 * no service was started. Several helpers read the static BaseApplication.uid, so it must be set
 * before they are called.
 */
package com.velreren.t.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.t.MyQitanActivity;
import com.velreren.t.QitanTabActivity;
import com.velreren.t.act.HomeTabAct;
import com.velreren.t.debug.Log;
import com.velreren.t.ota.StatsUtils;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;

import java.net.URLEncoder;

/**
 * Has no fields. Each helper builds its own Bundle, so calls share no state here apart from
 * BaseApplication.uid.
 */
public class HttpRequest {
    /**
     * Send http request's command to server through HttpService.
     * 
     * @return If failed, will return 0; else will return sequence id.
     */
    public static long sendHttpReq2Svr(Context ctx, int iMsgId, Bundle data, String[] strSender, int iReqType) {
        // Turns caching off and uses the default command id 1000. The command id goes under
        // "HTTP", and the message id travels separately under "HTTP_CMD_DETAIL".
        return sendHttpReq2Svr(ctx, iMsgId, data, strSender, iReqType, false, 1000);
    }

    /**
     * Writes the routing keys into data, wraps the Bundle in an Intent for HttpService and starts
     * that service. A Bundle passed in by the caller is changed in place, so reusing it for a
     * second call overwrites the earlier keys. Returns the sequence id on success, and 0 when ctx
     * is null, when iMsgId is 1000 or when startService finds no service.
     */
    public static long sendHttpReq2Svr(Context ctx, int iMsgId, Bundle data, String[] strSender, int iReqType,
            boolean bUseCache, int iCmdId) {
        String strName = null;
        long iReqId = 0;

        // Both refusals happen before data is touched, so a rejected call builds no Intent and
        // leaves the caller's Bundle unchanged.
        if (ctx == null || 1000 == iMsgId) {
            return 0;
        }

        // Callers may pass null when they have nothing to add, but the routing keys below still
        // need a Bundle to live in.
        if (data == null) {
            data = new Bundle();
        }
        data.putInt("HTTP", iCmdId);
        data.putInt("HTTP_CMD_DETAIL", iMsgId);
        data.putInt("HTTP_TYPE", iReqType);
        // The sequence id is the wall-clock time in milliseconds at this moment. The same value is
        // stored in the Bundle and returned, so the caller and the service see one id.
        iReqId = System.currentTimeMillis();
        data.putLong("HTTP_SEQUENCEID", iReqId);
        // The context's hash code is sent with the request, and the same value is logged just
        // below.
        data.putInt("CONTEXT_HASHCODE", ctx.hashCode());

        Log.d("hash=" + ctx.hashCode());
        data.putBoolean("HTTP_URL_USECACHE", bUseCache);
        // An explicit sender list replaces the default. Otherwise the single entry is the runtime
        // class name of ctx, so an Activity subclass that calls this is listed under its own fully
        // qualified name.
        if (strSender != null) {
            data.putStringArray("HTTP_SENDER", strSender);
        } else { // default sender is the calling context's class
            strName = ctx.getClass().getName();
            if (strName == null) {
                return 0;
            }
            data.putStringArray("HTTP_SENDER", new String[] { strName });
        }
        // The Intent names HttpService by class and carries every key of data as an extra.
        Intent intent = new Intent(ctx, HttpService.class);
        intent.putExtras(data);
        // startService returns null when the service cannot be found. The call is then reported as
        // failed by returning 0 instead of the timestamp.
        ComponentName cls = ctx.startService(intent);
        if (cls == null) {
            iReqId = 0;
        } else {
            // Only the key names of the request are printed, not their values.
            System.err.println("SendCmd2Svr:  [reqId] " + iReqId + "  [data]" + data.keySet() + "[CMD]" + iMsgId);
        }
        return iReqId;
    }

    /**
     * Sent as request type 1 with message id 1001. Both fields are URL-encoded before joining, so
     * the email "a b@x" becomes "email=a+b%40x".
     */
    public static long sendLoginCmd2Svr(Context ctx, String strEmail, String strPwd) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("email=");
        strBuffer.append(strEmail == null ? null : URLEncoder.encode(strEmail));
        strBuffer.append("&pwd=");
        strBuffer.append(strPwd == null ? null : URLEncoder.encode(strPwd));
        data.putString("HTTP_URL", "auth/login.json");
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());

        return sendHttpReq2Svr(ctx, 1001, data, null, 1);
    }

    /**
     * Fetches the profile of the current user from BaseApplication.uid. This is one of the few
     * fixed helpers that lets the caller choose caching, so it must pass the default command id
     * 1000 itself through the long overload.
     */
    public static long sendMyFeedUserCmd2Svr(Context ctx, boolean bUseCache) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("users/show/%s.json", BaseApplication.uid));

        return sendHttpReq2Svr(ctx, 1003, data, null, 2, bUseCache, 1000);
    }

    /**
     * Uses the same path pattern as the current-user profile but for any uid, with message id 4001
     * and caching off.
     */
    public static long sendFeedUserDetailsCmd2Svr(Context ctx, String uid) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("users/show/%s.json", uid));

        return sendHttpReq2Svr(ctx, 4001, data, null, 2);
    }

    /**
     * The paging helpers in this group build "page=N&pagesize=M" from the numbers exactly as
     * given, so (2, 20) gives "page=2&pagesize=20". No range check is done here.
     */
    public static long sendMyFeedAttentionCmd2Svr(Context ctx, int pageNo, int pageSize, String uid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("page=");
        strBuffer.append(pageNo);
        strBuffer.append("&pagesize=");
        strBuffer.append(pageSize);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/follows/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1004, data, null, 2);
    }

    /**
     * Sends the same query as the uid overload, but the path uses BaseApplication.uid.
     */
    public static long sendMyFeedAttentionCmd2Svr(Context ctx, int pageNo, int pageSize) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("page=");
        strBuffer.append(pageNo);
        strBuffer.append("&pagesize=");
        strBuffer.append(pageSize);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/follows/%s.json", BaseApplication.uid));

        return sendHttpReq2Svr(ctx, 1004, data, null, 2);
    }

    /**
     * Sends the usual page and pagesize query to the fixed path "feeds/home_timeline.json" under
     * message id 3001.
     */
    public static long sendMetionedMeCmd2Svr(Context ctx, int pageNo, int pageSize) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("page=");
        strBuffer.append(pageNo);
        strBuffer.append("&pagesize=");
        strBuffer.append(pageSize);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", "feeds/home_timeline.json");

        return sendHttpReq2Svr(ctx, 3001, data, null, 2);
    }

    /**
     * Fans list for the given uid. It shares message id 1011 with the current-user overload below.
     */
    public static long sendMyFansCmd2Svr(Context ctx, int pageNo, int pageSize, String uid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("page=");
        strBuffer.append(pageNo);
        strBuffer.append("&pagesize=");
        strBuffer.append(pageSize);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/fans/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1011, data, null, 2);
    }

    /**
     * Fans list for the current user, taken from BaseApplication.uid.
     */
    public static long sendMyFansCmd2Svr(Context ctx, int pageNo, int pageSize) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("page=");
        strBuffer.append(pageNo);
        strBuffer.append("&pagesize=");
        strBuffer.append(pageSize);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/fans/%s.json", BaseApplication.uid));

        return sendHttpReq2Svr(ctx, 1011, data, null, 2);
    }

    /**
     * Paged list for any uid under message id 1005. No current-user overload exists.
     */
    public static long sendListenListCmd2Svr(Context ctx, int pageNo, int pageSize, String uid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("page=");
        strBuffer.append(pageNo);
        strBuffer.append("&pagesize=");
        strBuffer.append(pageSize);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/sub/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1005, data, null, 2);
    }

    /**
     * The row id -1 means no "HTTP_IMAGEVIEW_ROWID" key is added.
     */
    public static long sendCancelListenCmd2Svr(Context ctx, String movieId) {
        return sendCancelListenCmd2Svr(ctx, movieId, -1);
    }

    public static long sendCancelListenCmd2Svr(Context ctx, String movieId, int iRowId) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        // The parameter is an empty string rather than null, because nothing is appended to the
        // buffer.
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("sub/destroy/%s.json", movieId));
        // Only non-negative row ids are forwarded, so row 0 is kept while the -1 from the short
        // overload is dropped.
        if (iRowId >= 0) {
            data.putInt("HTTP_IMAGEVIEW_ROWID", iRowId);
        }

        return sendHttpReq2Svr(ctx, 1006, data, null, 1);
    }

    /**
     * Uses message id 1006, the same as the cancel calls above, but sends a null parameter to the
     * feed-create endpoint.
     */
    public static long sendCancelListenCmd2Svr_publisher(Context ctx) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", "feeds/create.json");

        return sendHttpReq2Svr(ctx, 1006, data, null, 1);
    }

    /**
     * In this helper and the next three, the query puts pagesize first, so (10, 1) gives
     * "pagesize=10&page=1". Their argument order is also pageSize before pageNo, the reverse of
     * the follow and fans helpers.
     */
    public static long sendLookedCmd2Svr(Context ctx, int pageSize, int pageNo, String uid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("pagesize=");
        strBuffer.append(pageSize);
        strBuffer.append("&page=");
        strBuffer.append(pageNo);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/viewed/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1007, data, null, 2);
    }

    public static long sendCancelLookedCmd2Svr(Context ctx, String movieId, int nType, int iRowId) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        // nType becomes the status value, so 2 gives "status=2".
        strBuffer.append("status=");
        strBuffer.append(nType);
        // Unlike sendCancelListenCmd2Svr, this always stores the row id, negative values included.
        data.putInt("HTTP_IMAGEVIEW_ROWID", iRowId);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("viewrecord/destroy/%s.json", movieId));

        return sendHttpReq2Svr(ctx, 1008, data, null, 1);
    }

    /**
     * Same paging layout as sendLookedCmd2Svr, sent under message id 1009.
     */
    public static long sendWant2LookedCmd2Svr(Context ctx, int pageSize, int pageNo, String uid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("pagesize=");
        strBuffer.append(pageSize);
        strBuffer.append("&page=");
        strBuffer.append(pageNo);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/wish/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1009, data, null, 2);
    }

    /**
     * Same paging layout again, sent under message id 1010.
     */
    public static long sendStarCmd2Svr(Context ctx, int pageSize, int pageNo, String uid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("pagesize=");
        strBuffer.append(pageSize);
        strBuffer.append("&page=");
        strBuffer.append(pageNo);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", String.format("users/star/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1010, data, null, 2);
    }

    public static long sendFeedCommentListCmd2Svr(Context ctx, int pageSize, int pageNo, String maxid, String sinceid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("pagesize=");
        strBuffer.append(pageSize);
        strBuffer.append("&page=");
        strBuffer.append(pageNo);
        strBuffer.append("&maxid=");
        // A cursor that Function.IsEmptyString reports as empty becomes an empty value, so both
        // keys are always present. For example, (20, 1, null, "55") gives
        // "pagesize=20&page=1&maxid=&sinceid=55".
        strBuffer.append(Function.IsEmptyString(maxid) ? "" : maxid);
        strBuffer.append("&sinceid=");
        strBuffer.append(Function.IsEmptyString(sinceid) ? "" : sinceid);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        // Always asks for the current user. Message id 1026 is shared with
        // sendFeedReplyListCmd2Svr.
        data.putString("HTTP_URL", String.format("users/comments/%s.json", BaseApplication.uid));

        return sendHttpReq2Svr(ctx, 1026, data, null, 2);
    }

    public static long sendNewCmd2Svr(Context ctx) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        data.putString("HTTP_URL", "statuses/unread.json");

        // The sender list names three activity classes instead of the caller's class. This is the
        // only helper here that uses command id 4000.
        return sendHttpReq2Svr(ctx, 1012, data, new String[] { MyQitanActivity.class.getName(),
                QitanTabActivity.class.getName(), HomeTabAct.class.getName() }, 2, false, 4000);
    }

    /**
     * The caller picks both the message id and the endpoint. The parameter is an empty string.
     */
    public static long sendFeedGuessTimeLineCmd2Svr(Context ctx, int action, String path, boolean bUseCache) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", new StringBuffer().toString());
        data.putString("HTTP_URL", path);

        return sendHttpReq2Svr(ctx, action, data, null, 2, bUseCache, 1000);
    }

    public static long sendMoreFeedGuessTimeLineCmd2Svr(Context ctx, int action, String path, boolean bUseCache,
            int page, int pagesize) {
        Bundle data = new Bundle();

        StringBuffer strBuffer = new StringBuffer();
        // A non-positive page falls back to 1, and a non-positive pagesize is left out. So (0, 0)
        // gives "page=1" and (3, 15) gives "page=3&pagesize=15".
        if (page > 0)
            strBuffer.append("page=" + page);
        else
            strBuffer.append("page=" + 1);

        if (pagesize > 0)
            strBuffer.append("&pagesize=" + pagesize);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());

        data.putString("HTTP_URL", path);

        return sendHttpReq2Svr(ctx, action, data, null, 2, bUseCache, 1000);
    }

    /**
     * Shares the page rules of sendMoreFeedGuessTimeLineCmd2Svr and adds optional cursors.
     */
    public static long sendFeedHomeTimeLineCmd2Svr(Context ctx, int action, String path, int page, int pagesize,
            String maxid, String sinceid, boolean _useCache) {
        Bundle data = new Bundle();

        StringBuffer strBuffer = new StringBuffer();
        if (page > 0)
            strBuffer.append("page=" + page);
        else
            strBuffer.append("page=" + 1);

        if (pagesize > 0)
            strBuffer.append("&pagesize=" + pagesize);

        // Cursors are appended whenever they are non-null, so an empty string still yields
        // "&maxid=" while null drops the key. For example, page 0, pagesize 20, maxid "9" and
        // sinceid null give "page=1&pagesize=20&maxid=9".
        if (maxid != null)
            strBuffer.append("&maxid=" + maxid);

        if (sinceid != null)
            strBuffer.append("&sinceid=" + sinceid);

        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());

        data.putString("HTTP_URL", path);

        return sendHttpReq2Svr(ctx, action, data, null, 2, _useCache, 1000);
    }

    /**
     * Sets no "HTTP_URL_PARAMETER" key at all, unlike the helpers that store null or an empty
     * string.
     */
    public static long getRecommend(Context ctx) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL", "common/recommend.json");

        return sendHttpReq2Svr(ctx, 1013, data, null, 2);
    }

    /**
     * type is always sent, so 0 gives "type=0". getDiscuss instead leaves a zero type out.
     */
    public static long getTopFilm(Context ctx, int type) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL", "common/top.json");
        String para = "type=" + type;
        data.putString("HTTP_URL_PARAMETER", para);

        return sendHttpReq2Svr(ctx, 1021, data, null, 2);
    }

    /**
     * Like getRecommend, sends only the endpoint with no parameter key.
     */
    public static long getTopic(Context ctx) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL", "common/topic.json");

        return sendHttpReq2Svr(ctx, 1016, data, null, 2);
    }

    public static long getDiscuss(Context ctx, int type) {
        Bundle data = new Bundle();

        data.putString("HTTP_URL", "common/discuss.json");
        // A type of 0 leaves out the parameter key entirely.
        if (type != 0) {
            String para = "type=" + type;
            data.putString("HTTP_URL_PARAMETER", para);
        }
        return sendHttpReq2Svr(ctx, 1017, data, null, 2);
    }

    public static long search(Context ctx, String keyword, int command, int page, int pagesize) {
        Bundle data = new Bundle();
        String url;
        // The command value picks the endpoint and is also sent as the message id. Any value other
        // than 1018, 1019 or 1020 returns 0 without starting the service.
        switch (command) {
        case 1018:
            url = "search/resource.json";
            break;
        case 1019:
            url = "search/feed.json";
            break;
        case 1020:
            url = "search/user.json";
            break;
        default:
            return 0;
        }
        data.putString("HTTP_URL", url);

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("q=");
        strBuffer.append(keyword);

        // A non-positive page is left out rather than replaced by 1, so ("x", 1018, 0, 10) gives
        // "q=x&pagesize=10".
        if (page > 0)
            strBuffer.append("&page=" + page);

        if (pagesize > 0)
            strBuffer.append("&pagesize=" + pagesize);

        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());
        return sendHttpReq2Svr(ctx, command, data, null, 2);

    }

    /**
     * Uses the same resource path pattern as sendStarDetailCmd2Svr. Only the message id differs,
     * 1022 here against 1023 there.
     */
    public static long sendTVDetailCmd2Svr(Context ctx, String tvID) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("resource/show/%s.json", tvID));

        return sendHttpReq2Svr(ctx, 1022, data, null, 2);
    }

    public static long sendStarDetailCmd2Svr(Context ctx, String starID) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("resource/show/%s.json", starID));

        return sendHttpReq2Svr(ctx, 1023, data, null, 2);
    }

    /**
     * Uses the summary path under message id 1032 with a null parameter.
     */
    public static long sendSummaryDetailCmd2Svr(Context ctx, String aid) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("resource/summary/%s.json", aid));

        return sendHttpReq2Svr(ctx, 1032, data, null, 2);
    }

    /**
     * Targets the same endpoint as sendCreateListenCmd2Svr, but with a null parameter and message
     * id 1024.
     */
    public static long sendCreateSubCmd2Svr(Context ctx, String aid) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("sub/create/%s.json", aid));

        return sendHttpReq2Svr(ctx, 1024, data, null, 1);
    }

    /**
     * page and pagesize arrive as strings and are appended verbatim. Message id 1025 separates
     * this from search() calls with 1018 that hit the same endpoint.
     */
    public static long sendSearchCmd2Svr(Context ctx, String search, String page, String pagesize) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("q=").append(search);
        str.append("&page=").append(page);
        str.append("&pagesize=").append(pagesize);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", "search/resource.json");

        return sendHttpReq2Svr(ctx, 1025, data, null, 2);
    }

    /**
     * q and pagesize are appended verbatim under message id 1100.
     */
    public static long sendIssueSuggestCmd2Svr(Context ctx, String q, String pagesize) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("q=").append(q);
        str.append("&pagesize=").append(pagesize);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", "resource/suggest.json");

        return sendHttpReq2Svr(ctx, 1100, data, null, 2);
    }

    /**
     * Uses the viewrecord show path with a null parameter, sent as a read under message id 1101.
     */
    public static long sendIssueSearchCmd2Svr(Context ctx, String aid) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("viewrecord/show/%s.json", aid));

        return sendHttpReq2Svr(ctx, 1101, data, null, 2);
    }

    public static long sendIssueFyiTrendCmd2Svr(Context ctx, String fid, String feedCnt, String feedRootId) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("fid=").append(fid);
        // Only feedCnt is URL-encoded. fid appears both in the query and in the path.
        str.append("&feedCnt=").append(URLEncoder.encode(feedCnt));
        str.append("&feedRootId=").append(feedRootId);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", String.format("feeds/forward/%s.json", fid));

        return sendHttpReq2Svr(ctx, 1103, data, null, 1);
    }

    public static long sendIssueReplyCommentCmd2Svr(Context ctx, String fid, String recid, String reuid, String cnt,
            String forward) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("fid=").append(fid);
        str.append("&recid=").append(recid);
        str.append("&reuid=").append(reuid);
        // cnt is the only encoded field, so "hi there" becomes "cnt=hi+there". The ids and forward
        // are appended as given.
        str.append("&cnt=").append(URLEncoder.encode(cnt));
        str.append("&forward=").append(forward);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", String.format("comments/create/%s.json", fid));

        return sendHttpReq2Svr(ctx, 1104, data, null, 1);
    }

    public static long sendIssueShareSthCmd2Svr(Context ctx, String fcnt, String pic, String aid, String score,
            String viewRecord, String isModified) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("fcnt=").append(URLEncoder.encode(fcnt));
        // aid is sent only when it is non-empty, and isModified only together with it. score and
        // viewRecord only need to be non-null, so empty strings still send their keys.
        if (!Function.IsEmptyString(aid)) {
            str.append("&aid=").append(aid);
            if (isModified != null) {
                str.append("&isModified=").append(isModified);
            }
        }
        if (score != null) {
            str.append("&score=").append(score);
        }
        if (viewRecord != null) {
            str.append("&viewRecord=").append(viewRecord);
        }
        // pic is always appended, even when it is empty.
        str.append("&pic=").append(pic);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", "feeds/create.json");
        boolean iswithpic = false;
        // FEED_WITH_PIC is true only for a non-empty pic. For example, pic "" yields "&pic=" in
        // the query but false for this flag.
        if (!Function.IsEmptyString(pic)) {
            iswithpic = true;
        }
        data.putBoolean("FEED_WITH_PIC", iswithpic);
        return sendHttpReq2Svr(ctx, 1102, data, null, 1);
    }

    /**
     * Fetches a single feed by id with a null parameter.
     */
    public static long sendFeedDetailCmd2Svr(Context ctx, String fid) {
        Bundle data = new Bundle();
        data.putString("HTTP_URL_PARAMETER", null);
        data.putString("HTTP_URL", String.format("feeds/detail/%s.json", fid));

        return sendHttpReq2Svr(ctx, 1106, data, null, 2);
    }

    public static long sendCreateViewRecordCmd2Svr(Context ctx, String aid, int status) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("aid=").append(aid);
        str.append("&status=").append(status);
        // score, tag and msg are always sent with empty values.
        str.append("&score=");
        str.append("&tag=");
        str.append("&msg=");
        data.putString("HTTP_URL_PARAMETER", str.toString());
        // status appears twice, in the query text and as an int extra. Both come from the same
        // argument, so they always agree.
        data.putInt("REQ_ACTION_TYPE", status);
        data.putString("HTTP_URL", String.format("viewrecord/create/%s.json", aid));

        return sendHttpReq2Svr(ctx, 1150, data, null, 1);
    }

    /**
     * Mirror of sendCreateViewRecordCmd2Svr without the empty extra fields, under message id 1151.
     */
    public static long sendRemoveViewRecordCmd2Svr(Context ctx, String aid, int status) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("aid=").append(aid);
        str.append("&status=").append(status);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putInt("REQ_ACTION_TYPE", status);
        data.putString("HTTP_URL", String.format("viewrecord/destroy/%s.json", aid));

        return sendHttpReq2Svr(ctx, 1151, data, null, 1);
    }

    /**
     * The id goes both into the query as fid and into the destroy path.
     */
    public static long sendFeedDelCmd2Svr(Context ctx, String fid) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("fid=").append(fid);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", String.format("comments/destroy/%s.json", fid));

        return sendHttpReq2Svr(ctx, 1027, data, null, 1);
    }

    public static long sendTopicDetailCmd2Svr(Context ctx, String id) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        // pagesize is fixed at 10, and no page is sent.
        str.append("pagesize=").append(10);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", String.format("resource/show/%s.json", id));

        return sendHttpReq2Svr(ctx, 1152, data, null, 2);
    }

    /**
     * Unlike sendCreateSubCmd2Svr, this also sends aid in the query, under message id 1129.
     */
    public static long sendCreateListenCmd2Svr(Context ctx, String aid) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("aid=").append(aid);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());

        data.putString("HTTP_URL", String.format("sub/create/%s.json", aid));

        return sendHttpReq2Svr(ctx, 1129, data, null, 1);
    }

    /**
     * The uid goes both into the query and into the create path.
     */
    public static long sendGuanzhuCmd2Svr(Context ctx, String uid) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("uid=").append(uid);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", String.format("friendships/create/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1028, data, null, 1);
    }

    /**
     * Counterpart of sendGuanzhuCmd2Svr, using the destroy path and message id 1031.
     */
    public static long sendGuanzhuDestroyCmd2Svr(Context ctx, String uid) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("uid=").append(uid);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", String.format("friendships/destroy/%s.json", uid));

        return sendHttpReq2Svr(ctx, 1031, data, null, 1);
    }

    /**
     * type is appended as given, sent as request type 1.
     */
    public static long sendResetUnreadNewsCmd2Svr(Context ctx, String type) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("type=").append(type);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", "statuses/reset_unread.json");

        return sendHttpReq2Svr(ctx, 1029, data, null, 1);
    }

    /**
     * The argument order here is fid, pageSize, pageno, and the query lists pagesize first.
     */
    public static long sendFeedReplyListCmd2Svr(Context ctx, String fid, int pageSize, int pageno) {
        Bundle data = new Bundle();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("pagesize=");
        strBuffer.append(pageSize);
        strBuffer.append("&page=");
        strBuffer.append(pageno);
        data.putString("HTTP_URL_PARAMETER", strBuffer.toString());

        // without a feed id the current user's id is used
        if (fid == null || fid.trim().length() == 0) {
            // trim() makes an id made only of whitespace count as missing.
            fid = BaseApplication.uid;
        }
        data.putString("HTTP_URL", String.format("feeds/comments/%s.json", fid));

        return sendHttpReq2Svr(ctx, 1026, data, null, 2);
    }

    /**
     * Same query layout as sendFeedDelCmd2Svr, but on the feeds destroy path under message id
     * 1030.
     */
    public static long sendFeedsDestroyCmd2Svr(Context ctx, String fid) {
        Bundle data = new Bundle();
        StringBuffer str = new StringBuffer();
        str.append("fid=").append(fid);
        data.putString("HTTP_URL_PARAMETER", str.toString());
        data.putString("HTTP_URL", String.format("feeds/destroy/%s.json", fid));

        return sendHttpReq2Svr(ctx, 1030, data, null, 1);
    }

    public static long sendInitAppCmd2Svr(Context ctx) {
        Bundle data = new Bundle();
        // The URL comes whole from StatsUtils instead of as a relative path, and no parameter key
        // is set.
        data.putString("HTTP_URL", StatsUtils.getInitAppUrl(ctx));

        // Request type 10 is used only by this method and sendExitAppCmd2Svr.
        return sendHttpReq2Svr(ctx, 1201, data, null, 10);
    }

    public static long sendExitAppCmd2Svr(Context ctx) {
        Bundle data = new Bundle();
        // Same shape as sendInitAppCmd2Svr, with the exit URL and message id 1202.
        data.putString("HTTP_URL", StatsUtils.getExitAppUrl(ctx));

        return sendHttpReq2Svr(ctx, 1202, data, null, 10);
    }

}
