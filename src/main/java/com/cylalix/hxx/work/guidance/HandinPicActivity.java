/*
 * Lets the user pick photos from the device's external image collection, or take one with the
 * camera, and then uploads the picks one after another. All images are loaded into imagelist,
 * which backs the grid adapter, and a "takephoto" camera tile always comes first. Tapping a tile
 * toggles its path into imgurls, up to limit_count paths. The album button groups images by bucket
 * into a popup, and the album chosen there reloads the grid. Upload compresses and sends the head
 * of imgurls; each success removes that path, broadcasts the result according to workType and
 * starts the next, and the screen closes once the list is empty.
 */
package com.cylalix.hxx.work.guidance;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.markexampapers.uploadimage.AlbumBean;
import com.cylalix.hxx.markexampapers.uploadimage.ImageBean;
import com.cylalix.hxx.markexampapers.uploadimage.ImageConstants;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.view.WebImageView;
import com.cylalix.hxx.work.manager.UploadFileManager;
import com.cylalix.hxx.work.util.CompressImage;
import com.cylalix.hxx.work.util.WidgetController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：上传图片
 */
public class HandinPicActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code passed to startActivityForResult when the camera is opened, and checked in
     * onActivityResult.
     */
    public static final int FROM_CAMERA = 2;
    /**
     * Column order must match INDEX_BUCKET_ID, INDEX_BUCKET_NAME and INDEX_BUCKET_URL (0, 1, 2),
     * because the cursors read these columns by position.
     */
    private static final String[] PROJECTION_BUCKET = {ImageColumns.BUCKET_ID,
            ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA};
    /**
     * Fields tagged with ViewInject are filled by x.view().inject in onCreate and are null until
     * that call runs.
     */
    @ViewInject(R.id.ok)
    private Button ok;
    @ViewInject(R.id.album_select)
    private TextView album_selectTV;
    @ViewInject(R.id.gridview)
    private GridView gridview;
    @ViewInject(R.id.bottomview)
    private LinearLayout bottomview;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    /**
     * Wraps imagelist itself, so any method that refills imagelist only needs to call
     * notifyDataSetChanged.
     */
    private ImageAdapter madapter;
    private View status_view;
    private View navigation_view;
    /**
     * Rebuilt by initPopMenu each time the album label is tapped.
     */
    private PopupWindow mPopupWindow;//弹窗
    /**
     * Output location handed to the camera and read back in onActivityResult.
     */
    private Uri fileUri;
    /**
     * Scratch list for compressedPath; it is cleared on every call, so it holds exactly one path
     * when compression runs.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    /**
     * Maximum number of selected images, read from the "limit" extra with a default of 9.
     */
    private int limit_count;
    private final int INDEX_BUCKET_ID = 0;
    private final int INDEX_BUCKET_NAME = 1;
    private final int INDEX_BUCKET_URL = 2;
    /**
     * Paths in the order they were tapped. Upload always takes the head, and getNextImgPath
     * removes each path once its upload succeeds.
     */
    private ArrayList<String> imgurls = new ArrayList<String>();//选择图片的集合
    /**
     * Grid position at the moment of selection, keyed by path and removed on deselect.
     */
    private Map<String, Integer> intMap = new HashMap<String, Integer>();//将position保存起来
    /**
     * Adapter row id at the moment of selection, keyed by path and removed on deselect.
     */
    private Map<String, Long> longMap = new HashMap<String, Long>();//将id保存起来
    /**
     * Index 0 is the camera tile whose url is "takephoto"; every later entry is an image file
     * path.
     */
    private List<ImageBean> imagelist = new ArrayList<ImageBean>(); //加载的图片的ImageBean类
    /**
     * Size of imagelist after the last full load, camera tile included; sort subtracts one to get
     * the photo count.
     */
    private int allImageCount = 0;
    /**
     * Picks the broadcast action after an upload and is forwarded to the preview screen; read from
     * "WorkType" with a default of 0.
     */
    private int workType = -1;
    /**
     * Starts at 1 and grows by one for each successful upload that has another image after it.
     */
    private int mCurrentUploadCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_handin_pic);
        // Injection must run before initView, which dereferences the annotated fields.
        x.view().inject(this);
        limit_count = getIntent().getIntExtra("limit", 9);
        workType = getIntent().getIntExtra("WorkType", 0);
        // initView creates madapter, and initAllImgData calls notifyDataSetChanged on it, so these
        // two calls must stay in this order.
        initView();  //初始化控件
        initAllImgData();
    }

    private void initView() {
        setTintResource(R.drawable.bg_top);
        // On KitKat and later, the status_view and navigation_view placeholders are resized to the
        // status bar and navigation bar heights.
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            // 获取状态栏高度
            int a = getStatusHeight(this);
            // 获取底部navigation栏高度
            int b = getNavigationHeight(this);
            LayoutParams status_lp = new LayoutParams(LayoutParams.MATCH_PARENT, a);
            LayoutParams navigation_lp = new LayoutParams(LayoutParams.MATCH_PARENT, b);
            status_view.setLayoutParams(status_lp);
            navigation_view.setLayoutParams(navigation_lp);
        }
        mBack.setImageResource(R.drawable.arrow_left);
        // Initial label shows zero picks, e.g. "上传(0/9)" with the default limit.
        ok.setText("上传" + "(" + imgurls.size() + "/" + limit_count + ")");
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter is backed by imagelist, so position is also the index into
                // imagelist.
                ImageBean bean = (ImageBean) (parent.getAdapter().getItem(position));
                // The camera tile opens the camera instead of toggling selection.
                if ("takephoto".equals(bean.getUrl())) {//拍照
                    takePhoto();
                } else {//选择相片
                    // Deselecting clears the flag and drops the path from imgurls and from both
                    // maps.
                    if (bean.isStatus()) {//相应的图片被选中了
                        bean.setStatus(false);
                        imgurls.remove(bean.getUrl());
                        intMap.remove(bean.getUrl());
                        longMap.remove(bean.getUrl());
                    } else {//相应的图片没被被选中了
                        // The cap is checked only when adding. With a limit of 9 and nine paths
                        // already chosen, a tenth tap shows the toast and changes nothing.
                        if (imgurls.size() == limit_count) {//限制相片最多选择limit_count张
                            Toast.makeText(HandinPicActivity.this, "最多选择" + limit_count + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        bean.setStatus(true);
                        // The contains check stops one path from appearing twice in the upload
                        // list.
                        if (!imgurls.contains(bean.getUrl())) {
                            imgurls.add(bean.getUrl());
                        }
                        intMap.put(bean.getUrl(), position);
                        longMap.put(bean.getUrl(), id);
                    }
                    // Redraws the grid so the tile's check mark matches its new status.
                    madapter.notifyDataSetChanged();

                    // After any toggle the label switches to the count form, e.g. "确定(3/9)" with
                    // three picks.
                    ok.setText("确定" + "(" + imgurls.size() + "/" + limit_count + ")");
                }
            }
        });
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("相机胶卷");
        mBack.setOnClickListener(this);
        album_selectTV.setOnClickListener(this);
        ok.setOnClickListener(this);
        // The adapter starts on an empty list, so allImageCount is 0 here until initAllImgData
        // fills the list.
        imagelist.clear();
        madapter = new ImageAdapter(this, imagelist);
        gridview.setAdapter(madapter);
        allImageCount = imagelist.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // ok starts the upload, btn_common closes the screen, and album_select builds and
                // shows the album popup.
                upLoadPic();
                break;
            case R.id.btn_common:
                finish();
                break;
            case R.id.album_select://点击相册所在地
                initAlbumData();//初始化图片相关的数据
                break;

            default:
                break;
        }
    }

    /**
     * 初始化图片相关的数据
     */
    private void initAlbumData() {
        // Queries every external image, newest first, with the same projection as the grid load.
        Cursor mCursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null,
                null, Media.DATE_TAKEN + " DESC");
        ArrayList<AlbumBean> buffer = new ArrayList<AlbumBean>();
        // A null cursor means no album list, so a toast is shown and no popup opens.
        if (mCursor == null) {
            Toast.makeText(HandinPicActivity.this, "暂无相册!", Toast.LENGTH_SHORT).show();
        } else {
            // Holds one AlbumBean per bucket id. The first row of a bucket creates the bean with a
            // total of 1; each later row adds one and overwrites the name and url. Because rows
            // come newest first, bucketUrl ends up as the bucket's oldest image. For example,
            // three rows with bucket 7 give a total of 3.
            Map<Integer, AlbumBean> countMap = new HashMap<Integer, AlbumBean>();
            while (mCursor.moveToNext()) {
                int bucket_id = mCursor.getInt(INDEX_BUCKET_ID);//文件的ID
                String buket_name = mCursor.getString(INDEX_BUCKET_NAME);//文件的名字
                String bucket_url = mCursor.getString(INDEX_BUCKET_URL);// 图片的存储URL
                if (!countMap.containsKey(bucket_id)) {
                    AlbumBean entry = new AlbumBean(bucket_id, buket_name, bucket_url);
                    entry.setTotal(1);
                    countMap.put(bucket_id, entry);
                } else {
                    AlbumBean entry = countMap.get(bucket_id);
                    entry.bucketId = bucket_id;
                    entry.bucketName = buket_name;
                    entry.bucketUrl = bucket_url;
                    entry.setTotal(entry.getTotal() + 1);
                }
            }
            // The cursor is closed before the popup is built, since all rows are already copied
            // into countMap.
            mCursor.close();
            Set<Integer> it = countMap.keySet();
            for (int key : it) {
                buffer.add(countMap.get(key));
            }
            // sort puts the "所有相册" entry at the front, and returns an empty list when no bucket
            // qualifies, which leads to the toast below.
            ArrayList<AlbumBean> newdatalist = sort(buffer);//排序
            //弹窗
            if (newdatalist.size() > 0) {
                initPopMenu(newdatalist);//pop弹窗
                showFloder();
            } else {
                Toast.makeText(HandinPicActivity.this, "暂无相册!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the grid with every image on the device.
     */
    private void initAllImgData() {
        Cursor mCursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null,
                null, Media.DATE_TAKEN + " DESC");
        // The camera tile is added before the null check, so it stays at position 0 even when the
        // query fails. New beans start unselected, whatever imgurls already holds.
        imagelist.clear();
        ImageBean bean1 = new ImageBean();
        bean1.setUrl("takephoto");
        bean1.setStatus(false);
        imagelist.add(bean1);
        if (mCursor == null) {
            Toast.makeText(this, "暂无相册!", Toast.LENGTH_SHORT).show();
            madapter.notifyDataSetChanged();
        } else {
            while (mCursor.moveToNext()) {
                int bucket_id = mCursor.getInt(INDEX_BUCKET_ID);//文件的ID
                String buket_name = mCursor.getString(INDEX_BUCKET_NAME);//文件的名字
                String bucket_url = mCursor.getString(INDEX_BUCKET_URL);// 图片的存储URL
                ImageBean bean = new ImageBean();
                bean.setUrl(bucket_url);
                bean.setStatus(false);
                imagelist.add(bean);
            }
            mCursor.close();
            // Set only here, so it keeps the full-collection count even after one album is shown;
            // e.g. 40 images give 41.
            allImageCount = imagelist.size();
            madapter.notifyDataSetChanged();
        }
    }

    /**
     * 排序
     */
    private ArrayList<AlbumBean> sort(ArrayList<AlbumBean> list) {
        // Splits buckets by the first character of the name into letter, digit and other groups,
        // then joins them in that order.
        ArrayList<AlbumBean> allAblumlist = new ArrayList<AlbumBean>();
        final ArrayList<AlbumBean> datalist = new ArrayList<AlbumBean>();
        ArrayList<AlbumBean> wordlist = new ArrayList<AlbumBean>();
        String letterRegex = "[(A-Za-z)]";
        ArrayList<AlbumBean> numlist = new ArrayList<AlbumBean>();
        String digitRegex = "[(0-9)]";
        ArrayList<AlbumBean> charlist = new ArrayList<AlbumBean>();
        Pattern letterPattern = Pattern.compile(letterRegex);
        Pattern digitPattern = Pattern.compile(digitRegex);
        for (int i = 0; i < list.size(); i++) {

            String bucketName = list.get(i).bucketName;
            // Names that are null or only one character long go into no group and are left out of
            // the result.
            if (bucketName != null && bucketName.length() > 1) {
                String name = list.get(i).bucketName.substring(0, 1);

                if (letterPattern.matcher(name).matches()) {
                    wordlist.add(list.get(i));
                } else if (digitPattern.matcher(name).matches()) {
                    numlist.add(list.get(i));
                } else {
                    charlist.add(list.get(i));
                }
            }
        }
        // Compares only the lowercased first character; Collections.sort is stable, so names
        // sharing a first letter keep their input order. For example, "camera", "Album" and
        // "Screenshots" give codes 99, 97 and 115 and sort to Album, camera, Screenshots.
        Collections.sort(wordlist, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean object1, AlbumBean object2) {
                final int firstChar = object1.bucketName.toLowerCase().charAt(0);
                final int secondChar = object2.bucketName.toLowerCase().charAt(0);
                return firstChar - secondChar;
            }
        });

        // Digit-led names are ordered by first character only; the "other" group keeps its map
        // iteration order.
        Collections.sort(numlist, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean object3, AlbumBean object4) {
                final int firstChar = object3.bucketName.charAt(0);
                final int secondChar = object4.bucketName.charAt(0);
                return firstChar - secondChar;
            }
        });

        datalist.addAll(wordlist);
        datalist.addAll(numlist);
        datalist.addAll(charlist);
        // When no bucket qualifies, an empty list is returned without the "所有相册" entry.
        if (datalist.isEmpty()) {
            return allAblumlist;
        }

        // A synthetic first entry with bucket id 0. Its cover is the first sorted album's cover,
        // and its total is allImageCount minus the camera tile; e.g. 41 becomes 40. initPopMenu
        // treats position 0 as this entry.
        AlbumBean firstAlbumBean = new AlbumBean(0, "所有相册", datalist.get(0).bucketUrl);
        firstAlbumBean.setTotal(allImageCount - 1);
        allAblumlist.add(firstAlbumBean);
        allAblumlist.addAll(datalist);
        return allAblumlist;
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // finish is called before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * 拍照
     */

    private void takePhoto() {
        // The camera obeys the same cap as grid selection.
        if (imgurls.size() == limit_count) {
            Toast.makeText(this, "最多选择" + limit_count + "张照片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no output URI can be made, the camera is not started and no message is shown.
        fileUri = ImageConstants.getOutputMediaFileUri(this); // create a file to
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, FROM_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled; a cancelled camera leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            ArrayList<String> fileList = new ArrayList<String>();
            if (requestCode == FROM_CAMERA) {//如果是调用相机拍照
                // When fileUri is unset, a newly generated output URI supplies the path instead.
                if (fileUri == null) {
                    fileUri = ImageConstants.getOutputMediaFileUri(this);
                }
                String filepath = fileUri.toString().replace("file:///", "/");
                //跳转到图片预览页面
                final Intent prePicintent = new Intent(HandinPicActivity.this, HandinPicPreActivity.class);
                prePicintent.putExtra("fileUri", filepath);
                prePicintent.putExtra("WorkType", workType);
                startActivity(prePicintent);
                // The picker closes after handing off to the preview; the new photo is not added
                // to imgurls.
                finish();
            }
        }
    }


    /**
     * pop弹窗
     */
    private void initPopMenu(List<AlbumBean> albumlist) {
        LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.work_album_dialog, null);
        // Popup height is the screen height minus the bottom bar and the status bar; 8dp is then
        // added when the window is created.
        int mPopupWindowHeight = DisplayUtil.getScreenHeight(this) - WidgetController.getHeight(bottomview) - getStatutsBarHeight();
        mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, mPopupWindowHeight + DisplayUtil.dip2px(getBaseContext(), 8));
        mPopupWindow.setAnimationStyle(0);
        // A transparent background drawable is set on the popup window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ListView listview = (ListView) layout.findViewById(R.id.listview);
        AlbumAdapter adapter = new AlbumAdapter(this, albumlist);
        if (albumlist != null) {
            listview.setAdapter(adapter);

        }
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1,
                                    int position, long arg3) {
                AlbumBean bean = (AlbumBean) (adapter.getAdapter().getItem(position));
                // Position 0 is the entry added by sort, whose id 0 is not a real bucket, so it
                // reloads all images; any other row loads its own bucket by id.
                if (position == 0) {
                    //选择相册的点击事件
                    initAllImgData();
                } else {
                    getAlbumDetailData(bean.bucketId + "");
                }
                // The album label shows the chosen album's name.
                album_selectTV.setText(bean.bucketName);
                mPopupWindow.dismiss();
            }
        });
        // Outside touches and focus are enabled before update applies the settings to the window.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
    }

    /**
     * 通过反射读取系统状态栏高度
     */
    private int getStatutsBarHeight() {
        // Reads the internal dimen id for the status bar by reflection, then resolves it to
        // pixels. Any failure prints the stack trace and returns 0, so the popup comes out taller
        // by the bar's height.
        int statusBarHeight1 = 0;
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            statusBarHeight1 = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeight1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    private void showFloder() {
        if (mPopupWindow != null) {
            int[] location = new int[2];
            bottomview.getLocationOnScreen(location);
            // Places the popup's bottom edge at the top of bottomview, e.g. a bar top at y 1700
            // and a popup height of 1500 give y 200.
            mPopupWindow.showAtLocation(bottomview, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
        }
    }

    /**
     * 弹出框适配器
     */
    class AlbumAdapter extends ArrayAdapter<AlbumBean> {
        /**
         * Inflates each popup row; cells are recycled through the ViewHolder stored in the view
         * tag.
         */
        private LayoutInflater mInflater;

        public AlbumAdapter(Context context, List<AlbumBean> list) {
            super(context, 0, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            AlbumBean bean = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.album_main_listitem, null);
                holder.icon = (WebImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setURLAsync("file://" + bean.bucketUrl, false);
            // Row text is the name with its count, e.g. "Camera(12)".
            holder.name.setText(bean.bucketName + "(" + bean.getTotal() + ")");
            return convertView;
        }

        class ViewHolder {
            WebImageView icon;
            TextView name;

        }
    }

    /**
     * Shows one grid cell per ImageBean and reuses cells through the ViewHolder tag.
     */
    class ImageAdapter extends ArrayAdapter<ImageBean> {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context, List<ImageBean> list) {
            super(context, 0, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            ImageBean bean = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.work_image_main_griditem, null);
                holder.icon = (WebImageView) convertView.findViewById(R.id.icon);
                holder.status = (ImageView) convertView.findViewById(R.id.status);
                holder.cameraLayout = (LinearLayout) convertView.findViewById(R.id.camera_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled cells can come from either kind of tile, so each branch sets the visibility
            // of all three parts. The camera tile shows only the camera layout, while photos load
            // their image and show a filled or blank check mark.
            if ("takephoto".equals(bean.getUrl())) {
                holder.cameraLayout.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.INVISIBLE);
            } else {
                holder.cameraLayout.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setURLAsync("file://" + bean.getUrl(), false);
                if (bean.isStatus()) {
                    holder.status.setImageResource(R.drawable.learn_choose);
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setImageResource(R.drawable.learn_choose_blank);
                    holder.status.setVisibility(View.VISIBLE);
                }
            }
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            WebImageView icon;
            ImageView status;
            LinearLayout cameraLayout;
        }
    }

    /**
     * 选中的文件夹读取确定的文件夹下的图片数据
     *
     * @param folderid 相册的bucket id
     */
    private void getAlbumDetailData(String folderid) {

        // Matches BUCKET_ID against folderid, which is the integer bucket id turned into a string
        // by the popup click.
        String searchParams = MediaStore.Images.Media.BUCKET_ID + " = \"" + folderid + "\"";

        // _ID is requested, but only the DATA path is read below.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor mImageCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, searchParams,
                null, Media.DATE_TAKEN + " DESC");
        // The camera tile is always put back at position 0 for every album.
        imagelist.clear();
        //拍照
        ImageBean bean1 = new ImageBean();
        bean1.setUrl("takephoto");
        bean1.setStatus(false);
        imagelist.add(bean1);
        // A null or empty cursor leaves only the camera tile in the grid.
        if (mImageCursor != null && mImageCursor.getCount() > 0) {
            while (mImageCursor.moveToNext()) {
                int dataColumnIndex = mImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                ImageBean bean = new ImageBean();
                bean.setUrl(mImageCursor.getString(dataColumnIndex));
                bean.setStatus(false);
                imagelist.add(bean);
            }
        }
        // The grid is refreshed whether or not any rows were found.
        madapter.notifyDataSetChanged();//刷新
        if (mImageCursor != null) {
            mImageCursor.close();
        }

    }

    /**
     * Returns the path of a compressed copy, or the input path when compression returns null or an
     * empty list.
     */
    private String compressedPath(String filePath) {
        String compressPath = filePath;
        photos.clear();
        photos.add(filePath);
        ArrayList<String> temList = CompressImage.compressedImagesPaths(photos);//压缩后的结果
        if (temList != null && temList.size() > 0) {
            compressPath = temList.get(0);
        }
        return compressPath;
    }

    private void upLoadPic() {
        // An empty selection stops with a toast, and no dialog is shown.
        int uploadCount = imgurls.size();
        if (uploadCount == 0) {
            Toast.makeText(this, "请选择上传的资源图片", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the first path is sent from here; the rest are chained from onSuccess through
        // getNextImgPath.
        String currentImgPath = imgurls.get(0);
        // 上传图片
        upLoadPicHomework(currentImgPath);
        // The loading dialog is dismissed in onError or after the last successful upload.
        showDialog(this);
    }

    // 上传图片作业
    private void upLoadPicHomework(final String currentImgPath) {
        // An empty path ends the chain without dismissing the dialog.
        if (TextUtils.isEmpty(currentImgPath)) {
            return;
        }
        if (TextUtils.isEmpty(currentImgPath)) {
            return;
        }

        // 压缩相关图片
        String newPath = compressedPath(currentImgPath);
        // Captured for the broadcast, so "path" carries the compressed file's path, not the
        // original.
        final String imgPath = newPath;
        // 百度云上传逻辑
        UploadFileManager uploadManager = new UploadFileManager();
        File uploadFile = new File(newPath);
        // Uploads under the current user's personid, and the callbacks drive the rest of the
        // chain.
        uploadManager.uploadBaiduCloud(uploadFile,
                AamUserBeanUtils.getInstance().getAamUserBean().getPersonid(), new CommonCallback<String>() {

                    @Override
                    public void onCancelled(CancelledException arg0) {
                    }

                    // A failure leaves the failed path at the head of imgurls along with every
                    // later path, so tapping ok again resumes from that image.
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        Toast.makeText(HandinPicActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        dismissLoaddialog();
                    }

                    @Override
                    public void onFinished() {
                    }


                    @Override
                    public void onSuccess(String arg0) {
                        // Nothing more is done once the activity is closing.
                        if (isFinishing()) {
                            return;
                        }
                        // 获得资源的path
                        String currentPath = getNextImgPath(currentImgPath);
                        // Last image: broadcast the result, close the dialog and close the screen.
                        if (TextUtils.isEmpty(currentPath)) {
                            Toast.makeText(HandinPicActivity.this, "文件上传成功", Toast.LENGTH_SHORT).show();
                            Intent local = new Intent();
                            // workType 0 or 1 selects upload_success and 2 selects
                            // upload_success_continue; any other value leaves the action unset.
                            // The bundle carries the server response, answer_type "2" and the
                            // compressed path.
                            if (workType == 0 || workType == 1) {
                                local.setAction("com.hxx.action.upload_success");
                            } else if (workType == 2) {
                                local.setAction("com.hxx.action.upload_success_continue");
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_info", arg0);
                            bundle.putString("answer_type", "2");
                            bundle.putString("path", imgPath);
                            local.putExtra("bundle", bundle);
                            HandinPicActivity.this.sendBroadcast(local);
                            dismissLoaddialog();
                            finish();

                        } else {
                            // Every image that is not last sends the same broadcast, so each image
                            // yields exactly one broadcast before the next upload starts.
                            mCurrentUploadCount++;
                            Intent local = new Intent();
                            if (workType == 0 || workType == 1) {
                                local.setAction("com.hxx.action.upload_success");
                            } else if (workType == 2) {
                                local.setAction("com.hxx.action.upload_success_continue");
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_info", arg0);
                            bundle.putString("answer_type", "2");
                            bundle.putString("path", imgPath);
                            local.putExtra("bundle", bundle);
                            HandinPicActivity.this.sendBroadcast(local);
                            // 指向下一张
                            upLoadPicHomework(currentPath);

                        }
                    }
                });

    }

    /**
     * 获取下一章图片存储地址
     */
    private String getNextImgPath(String preImgPath) {
        // Removes the first entry equal to preImgPath and returns the new head. For example, [a,
        // b, c] with a gives b, and [c] with c gives an empty string.
        int uploadSize = imgurls.size();
        for (int i = 0; i < uploadSize; i++) {
            String itemPath = imgurls.get(i);
            if (preImgPath.equals(itemPath)) {
                // Breaking right after the removal keeps the loop from indexing past the shortened
                // list.
                imgurls.remove(itemPath);
                break;
            }
        }

        if (imgurls.size() == 0) {
            return "";
        }
        return imgurls.get(0);
    }
}
