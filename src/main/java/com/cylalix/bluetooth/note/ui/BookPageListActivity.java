/*
 * Shows the pages of one note in a horizontal pager and lets the user select pages and share their
 * images with another app. onCreate reads the NoteInfo from the launching intent, builds the pager
 * and registers a local broadcast receiver. onResume reloads the page list from
 * PenDataStorageUtil, and moving the pager updates the page-number and update-time labels.
 * Selection mode is kept in the PageAdapter checkbox flag and in each BookPage.check. A share runs
 * shareImage, then ResolveInfoTask, then shareMsg's chooser dialog, and finally sendIntent, which
 * copies the images and starts the share intent.
 */
package com.cylalix.bluetooth.note.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.PageAdapter;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.model.BookPage;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BookPageListActivity extends BaseActivity {
    /**
     * Backing list shared with PageAdapter; onResume clears and refills it in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<BookPage> mDataList = new ArrayList<>();

    /**
     * Note whose pages are shown; it is passed to PenDataStorageUtil for loading, used for page
     * numbering and forwarded to the edit screen.
     */
    NoteInfo noteInfo;

    protected RecyclerViewPager mRecyclerView;

    protected ImageView nav_bar_right;

    protected TextView noteName;

    protected TextView pageupdateTime;

    /**
     * Typed as BaseQuickAdapter but always created as a PageAdapter in initViewPager; every cast
     * elsewhere relies on that, and code using it must run after initViewPager.
     */
    BaseQuickAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_book_page);
        initView();
        // The intent must carry a Bundle extra named bundle holding a serializable NoteInfo under
        // bean; a missing bundle throws here, while a null bean closes the screen.
        noteInfo = (NoteInfo) getIntent().getBundleExtra("bundle").getSerializable("bean");
        if(noteInfo == null) {
            finish();
            return;
        }
        setAppTitle(noteInfo.getUserName());
        initViewPager();
        nav_bar_right.setImageResource(R.drawable.share_title_selector);
        // The share button starts hidden and showShare is the public switch for it.
        nav_bar_right.setVisibility(View.INVISIBLE);
        // The receiver registered here is unregistered in onDestroy.
        initBroadcastFilter();
        // Creates the share folder up front; sendIntent checks again and creates it if it is still
        // missing.
        initFile();
    }

    private void initView() {
        noteName = (TextView) findViewById(R.id.noteName);
        pageupdateTime = (TextView) findViewById(R.id.time);
        mRecyclerView = (RecyclerViewPager) findViewById(R.id.viewpager);
        nav_bar_right = (ImageView) findViewById(R.id.nav_bar_right);
        findViewById(R.id.nav_bar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(view);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the title bar does not shift when
     * sharing is toggled.
     */
    public void showShare(boolean flag) {
        if(flag) {
            findViewById(R.id.nav_bar_right).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.nav_bar_right).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only in selection mode. It collects checked pages whose image file exists; with none it
     * leaves selection mode, otherwise it starts ResolveInfoTask to load share targets. The Uri
     * list built here only tests for an empty selection, since sendIntent builds its own list from
     * the copied files.
     */
    private void shareImage(View v) {
        if(((PageAdapter) pageAdapter).getCheckBox()) {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            for (BookPage page : mDataList)  {
                String path = page.pathImage;
                if(!TextUtils.isEmpty(path) && page.check) {
                    File f = new File(path);
                    if(f != null && f.exists() && f.isFile()) {
                        Uri u = Uri.fromFile(f);
                        uriList.add(u);
                    }
                }
            }
            if(uriList.isEmpty()) {
                if(((PageAdapter) pageAdapter).getCheckBox()) {
                    ((PageAdapter) pageAdapter).setCheckBox(false);
                }
            }else {
                new ResolveInfoTask().execute();
            }
        }
    }

    /**
     * Creates the share subfolder under the app folder on external storage, only when the storage
     * is mounted; a failed mkdirs is ignored here.
     */
    private void initFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String share = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "whty_notes";
            File p = new File(share, "share");
            if (!p.exists()) {
                if (p.mkdirs()) {
                }
            }
        }
    }

    /**
     * Called with the target picked in the chooser dialog. Outside selection mode it only turns
     * selection mode on and sends nothing. Otherwise it copies each checked page image into the
     * share folder and shares the copies. A single failed copy shows a toast and aborts the whole
     * share.
     */
    private void sendIntent(ResolveInfo info) {
        if(!((PageAdapter) pageAdapter).getCheckBox()) {
            ((PageAdapter) pageAdapter).setCheckBox(true);
        }else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String share = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "whty_notes";
                File p = new File(share, "share");
                if (!p.exists()) {
                    if (p.mkdirs()) {

                    }else {
                        ToastUtil.showToast("分享目录创建失败");
                        return;
                    }
                }
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                for (BookPage page : mDataList)  {
                    String path = page.pathImage;
                    if(!TextUtils.isEmpty(path) && page.check) {
                        File f = new File(path);
                        if(f != null && f.exists() && f.isFile()) {
                            // Copies keep the source file name; an existing file with that name is
                            // deleted first so the copy does not land on an old file.
                            String dest = p.getAbsolutePath() + File.separator + f.getName();
                            File destf = new File(dest);
                            if(destf != null && destf.exists() && destf.isFile()) {
                                destf.delete();
                            }
                            boolean iscopy = PenDataStorageUtil.copyFile(path, dest);
                            if(iscopy) {
                                Uri u = Uri.fromFile(new File(dest));
                                uriList.add(u);
                            }else {
                                ToastUtil.showToast("笔记数据处理失败！");
                                return;
                            }
                        }
                    }
                }
                // An empty list means no checked page had a file, so selection mode is left and no
                // intent is sent.
                if(uriList.isEmpty()) {
                    if(((PageAdapter) pageAdapter).getCheckBox()) {
                        ((PageAdapter) pageAdapter).setCheckBox(false);
                    }
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The more placeholder built in ResolveInfoTask has match -1, so it sets no
                // component and the system resolves the target from the action and type.
                if (info.match != -1)
                    shareIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name));
                if (uriList == null || uriList.isEmpty()) {
                    shareIntent.setType("text/plain");
                }else {
                    shareIntent.setType("image/png");
                    // One image is sent with ACTION_SEND and a single Uri. Two or more switch to
                    // ACTION_SEND_MULTIPLE with a Uri list, so three checked pages give a list of
                    // three Uris.
                    if(uriList.size() == 1) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
                    }else{
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    }
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
            }
        }
    }

    /**
     * Shows the share dialog with two click handlers: the first reads positions from the short
     * list, the second from listall. Each handler ignores positions outside its list, shares with
     * the picked target and leaves selection mode. It then dismisses the dialog when the clicked
     * view's parent carries that Dialog as its tag.
     */
    public void shareMsg() {
        DialogUtils.showDialogShare(this, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (list == null || list.isEmpty() || list.size() <= position) {
                    return;
                }
                ResolveInfo info = list.get(position);
                // sendIntent runs while selection mode is still on, so it shares instead of only
                // switching the mode on; the mode is cleared afterwards.
                sendIntent(info);
                ((PageAdapter) pageAdapter).setCheckBox(false);
                Object obj = ((View)view.getParent()).getTag();
                if (obj != null ) {
                    if(obj instanceof Dialog) {
                        Dialog dlg = (Dialog) obj;
                        dlg.dismiss();
                    }
                }
            }
        }, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listall == null || listall.isEmpty() || listall.size() <= position) {
                    return;
                }
                ResolveInfo info = listall.get(position);
                sendIntent(info);
                ((PageAdapter) pageAdapter).setCheckBox(false);
                Object obj = ((View)view.getParent()).getTag();
                if (obj != null ) {
                    if(obj instanceof Dialog) {
                        Dialog dlg = (Dialog) obj;
                        dlg.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, and only a press outside selection mode closes the
        // screen.
        if(((PageAdapter) pageAdapter).getCheckBox()) {
            ((PageAdapter) pageAdapter).setCheckBox(false);
        }else {
            super.onBackPressed();
        }
    }

    protected void initViewPager() {
        // A horizontal layout inside RecyclerViewPager shows one page per pager position.
        LinearLayoutManager layout1 = new LinearLayoutManager(BookPageListActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layout1);
        pageAdapter = new PageAdapter(R.layout.note_page_singleitem_view, mDataList, BookPageListActivity.this);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                BookPage info = mDataList.get(position);
                // In selection mode a tap toggles the page's check, and showCheck then leaves the
                // mode if no page is left checked.
                if (((PageAdapter) pageAdapter).getCheckBox()) {
                    if(info != null) {
                        info.check = !info.check;
                    }
                    pageAdapter.notifyItemChanged(position);
                    showCheck();
                }else {
                    // Outside selection mode the page opens for editing. noteId must split on
                    // underscores into exactly three integers, so 1_2_3 gives 1, 2 and 3; any
                    // other shape or a non-numeric part opens nothing.
                    String[] in = info.noteInfo.noteId.split("_");
                    if (in.length == 3) {
                        try {
                            EditBookPageActivity.startBookMainActivity(BookPageListActivity.this, Integer.parseInt(in[0]), Integer.parseInt(in[1]), Integer.parseInt(in[2]), info.page, true, noteInfo);
                        } catch (NumberFormatException e) {

                        }
                    }
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A child view click toggles the check in any mode and then applies the same
                // empty-selection rule as a tap.
                BookPage info = mDataList.get(position);
                if(info != null) {
                    info.check = !info.check;
                }
                pageAdapter.notifyItemChanged(position);
                showCheck();
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press marks the pressed page and flips selection mode; showCheck turns
                // the mode off again if it ends up on with nothing checked.
                BookPage info = mDataList.get(position);
                if(info != null) {
                    info.check = true;
                }
                ((PageAdapter) pageAdapter).setCheckBox(!((PageAdapter) pageAdapter).getCheckBox());
                showCheck();
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        mRecyclerView.setAdapter(pageAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);
        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {

            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Each page change refreshes the labels for the new position.
                changeNoteMessage(newPosition);
            }
        });
    }

    /**
     * Leaves selection mode when the list is empty or no page is checked; it returns as soon as it
     * finds the first checked page.
     */
    private void showCheck() {
        if(((PageAdapter) pageAdapter).getCheckBox()) {
            if (mDataList.isEmpty()) {
                ((PageAdapter) pageAdapter).setCheckBox(false);
            } else {
                for (BookPage bookPage : mDataList) {
                    if (bookPage.check) {
                        return;
                    }
                }
                ((PageAdapter) pageAdapter).setCheckBox(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pageAdapter is null only when onCreate finished early without a NoteInfo. Otherwise the
        // pages are reloaded on every resume, so changes made while the screen was away show up.
        if(pageAdapter != null) {
            ArrayList<BookPage> bookPages = PenDataStorageUtil.getPageImagePaths(noteInfo);
            mDataList.clear();
            mDataList.addAll(bookPages);
            pageAdapter.notifyDataSetChanged();
            // Posted so the labels read the pager's current position after the new data has been
            // laid out.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    changeNoteMessage(mRecyclerView.getCurrentPosition());
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fills the page-number and update-time labels for the page at point, and out-of-range
     * positions leave the name blank. The number counts from startPageId: page 12 with startPageId
     * 10 shows page 3, and a page one below startPageId gives 0 and shows nothing.
     */
    private void changeNoteMessage(int point) {
        noteName.setText("");
        if (mDataList == null || point >= mDataList.size()) {
            return;
        }
        BookPage bookPage = mDataList.get(point);
        if (bookPage == null) {
            return;
        }
        int pageNum = bookPage.page - noteInfo.startPageId + 1;
        if (pageNum == 0) {
            noteName.setText("");
        } else {
            noteName.setText("第" + (bookPage.page - noteInfo.startPageId + 1) + "页");
        }

        // lastModified is read as epoch milliseconds and formatted as yyyy.MM.dd HH:mm in the
        // device's default time zone.
        Date date = new Date(bookPage.lastModified);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String strDate = "最后更新: " + dateFormat.format(date);
        pageupdateTime.setText(strDate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deiniBroadcastFilter();
    }

    private BroadcastReceiver broadcastReceiver = null;
    private void initBroadcastFilter() {
        // Redraws one page when another screen reports an update. The broadcast needs noteId and
        // pageId extras and is ignored if the list is empty or an extra is missing. It is also
        // ignored when noteId differs from the first page's note, which treats all pages as one
        // note. Only the first page with a matching page number is redrawn.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String noteId = intent.getStringExtra("noteId");
                int pageId = intent.getIntExtra("pageId", -1);
                if(mDataList.isEmpty() || TextUtils.isEmpty(noteId) || pageId == -1) {
                    return;
                }
                if (!noteId.equals(mDataList.get(0).noteInfo.noteId)) {
                    return;
                }
                for(int i = 0; i < mDataList.size(); i ++) {
                    BookPage page = mDataList.get(i);
                    if(page.page == pageId) {
                        pageAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("action_page_updated");
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);

    }

    private void deiniBroadcastFilter() {
        if(broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * These lists are static, so they persist between shares and activity instances. list is the
     * short list shown first, and listall holds every target.
     */
    public static LinkedList<ResolveInfo> list = new LinkedList<>();
    public static LinkedList<ResolveInfo> listall = new LinkedList<>();
    /**
     * Builds the target lists off the main thread, and onPostExecute then shows the dialog on the
     * main thread. The app query runs only while listall is empty; later runs reuse the cached
     * lists.
     */
    class ResolveInfoTask extends AsyncTask<Void, Void, List<ResolveInfo>> {
        @Override
        protected List<ResolveInfo> doInBackground(Void... params) {
            if (listall == null || listall.isEmpty()) {
                List<ResolveInfo> listapp = getShareApps();
                if (listapp != null) {
                    listall = new LinkedList<>();
                    for (final ResolveInfo activityInfo : listapp) {
                        String name = activityInfo.loadLabel(getPackageManager()).toString();
                        // Preferred share targets are moved to the front
                        if (activityInfo.activityInfo.name.contains("com.tencent.mm.ui.tools.ShareToTimeLineUI")
                                || activityInfo.activityInfo.name.contains("com.tencent.mm.ui.tools.ShareImgUI")
                                || activityInfo.activityInfo.name.contains("com.tencent.mobileqq.activity.JumpActivity")
                                || activityInfo.activityInfo.name.contains("com.tencent.mobileqq.activity.qfileJumpActivity")
                                || activityInfo.activityInfo.packageName.contains("com.sina.weibo")
                                || activityInfo.activityInfo.packageName.contains("com.tencent.WBlog")
                                || (name != null && name.equalsIgnoreCase("QQ空间"))
                                || (name != null && name.equalsIgnoreCase("腾讯微博"))) {
                            // Each preferred match is inserted at index 0, so preferred targets
                            // come before the rest in reverse query order.
                            listall.add(0, activityInfo);
                        } else {
                            listall.add(activityInfo);
                        }
                    }
                }
                // With more than six targets, the short list takes the first five from listall and
                // adds a more placeholder with match -1, giving six entries. With six or fewer,
                // the short list is a copy of listall.
                if (listall.size() > 6) {
                    for (ResolveInfo info : listall) {
                        list.add(info);
                        if (list.size() > 4) {
                            break;
                        }
                    }
                    ResolveInfo activityInfo = new ResolveInfo();
                    activityInfo.icon = R.mipmap.icon_share_more;
                    activityInfo.labelRes = R.string.share_more;
                    activityInfo.match = -1;
                    list.add(activityInfo);
                } else {
                    list.clear();
                    list.addAll(listall);
                }
                return list;
            }
            return listall;
        }

        @Override
        protected void onPostExecute(List<ResolveInfo> result) {
            super.onPostExecute(result);
            shareMsg();
        }
    }

    /**
     * Queries activities in the default category that accept ACTION_SEND_MULTIPLE with an
     * image/jpg type; the empty ArrayList is replaced by the query result.
     */
    public List<ResolveInfo> getShareApps() {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/jpg");
        mApps = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return mApps;
    }
}
