/*
 * Shows one topic's header and its feed list, and lets the user subscribe to it or start a
 * discussion. onCreate takes the topic id from the intent action and builds the views. onStart
 * requests the topic detail. Every reply comes back through mHandler, which sorts it by command
 * code. Subscription replies go to on_listen_post, feed list pages and their images go to the base
 * class's on_netdata_callback, and any other reply fills the header. Filling the header restores
 * the checkbox and requests the cover image. The checkbox listener and handleHttpResult share
 * mSub, and the feed requests share mPage and mDataStruct with FeedListAct.
 */
package com.velreren.t;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.act.FeedListAct;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.http.TopicDetailItem;
import com.velreren.t.feed.data.FeedListDataStruct;
import com.velreren.t.issue.QyIssueCreator;
import com.velreren.t.issue.custom.IssueSearchObject;
import com.velreren.t.json.DataParse;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.net.ImageRequest;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;

public class QyTopicDetail extends FeedListAct
        implements CompoundButton.OnCheckedChangeListener {


    /**
     * Looked up after the title bar is built; later code only checks it for null.
     */
    private TextView title_text;

    /**
     * Mirrors whether the user is subscribed to the topic; user taps send subscribe or cancel
     * requests.
     */
    private CheckBox listen_state;
    /**
     * Topic id used to build the feed URLs, the subscription requests and the discussion target.
     */
    String mAid;
    private QyTopicDetail mAct;
    IssueSearchObject iSearchObj;
    /**
     * Set by handleHttpResult just before it restores the checkbox, and cleared by
     * onCheckedChanged when that restore arrives.
     */
    boolean mSub = false;
    int mAction = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAct = this;

        Intent intent = getIntent();
        // The topic id travels as the intent action rather than as an extra.
        mAid = intent.getAction();

        setContentView(R.layout.qiyi_topic_detail);
        // Must run before setListeners, which dereferences listen_state.
        findViews();
        SetTitle();
        setPostGone(true);
        setWhere(2);
        init_ListView();
        setListeners();
    }

    void findViews() {
        listen_state = (CheckBox) findViewById(R.id.listen_state);
    }

    void setListeners() {
        listen_state.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the header is requested again each time the screen becomes
        // visible, for example after returning from the discussion screen.
        GetData();
    }


    private void SetTitle() {
        // Requires the launching intent to carry extras; getExtras() returns null otherwise, and
        // this call would throw.
        String topic = getIntent().getExtras().getString("topic");

        SetTitleBar(true,
                true,
                R.drawable.top_btn_back_bg,
                R.string.top_back,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The left title button closes the screen.
                        finish();
                    }
                },
                false,
                -1,
                -1,
                null,
                R.string.topicdeatails_str
        );

        title_text = (TextView) findViewById(R.id.title_text);

        if (title_text != null && topic != null) {
            topic.trim().length();
        }

    }

    /**
     * Requests the detail for the intent action's id, or for a fixed id when the action is null or
     * empty.
     */
    public void GetData() {
        String aid = getIntent().getAction();

        if (aid != null && !"".equals(aid)) {
            HttpRequest.sendTopicDetailCmd2Svr(QyTopicDetail.this, aid);
        } else {
            HttpRequest.sendTopicDetailCmd2Svr(QyTopicDetail.this, "3000001");
        }
    }


    @Override protected Handler getHandler() { return mHandler; }
    /**
     * Outer key "HTTP" separates replies: 1000 is a completed request whose kind is in
     * "HTTP_CMD_DETAIL", and 3000 is a downloaded image.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            int iCmd = data.getInt("HTTP");

            switch (iCmd) {
                // HTTP response
                case 1000: {
                    int msgCmd = data.getInt("HTTP_CMD_DETAIL");
                    String result = data.getString("HTTP_RETURN");
                    switch (msgCmd) {
                        case 1006: {
                            // Both subscription replies share one parser; the flag only records
                            // which request produced the reply.
                            on_listen_post(result, false);
                        }
                        break;
                        case 1129: {
                            on_listen_post(result, true);
                        }
                        break;
                        // feed list init / refresh / more
                        case 3001:
                        // Init, refresh and more use these codes, so their pages go straight back
                        // to the base list.
                        case 3002:
                        case 3003: {
                            on_netdata_callback(msg);
                        }
                        break;
                        // any other response is the topic detail
                        default: {
                            // Any reply not matched above is treated as the topic detail, and the
                            // same text feeds both parsers.
                            iSearchObj = IssueSearchObject.parse(result);

                            TopicDetailItem objItem = Parse.getTopicDetailtItem(QyTopicDetail.this,
                                    result);

                            if (Function.IsHttpSuccess(objItem.base)) {
                                handleHttpResult(objItem, msgCmd);
                            } else {
                                // On a failed result, only the server's message is shown and the
                                // header stays unchanged.
                                showToast(objItem.base.message, Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    }
                }
                break;

                // image download
                case 3000: {
                    int iHashCode = data.getInt("CONTEXT_HASHCODE");

                    // Only images this activity instance requested are used; replies meant for
                    // other screens share the handler message format and are dropped.
                    if (iHashCode == mAct.hashCode()) {
                        int iId = data.getInt("HTTP_IMAGE_RESID");

                        switch (iId) {
                            // Only the cover image is handled here; images with any other view id
                            // belong to the feed rows and go to the base class.
                            case R.id.movie_img:
                                showTopicIcon(data, msg);
                                break;

                            default:
                                on_netdata_callback(msg);
                                break;

                        }
                    }
                }
                break;

            }
        }
    };

    private void showTopicIcon(Bundle data, Message msg) {
        ImageView tpimg = (ImageView) findViewById(R.id.movie_img);
        // instanceof is also false when the view is missing, so a null lookup is skipped.
        if (tpimg instanceof ImageView) {
            // The image reply carries the decoded drawable in msg.obj.
            Drawable drawable = (Drawable) msg.obj;
            SetPic(drawable, tpimg, false);
        }
    }

    /**
     * Fills the header views with the loaded topic detail.
     */
    private void handleHttpResult(final TopicDetailItem item,
                                  int msgCmd) {

        if (title_text != null && item != null) {
            String topic = item.name;
            if (topic != null) {
                topic.trim().length();
            }

        }

        final TextView toptic_name = (TextView) findViewById(R.id.toptic_name);
        // For example, name "Foo" and cname "Bar" show as "Foo(Bar)".
        toptic_name.setText(item.name + "(" + item.cname + ")");
        TextView viewed_Count = (TextView) findViewById(R.id.viewed_Count);
        viewed_Count.setText(item.feedNum);
        TextView wish_Count = (TextView) findViewById(R.id.wish_Count);
        wish_Count.setText(item.subNum);

        final TextView topic_creator_label = (TextView) findViewById(R.id.topic_creator_label);
        if (topic_creator_label != null) {
            topic_creator_label.setText(getString(R.string.topic_detail_creator) + item.author_uname);
        }

        // setChecked calls the listener only when the checked state actually changes, so mSub is set
        // only then: the listener skips that one restore and no later user tap.
        mSub = item.isSub != listen_state.isChecked();
        listen_state.setChecked(item.isSub);

        // The reply returns through case 3000 with R.id.movie_img as its resource id.
        ImageRequest.sendImageCmd2Svr(QyTopicDetail.this, item.posturlM, R.id.movie_img);

        // Runs on each successful load; setOnClickListener replaces the previous listener, so
        // listeners do not pile up.
        Comment();
    }

    /**
     * Makes the comment button open the discussion editor for this topic.
     */
    private void Comment() {
        View commentButton = findViewById(R.id.comment_button);
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QyIssueCreator.issueCreateDiscuss(mAct, mAid, null);
            }
        });
    }


    @Override
    public long request_netdata_init() {
        // Starts the list over at page 1, for example mAid "42" requests "resource/feeds/42.json".
        // A new data struct is created after the request is sent, discarding earlier rows.
        showProgressDialog(R.string.loading_str);
        mPage = 1;
        action_init = HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(
                mActivity,
                3001,
                String.format("resource/feeds/%s.json", mAid),
                true,
                mPage,
                Keys.FEEDLIST_PAGESIZE);
        mDataStruct = new FeedListDataStruct();
        return action_init;
    }


    @Override
    public long request_netdata_refresh() {
        showProgressDialog(R.string.loading_str);
        // Unlike init, refresh keeps the existing data struct and creates one only if none exists
        // yet.
        if (mDataStruct == null) {
            mDataStruct = new FeedListDataStruct();
        }
        mPage = 1;
        action_refresh = HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(
                mActivity,
                3002,
                String.format("resource/feeds/%s.json", mAid),
                false,
                mPage,
                Keys.FEEDLIST_PAGESIZE);
        return action_refresh;
    }

    @Override
    public long request_netdata_more() {
        long action = 0;
        // At the end of the list, no request is sent and 0 is returned.
        if (mIsEnd) {
            AppUtil.showDialog_OK(this, R.string.is_end_str);
        } else {
            showProgressDialog(R.string.loading_str);
            if (mDataStruct == null) {
                // With no data struct, init sets mPage to 1 and then the increment makes it 2, so
                // pages 1 and 2 are both requested.
                request_netdata_init();
            }
            mPage++;
            action_more = HttpRequest.sendMoreFeedGuessTimeLineCmd2Svr(
                    mActivity,
                    3003,
                    String.format("resource/feeds/%s.json", mAid),
                    false,
                    mPage,
                    Keys.FEEDLIST_PAGESIZE);
            action = action_more;
        }

        return action;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the subscription checkbox is routed here.
        switch (buttonView.getId()) {
            case R.id.listen_state:
                // the first change comes from restoring the loaded state, not from the user
                if (mSub) {
                    mSub = false;
                } else {
                    // Checked sends a subscribe request and unchecked sends a cancel; the reply
                    // comes back through mHandler as 1006 or 1129.
                    if (isChecked) {
                        HttpRequest.sendCreateListenCmd2Svr(this, mAid);

                    } else {
                        HttpRequest.sendCancelListenCmd2Svr(this, mAid);
                    }
                }
                break;
        }
    }

    protected void on_listen_post(String content, boolean isCancel) {

        // Parses only the common result fields of a subscription reply.
        BaseItem base = DataParse.getBaseItem(this, content);
        int code = base.code;
    }


}
