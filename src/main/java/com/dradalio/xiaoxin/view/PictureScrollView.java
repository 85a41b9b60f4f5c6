/*
 * Shows missing-child posts as a three-column waterfall, fetched page by page from the
 * searchMissingSafe endpoint and filtered by the current province, city and area. After the first
 * layout, a worker thread requests the first page. Each parsed item's picture is then loaded by a
 * chain of LoadImageTask instances that run one at a time: each finished task places its card in
 * the shortest column and starts the next. After a batch's last item, the next page is requested
 * with the last item's code as the cursor. Paging state is shared between worker threads and the
 * UI thread, and several fields are static, so every instance shares them. A broadcast with flag
 * "1" swaps the region filter, clears the columns and restarts from the first page.
 */
package com.dradalio.xiaoxin.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.AntiLostDescActivity;
import com.dradalio.xiaoxin.model.LostInfo;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Expects a single child whose descendants include three LinearLayouts with ids first_column,
 * second_column and third_column; onLayout looks these up once.
 */
public class PictureScrollView extends ScrollView {
    /**
     * Viewport height, captured at first layout and again on a region change; the scroll poller
     * and checkVisibility compare scroll positions against it.
     */
    private static int scrollViewHeight;
    /**
     * Last sampled scroll position; two equal consecutive samples mean scrolling has stopped.
     */
    private static int lastScrollY = -1;
    /**
     * The single child, whose height is the total content height used for the bottom-reached test.
     */
    private static View scrollLayout;
    public static final int PAGE_SIZE = 10;
    /**
     * Width of the first column, used as the width of every image in all three columns.
     */
    private int columnWidth;
    /**
     * Running sum, in pixels, of the image heights placed in each column; these pick the shortest
     * column and become each image's border tags, and they reset to 0 on a region change.
     */
    private int firstColumnHeight;
    private int secondColumnHeight;
    private int thirdColumnHeight;
    /**
     * Makes the setup in onLayout run only once, even though layout repeats.
     */
    private boolean loadOnce;
    private ImageLoader imageLoader;
    private LinearLayout firstColumn;
    private LinearLayout secondColumn;
    private LinearLayout thirdColumn;
    /**
     * Every card added, in order; checkVisibility walks this list.
     */
    private List<RelativeLayout> imageViewList = new ArrayList<RelativeLayout>();
    /**
     * Only the first loadMoreImages call fetches the first page; the broadcast restarts by calling
     * getFirstImages directly, so this flag is never reset.
     */
    private boolean isFirst = true;
    /**
     * Tasks in flight; the poller loads more only when this is empty; it is static and replaced by
     * each new instance's constructor.
     */
    public static Set<LoadImageTask> taskCollection;
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polls the scroll position: the message carries the view, and the view is re-sampled
            // every 5 ms until the position stops changing.
            PictureScrollView myScrollView = (PictureScrollView) msg.obj;
            int scrollY = myScrollView.getScrollY();
            if (scrollY == lastScrollY) {
                // Bottom reached, e.g. viewport 800, scrollY 1200, content 2000 gives 2000 >=
                // 2000, so a page loads, but only if no image task is still running.
                if (scrollViewHeight + scrollY >= scrollLayout.getHeight()
                        && taskCollection.isEmpty()) {
                    myScrollView.loadMoreImages();
                }
                myScrollView.checkVisibility();
            } else {
                // Still moving: record this sample and check again shortly, so work waits until
                // the scroll settles.
                lastScrollY = scrollY;
                Message message = new Message();
                message.obj = myScrollView;
                handler.sendMessageDelayed(message, 5);
            }

        }

    };
    /**
     * All items fetched since the last first-page load; a task's position parameter indexes this
     * list.
     */
    private ArrayList<LostInfo> infos;
    /**
     * The page parsed by the most recent paging request.
     */
    private ArrayList<LostInfo> lostInfos;
    private int page;
    /**
     * Code of the last item fetched, sent as the cursor for the next page; first_index holds the
     * first item's code of the first page.
     */
    public static String index = "";
    public static String first_index = "";
    /**
     * True while a paging request or its image chain is active; getBeforeImages returns at once
     * while it is set, so page requests don't overlap.
     */
    private boolean isRunning = false;
    /**
     * Position in infos of the item whose image is being loaded.
     */
    private int currentIndex = 0;
    /**
     * True while the first page's image chain runs; onPostExecute uses it to continue the chain.
     */
    private boolean isFirstRunning = false;
    /**
     * Region filter sent with every request; empty until a broadcast supplies values.
     */
    public static String provinceId = "";
    public static String cityId = "";
    public static String areaId = "";
    /**
     * Created with the view, so messages posted by worker threads run on the thread that built the
     * view: 0 shows a no-results toast, 1 a request failure, 2 no network.
     */
    private Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                CommonTools.showToast(getContext(), "没有相应的信息");
            } else if (msg.what == 1) {
                CommonTools.showToast(getContext(), R.string.fail_to_request);
            } else if (msg.what == 2) {
                CommonTools.showToast(getContext(), R.string.useless_network);
            }
        }

        ;
    };
    /**
     * Set when a paging request returns no items; it stops automatic chaining at the end of a
     * batch and is reset only by the broadcast.
     */
    private boolean isEmpty = false;
    /**
     * Whether this instance registered the static receiver, so only that instance unregisters it.
     */
    private boolean receiverOwner = false;

    /**
     * The receiver is static, so only one instance registers it at a time, and its callback clears
     * that instance's columns.
     */
    public PictureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = ImageLoader.getInstance();
        // Each new instance replaces the shared task set.
        taskCollection = new HashSet<LoadImageTask>();
        IntentFilter intent=new IntentFilter("com.GetAddress");
        // Registers only when no receiver is held yet, so at most one instance owns it.
        if (broadcast == null) {
            broadcast = new MyBroadcast();
            this.getContext().registerReceiver(broadcast, intent);
            isReceiverRegister = true;
            receiverOwner = true;
        }

    }

    /**
     * Re-registers after a detach has cleared the static receiver, making this instance the owner.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (broadcast == null) {
            broadcast = new MyBroadcast();
            getContext().registerReceiver(broadcast, new IntentFilter("com.GetAddress"));
            isReceiverRegister = true;
            receiverOwner = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the static field lets the next attached instance register its own receiver.
        if (receiverOwner && broadcast != null) {
            getContext().unregisterReceiver(broadcast);
            broadcast = null;
            isReceiverRegister = false;
            receiverOwner = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the first layout with real sizes, because widths read before layout are 0.
        if (changed && !loadOnce) {
            scrollViewHeight = getHeight();
            scrollLayout = getChildAt(0);
            firstColumn = (LinearLayout) findViewById(R.id.first_column);
            secondColumn = (LinearLayout) findViewById(R.id.second_column);
            thirdColumn = (LinearLayout) findViewById(R.id.third_column);
            columnWidth = firstColumn.getWidth();
            loadOnce = true;
            // Kicks off the first page once the columns and width are known.
            loadMoreImages();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void loadMoreImages() {
        // Network work runs on new threads because HTTP on the Android main thread is refused.
        if (isFirst) {
            Toast.makeText(getContext(), "正在加载...", Toast.LENGTH_SHORT).show();
            new Thread() {
                @Override
                public void run() {
                    getFirstImages(provinceId, cityId, areaId);
                }

                ;
            }.start();
            isFirst = false;
        } else {
            new Thread() {
                @Override
                public void run() {
                    getBeforeImages(index, provinceId, cityId, areaId);
                }

                ;
            }.start();
        }

    }

    /**
     * Requests the first page; on success it starts the image chain at item 0, and onPostExecute
     * carries it on through the batch.
     */
    private void getFirstImages(String provinceId, String cityId, String areaId) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Set before the request so the tasks started below keep chaining.
            isFirstRunning = true;
            int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟
            int SO_TIMEOUT = 5 * 1000;  //设置等待数据超时时间5秒钟
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
                HttpPost httpPost = new HttpPost(Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(getContext()).getUid() + "/searchMissingSafe");
                httpPost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                httpPost.setHeader("Accept-Language", "en-us,en;q=0.5");
                httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
                httpPost.setHeader("Source", "102");
                httpPost.setHeader("Uid", UserPreference.getInstance(getContext()).getUid());
                httpPost.setHeader("AccessToken", UserPreference.getInstance(getContext()).getToken());
                httpPost.setHeader("host", "api.sample.example");
                JSONObject obj = new JSONObject();
                // The first-page request differs from the paging request only in flag "-1" and an
                // empty index.
                obj.put("flag", "-1");
                obj.put("index", "");
                obj.put("userId", UserPreference.getInstance(getContext()).getUid());
                obj.put("type", "1");
                obj.put("me", "0");
                obj.put("pid", "-10");
                obj.put("provinceId", provinceId);
                obj.put("cityId", cityId);
                obj.put("areaId", areaId);
                StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
                httpPost.setEntity(entity);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpResponse httpResp = httpClient.execute(httpPost);
                if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                    infos = JsonUtil.getLostChildern(result);
                    // A new first page restarts positions at 0 in the freshly parsed list.
                    currentIndex = 0;
                    if (infos.size() > 0) {
                        // The last code becomes the cursor for the following page.
                        first_index = infos.get(0).code;
                        index = infos.get(infos.size() - 1).code;
                        LoadImageTask task = new LoadImageTask();
                        taskCollection.add(task);
                        // Uses the first entry of a semicolon-separated list with one path segment
                        // swapped, e.g. "a/pimgs/x.jpg;b.jpg" becomes "a/psmg/x.jpg".
                        String picurl = infos.get(currentIndex).picUrl.split(";")[0].replace("/pimgs/", "/psmg/");
                        // The position travels as a string, and doInBackground parses it back.
                        task.execute(Global.baseURL + picurl, currentIndex + "");
                    } else {
                        handle.sendEmptyMessage(0);
                    }

                } else {
                    // Failure ends the first-page chain so that onPostExecute won't advance it.
                    handle.sendEmptyMessage(1);
                    isFirstRunning = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handle.sendEmptyMessage(1);
                isFirstRunning = false;
            }
        } else {
            handle.sendEmptyMessage(2);
        }
    }

    /**
     * Requests the page after the given cursor and appends it to infos, continuing the image chain
     * from the first new item.
     */
    private void getBeforeImages(String index, String provinceId, String cityId, String areaId) {
        // Returns at once if a page is already loading.
        if (!isRunning) {
            isRunning = true;
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟
                int SO_TIMEOUT = 5 * 1000;  //设置等待数据超时时间5秒钟
                try {
                    BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
                    HttpPost httpPost = new HttpPost(Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(getContext()).getUid() + "/searchMissingSafe");
                    httpPost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                    httpPost.setHeader("Accept-Language", "en-us,en;q=0.5");
                    httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
                    httpPost.setHeader("Source", "102");
                    httpPost.setHeader("Uid", UserPreference.getInstance(getContext()).getUid());
                    httpPost.setHeader("AccessToken", UserPreference.getInstance(getContext()).getToken());
                    httpPost.setHeader("host", "api.sample.example");
                    JSONObject obj = new JSONObject();
                    // Paging request: flag "0" with the last known code as index.
                    obj.put("flag", "0");
                    obj.put("index", index);
                    obj.put("userId", UserPreference.getInstance(getContext()).getUid());
                    obj.put("type", "1");
                    obj.put("me", "0");
                    obj.put("pid", "-10");
                    obj.put("provinceId", provinceId);
                    obj.put("cityId", cityId);
                    obj.put("areaId", areaId);
                    StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
                    httpPost.setEntity(entity);
                    HttpClient httpClient = new DefaultHttpClient(httpParams);
                    HttpResponse httpResp = httpClient.execute(httpPost);
                    if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                        // Appends only after a first page exists; the old size is the first new
                        // position, e.g. 10 loaded items means new items start at 10.
                        if (infos != null && infos.size() > 0) {
                            currentIndex = infos.size();
                            lostInfos = JsonUtil.getLostChildern(result);
                            if (lostInfos != null && lostInfos.size() > 0) {
                                infos.addAll(lostInfos);
                                // Advance the cursor to the newest item's code.
                                PictureScrollView.index = infos.get(infos.size() - 1).code;
                                LoadImageTask task = new LoadImageTask();
                                taskCollection.add(task);
                                String picurl = infos.get(currentIndex).picUrl.split(";")[0].replace("/pimgs/", "/psmg/");
                                task.execute(Global.baseURL + picurl, currentIndex + "");
                            } else {
                                // An empty page marks the end of the data and clears isRunning, so
                                // a later scroll-triggered call can still ask again.
                                if (lostInfos.size() == 0) {
                                    isEmpty = true;
                                }
                                isRunning = false;
                            }
                        }
                    } else {
                        handle.sendEmptyMessage(1);
                        isRunning = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isRunning = false;
                }
            } else {
                handle.sendEmptyMessage(2);
                isRunning = false;
            }
        }

    }

    /**
     * Shows images whose card overlaps the viewport and sets a placeholder on the rest.
     */
    public void checkVisibility() {
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView imageView = (ImageView) imageViewList.get(i).getChildAt(0);
            int borderTop = (Integer) imageView.getTag(R.string.border_top);
            int borderBottom = (Integer) imageView.getTag(R.string.border_bottom);
            // Overlap test: with scrollY 1000 and height 800, a card spanning 1700..2000 loads its
            // image, while one at 0..400 gets falseimg.
            if (borderBottom > getScrollY() && borderTop < getScrollY() + scrollViewHeight) {
                String imageUrl = (String) imageView.getTag(R.string.image_url);
                imageUrl = imageUrl.replace("/pimgs/", "/psmg/");
                LoadingImgUtil.loadimg(imageUrl, imageView, null, true);
            } else {
                imageView.setImageResource(R.drawable.falseimg);
            }
        }
    }

    /**
     * Params are the image URL and the item's position in infos as a string.
     */
    class LoadImageTask extends AsyncTask<String, Void, HashMap<String, Bitmap>> {
        private ImageView mImageView;
        private String mImageUrl;
        private int position;

        /**
         * Without an ImageView, addImage builds and places a new card.
         */
        public LoadImageTask() {
        }

        /**
         * With an ImageView, addImage only loads the URL into it and adds no card.
         */
        public LoadImageTask(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        protected HashMap<String, Bitmap> doInBackground(String... params) {
            // Runs off the UI thread and blocks until the image loader returns a bitmap, which may
            // be null; the map holds that single URL-to-bitmap entry.
            mImageUrl = params[0];
            // A missing or empty position leaves it at 0.
            if (params[1] != null && !params[1].equals("")) {
                position = Integer.parseInt(params[1]);
            }
            Bitmap imageBitmap = imageLoader.loadImageSync(mImageUrl);
            HashMap<String, Bitmap> hashMap = new HashMap<String, Bitmap>();
            hashMap.put(mImageUrl, imageBitmap);
            return hashMap;
        }

        /**
         * Runs on the UI thread, places the card, then starts the next task or the next page
         * request.
         */
        @Override
        protected void onPostExecute(HashMap<String, Bitmap> hashMap) {
            if (hashMap != null) {
                String imageurl = "";
                // The map holds one entry, so the loop just picks up its key.
                for (Map.Entry<String, Bitmap> me : hashMap.entrySet()) {
                    imageurl = me.getKey();
                }
                Bitmap bitmap = hashMap.get(imageurl);
                if (bitmap != null) {
                    // Scales to the column width, e.g. a 600x900 bitmap in a 200-pixel column
                    // gives ratio 3.0 and height 300.
                    double ratio = bitmap.getWidth() / (columnWidth * 1.0);
                    int scalledHeight = (int) (bitmap.getHeight() / ratio);
                    // 将图片添加在合适的一列
                    addImage(imageurl, columnWidth, scalledHeight);
                    // The bitmap is used only for its size here; addImage has LoadingImgUtil load
                    // the picture for display.
                    bitmap.recycle();
                } else {
                    // An image that failed to load still gets a 300-pixel-high card.
                    addImage(imageurl, columnWidth, 300);
                }
            }
            // Removing itself lets the poller see the set empty and load more.
            taskCollection.remove(this);
            if (isFirstRunning) {
                currentIndex = currentIndex + 1;
                // Once the first page's last image is placed, the next page is requested straight
                // away.
                if (currentIndex >= infos.size()) {
                    isFirstRunning = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getBeforeImages(index, provinceId, cityId, areaId);
                        }
                    }).start();
                } else {
                    LoadImageTask task = new LoadImageTask();
                    taskCollection.add(task);
                    String picurl = infos.get(currentIndex).picUrl.split(";")[0].replace("/pimgs/", "/psmg/");
                    task.execute(Global.baseURL + picurl, currentIndex + "");
                }
            }
            if (isRunning) {
                currentIndex = currentIndex + 1;
                // At the end of a paged batch, another page is requested unless an empty page was
                // seen earlier.
                if (currentIndex >= infos.size()) {
                    isRunning = false;
                    if (!isEmpty) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getBeforeImages(index, provinceId, cityId, areaId);
                            }
                        }).start();
                    }
                } else {
                    LoadImageTask task = new LoadImageTask();
                    taskCollection.add(task);
                    String picurl = infos.get(currentIndex).picUrl.split(";")[0].replace("/pimgs/", "/psmg/");
                    task.execute(Global.baseURL + picurl, currentIndex + "");
                }
            }
        }

        /**
         * 添加图片
         *
         * @param imageUrl
         * @param imageWidth
         * @param imageHeight
         */
        private void addImage(final String imageUrl, int imageWidth, int imageHeight) {
            // The card's ImageView gets this fixed size, so the column heights tracked in
            // findColumnToAdd match what is laid out.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            if (mImageView != null) {
                LoadingImgUtil.loadimg(imageUrl, mImageView, null, true);
            } else {
                RelativeLayout re = (RelativeLayout) View.inflate(getContext(), R.layout.layout_pubuliu, null);
                ImageView imageView = (ImageView) re.getChildAt(0);
                imageView.setLayoutParams(params);
                // Same URL as imageUrl, since the map key came from mImageUrl; checkVisibility
                // reloads from this tag.
                imageView.setTag(R.string.image_url, mImageUrl);
                LoadingImgUtil.loadimg(imageUrl, imageView, null, true);
                // Ties the card to the item at this task's position, for the detail screen opened
                // on click.
                final LostInfo info = infos.get(position);
                re.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), AntiLostDescActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", info);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                });
                TextView tv = (TextView) re.getChildAt(1);
                StringBuilder sb = new StringBuilder("");
                sb.append(info.childName + " " + info.childAge + " ");
                // Sex code "1" appends boy and "0" appends girl; any other value appends nothing.
                if (info.childSex.equals("1")) {
                    sb.append("男孩");
                } else if (info.childSex.equals("0")) {
                    sb.append("女孩");
                }
                tv.setText(sb.toString());
                LinearLayout tempColumn = findColumnToAdd(imageView, imageHeight);
                tempColumn.addView(re);
                // Registered so checkVisibility can swap its image in and out.
                imageViewList.add(re);
            }

        }

        /**
         * 找到此时应该添加图片的一列。原则就是对三列的高度进行判断，当前高度最短的一列即为符合条件的列
         *
         * @param imageView
         * @param imageHeight
         * @return 应该添加图片的一列
         */
        private LinearLayout findColumnToAdd(ImageView imageView,
                                             int imageHeight) {
            LinearLayout temp;
            // Picks the shortest column, with ties going to the first, then the second; e.g.
            // heights 500, 300, 300 choose the second, recording top 300 and bottom 300 plus the
            // image height.
            if (firstColumnHeight <= secondColumnHeight) {
                if (firstColumnHeight <= thirdColumnHeight) {
                    imageView.setTag(R.string.border_top, firstColumnHeight);
                    firstColumnHeight += imageHeight;
                    imageView.setTag(R.string.border_bottom, firstColumnHeight);
                    temp = firstColumn;
                } else {
                    imageView.setTag(R.string.border_top, thirdColumnHeight);
                    thirdColumnHeight += imageHeight;
                    imageView.setTag(R.string.border_bottom, thirdColumnHeight);
                    temp = thirdColumn;
                }
            } else {
                if (secondColumnHeight <= thirdColumnHeight) {
                    imageView.setTag(R.string.border_top, secondColumnHeight);
                    secondColumnHeight += imageHeight;
                    imageView.setTag(R.string.border_bottom, secondColumnHeight);
                    temp = secondColumn;
                } else {
                    imageView.setTag(R.string.border_top, thirdColumnHeight);
                    thirdColumnHeight += imageHeight;
                    imageView.setTag(R.string.border_bottom, thirdColumnHeight);
                    temp = thirdColumn;
                }
            }
            return temp;
        }

        /**
         * 获取存储图片的路径
         *
         * @param imageUrl 图片的URL
         * @return 存储路径
         */
        private String getImagePath(String imageUrl) {
            // The file name is the text after the last slash.
            int lastSlashIndex = imageUrl.lastIndexOf("/");
            String imageName = imageUrl.substring(lastSlashIndex + 1);
            String imageDir;
            // 获取图片的本地存储路径

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdCard = Environment.getExternalStorageDirectory();
                imageDir = sdCard.getAbsolutePath() + "/orange/";
            } else {
                File cacheDir = getContext().getCacheDir();
                imageDir = cacheDir.getAbsolutePath() + "/orange/";
            }
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return imageDir + imageName;
        }
    }

    /**
     * Static, so one receiver serves all instances; it is an inner class, so it acts on the
     * instance that created it.
     */
    public static MyBroadcast broadcast;
    public static boolean isReceiverRegister = false;

    public class MyBroadcast extends BroadcastReceiver {

        MyBroadcast() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only flag "1" triggers a reload; any other flag, or none, is ignored.
            if (intent.getStringExtra("flag") != null && !intent.getStringExtra("flag").equals("")
                    && intent.getStringExtra("flag").equals("1")) {
                // The new region ids feed every later request.
                provinceId = intent.getStringExtra("provinceId");
                cityId = intent.getStringExtra("cityId");
                areaId = intent.getStringExtra("areaId");
                //清空layout中的View
                firstColumn.removeAllViews();
                secondColumn.removeAllViews();
                thirdColumn.removeAllViews();
                imageViewList.clear();
                // Resets layout and paging state so new cards start at the top of empty columns.
                columnWidth = firstColumn.getWidth();
                firstColumnHeight = 0;
                secondColumnHeight = 0;
                thirdColumnHeight = 0;
                isEmpty = false;
                isRunning = false;
                scrollViewHeight = getHeight();
                // cancel(false) stops onPostExecute from running for these tasks, so their chain
                // ends without adding stale cards.
                for (LoadImageTask task : taskCollection) {
                    task.cancel(false);
                }
                taskCollection.clear();
                // Restarts from the first page for the new region.
                new Thread() {
                    @Override
                    public void run() {
                        getFirstImages(provinceId,cityId,areaId);
                    }

                    ;
                }.start();
            }
        }
    }
}
