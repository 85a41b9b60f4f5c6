/*
 * Shows one ranking entry handed over as a TopMatch extra: its title, review state, score and
 * rank, the student's name and text, a grid of its pictures, and a video thumbnail. initView fills
 * every view from that object and, when a video id is present, playYouKuOAuth fetches the
 * thumbnail over HTTP and draws it into img_video once the response arrives. Tapping a grid
 * picture opens the full-screen viewer at that index, and tapping the thumbnail opens the web
 * video player with the video id. If the extra is missing, the header is still set up but the
 * content views keep their layout defaults.
 */
package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.config.Global;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ImageAdapter;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.model.TopMatch;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参赛作品详情
 */
public class MatchPlayerActivity extends BaseActivity implements View.OnClickListener {
    private HeaderLayout headerLayout;
    private TextView title,//标题
            rank,//排名
            score,//分数
            name, // 名称
            content, // 介绍
            tv_content, //图片张数
            tv_video;//提示不能播放视频
    /**
     * Set only in initView from the "topMatch" extra; onClick and the grid listener read it later.
     */
    private TopMatch topMatch;//list中对应item数据对象
    private ImageView img_video;//视频截图
    /**
     * Region holding the video thumbnail; it is hidden when the entry has no video URL.
     */
    private RelativeLayout rl_img;//图片显示region
    private final String mPageName = "MatchPlayerActivity";
    private NoScrollGridView gridView;//图片noscrollgridview
	private ImageAdapter imageAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.list_matchplayer);
        findViewById();
        initView();
    }

    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        tv_video = (TextView) findViewById(R.id.tv_video);
        title = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        rank = (TextView) findViewById(R.id.rank);
        score = (TextView) findViewById(R.id.score);
        content = (TextView) findViewById(R.id.content);
        tv_content=(TextView)findViewById(R.id.tv_content);
        gridView=(NoScrollGridView)findViewById(R.id.gridView);
        img_video = (ImageView) findViewById(R.id.img_video);
        img_video.setOnClickListener(this);
    }

    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
                widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setTilte("详情");
        headerLayout
                .setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                });
        headerLayout.leftButtoClickListener();
        topMatch = (TopMatch) getIntent().getSerializableExtra("topMatch");
        if (topMatch != null) {
            title.setText(topMatch.title);

            // A step of "0" means awaiting review and hides the score; "1" means reviewed and
            // shows score and rank, each only when it is non-empty; any other value shows the
            // rejection text and hides the rank.
            if (topMatch.step != null && topMatch.step.equals("0")) {
                rank.setText("等待审核");
                score.setVisibility(View.GONE);
            } else if (topMatch.step.equals("1")) {
                if (!"".equals(topMatch.score)) {
                    score.setText("分数:" + topMatch.score);
                }
                if (!"".equals(topMatch.rownum)) {
                    rank.setText("名次:" + topMatch.rownum);
                }
            } else {
                score.setText("您的参赛已被驳回");
                rank.setVisibility(View.GONE);
            }

            name.setText(topMatch.studentName + "同学");
            content.setText(topMatch.htmlpart);
            //图片list显示
            String[] piclen=topMatch.pic.split(";");
            tv_content.setText("(共"+("".equals(topMatch.pic) ? 0 : piclen.length)+"张)");
            // The adapter takes the raw semicolon-separated string, and the click handler passes
            // that same string with the tapped position as the viewer's start index.
            imageAdapter = new ImageAdapter(MatchPlayerActivity.this, topMatch.pic);
			gridView.setAdapter(imageAdapter);
			 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				Bundle b = new Bundle();
			    b.putInt("ID", position);
			    b.putString("pics", topMatch.pic);
			    Utils.startActivity(MatchPlayerActivity.this, ClazzPhotoActivity.class, b);	
				}
			});
            // An empty s_video_url hides the thumbnail region and shows the no-video text; any
            // other value is treated as a video id and sent as video_ids.
            if ("".equals(topMatch.s_video_url)) {
                rl_img.setVisibility(View.GONE);
                tv_video.setText("无视频");
            } else {
                playYouKuOAuth(topMatch.s_video_url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_video:
            	// The player receives the stored s_video_url as its "id" extra, not the thumbnail
            	// URL.
            	Intent intent = new Intent(MatchPlayerActivity.this,PkYouKuVideoWebViewPlayer.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("id", topMatch.s_video_url);
            	intent.putExtras(bundle);
            	startActivity(intent);
                break;
        }
    }

    /**
     * 获取视频图片
     *
     * @param video_idAddStr
     */
    private void playYouKuOAuth(String video_idAddStr) {
        // Without a network nothing is requested and img_video keeps its layout image.
        if (NetworkUtils.isNetworkAvailable(MatchPlayerActivity.this)) {
            String url = Global.UrlApi + "v2/videos/show_batch.json";

            // These two headers are added to the client returned by AsyncHttpClientTools rather
            // than to this request alone.
            AsyncHttpClientTools.getInstance().getAsyncHttpClient()
                    .addHeader("connection", "keep-alive");
            AsyncHttpClientTools.getInstance().getAsyncHttpClient()
                    .addHeader("Accept", "application/json");
            RequestParams params = new RequestParams();
            params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
            params.put("video_ids", video_idAddStr);
            // The ext value requests thumbnail data; onSuccess reads each entry's bigThumbnail.
            params.put("ext", "thumbnails");

            AsyncHttpClientTools.getInstance().getAsyncHttpClient()
                    .get(url, params, new AsyncHttpResponseHandler() {

                        @Deprecated
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable error, String content) {
                            // Nothing is done on failure beyond the base handler, so the thumbnail
                            // simply stays unset.
                            super.onFailure(statusCode, headers, error, content);
                        }

                        @Deprecated
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String content) {
                            super.onSuccess(statusCode, headers, content);
                            // Only a 200 with a non-empty body is parsed; a missing "videos" key
                            // or bigThumbnail throws, and the exception is caught and printed.
                            if (statusCode == 200 && content != null
                                    && !content.equals("")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    JSONArray objArr = jsonObject
                                            .getJSONArray("videos");
                                    if (objArr != null && objArr.length() > 0) {
                                        // Every entry loads into the same img_video, so with
                                        // several ids the last entry's thumbnail is the one left
                                        // showing.
                                        for (int i = 0; i < objArr.length(); i++) {
                                            JSONObject obj = objArr.getJSONObject(i);
                                            String pic = obj.getString("bigThumbnail");
                                            LoadingImgUtil.loadimg(pic, img_video,
                                                    null, true);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under mPageName so analytics
        // can time this screen.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
