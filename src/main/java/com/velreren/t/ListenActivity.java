/*
 * Shows a paged list of the movie feeds a user is listening to, either the signed-in user's own
 * list or the list of the uid passed in the intent. onCreate builds the list with its refresh
 * header and its "more" footer, then asks for page 1. Server replies and image loads arrive at
 * mHandler as Bundles keyed by command codes. The handler either replaces the list (page 1),
 * appends to it (later pages) or removes a deleted row. mPage, mIsEnd and mTotal carry the paging
 * state between requests and replies, and update_more_state decides from them whether more pages
 * can be loaded.
 */
package com.velreren.t;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velreren.t.adapter.MovieAdapter;
import com.velreren.t.data.BaseItem;
import com.velreren.t.data.FeedMovieItem;
import com.velreren.t.data.http.FeedMovieItems;
import com.velreren.t.json.DataParse;
import com.velreren.t.json.Parse;
import com.velreren.t.net.HttpRequest;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.BaseApplication;
import com.velreren.t.utility.Function;
import com.velreren.t.utility.log.PrintLog;
import com.velreren.t.utils.AppUtil;
import com.velreren.t.utils.Keys;
import com.velreren.t.utils.QyIntent;

import java.util.List;

/**
 * fclisten
 * 
 */
public class ListenActivity extends BaseActivity {
    private ListenActivity mAct = null;

    private boolean isMyself = false;

    private View header;

    private View footer;

    private ListView listView;

    private MovieAdapter movieAdapter = null;

    private List<FeedMovieItem> movieList;

    private String mUid;

    private boolean mIsEnd;

    private int mPage;

    private int mTotal;
    /**
     * Handles every reply. The finally block closes the progress dialog for each message,
     * including the early return on a null Bundle, because a return inside try still runs finally.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                cancelProgressDialog();
            }
            else {
                try {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }

                    int http_cmd = bundle.getInt("HTTP");
                    switch (http_cmd) {
                        case 1000:
                            int http_cmd_detail = bundle.getInt("HTTP_CMD_DETAIL");
                            switch (http_cmd_detail) {
                                // 列表数据返回
                                case 1005:
                                    FeedMovieItems ret1 = Parse.getFeedMovieItem(
                                            ListenActivity.this,
                                            bundle.getString("HTTP_RETURN"));
                                    if (Function.IsHttpSuccess(ret1.base)) {
                                        initUi(ret1);
                                    } else {
                                        // A failed "more" request puts the page counter back so
                                        // the next tap asks for the same page again. For example,
                                        // if page 3 fails, mPage returns to 2 and the next tap
                                        // asks for 3 again. Page 1 is never decremented below 1.
                                        if (1 < mPage) mPage--;
                                        Toast.makeText(ListenActivity.this, ret1.base.message, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    break;
                                // 删除了一条feed
                                case 1006:
                                    BaseItem ret2 = DataParse
                                            .getBaseItem(ListenActivity.this,
                                                    bundle.getString("HTTP_RETURN"));
                                    if (Function.IsHttpSuccess(ret2)) {
                                        // The row to remove comes from the reply Bundle, not from
                                        // the current selection, so it names the row that was
                                        // current when the delete was sent.
                                        final int pos = bundle.getInt("HTTP_IMAGEVIEW_ROWID");
                                        movieAdapter.removeItem(pos);
                                    } else {
                                        Toast.makeText(ListenActivity.this, ret2.message, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            PrintLog.printLog(bundle.getString("HTTP_RETURN"));
                            break;
                        case 3000:
                            // Image replies carry the hash code of the activity that asked for
                            // them. A reply for another instance is dropped, so its picture is not
                            // set into this adapter's views.
                            int hash = bundle.getInt("CONTEXT_HASHCODE");
                            if (hash != mAct.hashCode()) {
                                return;
                            }
                            int viewtag = bundle.getInt("HTTP_IMAGEVIEW_ROWID", 0);
                            ImageView tImage = movieAdapter.getImageView(viewtag);
                            Drawable getImage = (Drawable) msg.obj;

                            SetPic(getImage, tImage, false);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    cancelProgressDialog();
                }
            }
        }
    };

    @Override
    protected Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAct = this;
        setContentView(R.layout.qy_myqitan_lt);// 我在听
        // 判断是否是自己
        mUid = getIntent().getStringExtra("uid");
        // With no uid extra the list falls back to the signed-in user, and in that case isMyself
        // becomes true below. The adapter uses isMyself when it is given the page-1 data.
        if (Function.IsEmptyString(mUid)) {
            mUid = BaseApplication.uid;
        }
        if (BaseApplication.uid.equals(mUid)) {
            isMyself = true;
        }
        else {
            isMyself = false;
        }
        SetTitleBar(true, true, R.drawable.top_btn_back_bg, R.string.top_back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }, false, -1, -1, null, R.string.myqitan_fclisten);

        listView = (ListView) findViewById(R.id.myqitan_listview);
        // Header and footer are added only while no adapter is set, so they are in place before
        // setAdapter is called below.
        if (listView.getAdapter() == null) {
            listView.addHeaderView(getHeaderView());
            listView.addFooterView(getFooterView());
        }
        movieAdapter = new MovieAdapter(this);
        listView.setAdapter(movieAdapter);

        request_netdata_init();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    // 从网络加载数据
    private void request_netdata_native() {
        // 我在听列表
        HttpRequest.sendListenListCmd2Svr(this, mPage, Keys.COMMON_LIST_PAGESIZE, mUid);
    }

    // 第一次加载数据
    private void request_netdata_init() {
        // A full reload always restarts paging: the end flag is cleared and mPage is reset to 1
        // before the request is sent.
        showProgressDialog(R.string.loading_str);
        mIsEnd = false;
        mPage = 1;
        request_netdata_native();
    }

    // 加载更多
    private void request_netdata_more() {
        // Once mIsEnd is set, tapping "more" only shows the end-of-list dialog. The page counter
        // is raised only when a request is actually sent.
        if (mIsEnd) {
            AppUtil.showDialog_OK(this, R.string.is_end_str);
        }
        else {
            showProgressDialog(R.string.loading_str);
            mPage++;
            request_netdata_native();
        }
    }

    // -------------------footer---------------------------------------------------
    protected View getFooterView() {
        footer = View.inflate(this, R.layout.qy_baselist_footer, null);
        
        Button back2top = (Button) footer.findViewById(R.id.back2top);
        back2top.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        Button more = (Button) footer.findViewById(R.id.more);
        more.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                request_netdata_more();
            }
        });
        
        return footer;
    }

    // -------------------header--------------------------------------------------
    protected View getHeaderView() {
        header = View.inflate(this, R.layout.qy_refresh, null);
        View refresh_Con = header.findViewById(R.id.refresh_Con);
        refresh_Con.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                request_netdata_init();
            }
        });
        return header;
    }

    /**
     * Works out whether another page may exist. A num of -1 means the size was unknown and is
     * treated as a full page. On page 1 the footer is hidden when total is below the page size. On
     * later pages the adapter is the ListView's own, which counts the header and footer, hence
     * count - 2. For example, with total 25 and 30 rows, the count is 32, 30 > 25, so the list
     * ends. A page with 0 new rows also ends it.
     */
    void update_more_state(ListAdapter adapter, int total, int num) {
        if (adapter != null) {
            int count = adapter.getCount();
            if (-1 == num) {
                num = Keys.COMMON_LIST_PAGESIZE;
            }

            if (1 == mPage) {
                if (total < Keys.COMMON_LIST_PAGESIZE) {
                    footer.setVisibility(View.GONE);
                    mIsEnd = true;
                }
                else {
                    footer.setVisibility(View.VISIBLE);
                    mIsEnd = false;
                }
            }
            else if (1 < mPage) {
                if (count - 2 > total || num == 0) {
                    mIsEnd = true;
                    AppUtil.showDialog_OK(this, R.string.is_end_str);
                }
                else {
                    mIsEnd = false;
                }
            }
        }
    }
    
    /**
     * A reply whose total is 0 leaves the previous mTotal in place, so later pages that omit the
     * total still compare against the first known value.
     */
    void setTotal(BaseItem base) {
        if (base != null) {
            if (base.total != 0) {
                mTotal = base.total;
            }
        }
    }
    
    /**
     * Switches the footer's "more" button on or off. The button is looked up in the window each
     * time, and nothing happens if it is not found.
     */
    void setMoreClickable(boolean b) {
        View view = findViewById(R.id.more);
        if (view != null) {
            view.setClickable(b);
            view.setEnabled(b);
        }
    }

    private void initUi_more(FeedMovieItems ret) {
        if (ret == null || listView == null)
            return;
        // An empty later page marks the end and shows the dialog without touching the adapter.
        // mPage stays at the page that came back empty.
        if (ret.listMovies == null || ret.listMovies.size() == 0) {
            mIsEnd = true;
            AppUtil.showDialog_OK(this, R.string.is_end_str);
            return;
        }
        if (movieAdapter != null) {
            movieAdapter.addList_more(ret.listMovies);
            // The ListView's adapter is used here rather than movieAdapter, so its count includes
            // the header and footer rows. update_more_state subtracts those two.
            ListAdapter nadapter = listView.getAdapter();

            int num = -1;
            if (ret.listMovies != null) {
                num = ret.listMovies.size();
            }
            update_more_state(nadapter, mTotal, num);
        }
    }

    private void initUi(FeedMovieItems ret) {
        if (ret != null && ret.base != null) {
            setTotal(ret.base);
        }
        // Pages after the first are appended through initUi_more. Only page 1 replaces the
        // adapter's list and sets the item click listener again.
        if (1 < mPage) {
            initUi_more(ret);
            return;
        }
        movieAdapter.setList(ret.listMovies);
        movieAdapter.setIsMyself(isMyself);
        movieAdapter.notifyDataSetChanged();

        // 更新加载更多按钮的状态
        int num = -1;
        if (ret.listMovies != null) {
            num = ret.listMovies.size();
        }
        update_more_state(movieAdapter, mTotal, num);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // 列表带有 header，位置需减一
                    FeedMovieItem feed = movieAdapter.getUserList().get(position - 1);
                    if (feed != null) {
                        if (feed.movie != null) {
                            QyIntent.goDetails(mAct, feed.movie.aid, feed.movie.cid);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

        });
    }

}
