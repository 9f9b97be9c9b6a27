/*
 * Builds the download details screen in the same order as the downloads list: no-title window,
 * layout, xUtils field injection, then initView. It titles the header, wires the back button to
 * close the screen and, on KITKAT and later, resizes the status and navigation spacer views to
 * heights from the base activity.
 */
package com.cylalix.hxx.find.huischool;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.view.AutoListView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 我的下载详情
 */
public class MyDownLoadDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.mAutoListView)
    private AutoListView mAutoListView;
    @ViewInject(R.id.left_btn)
    private ImageView left_button;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Unlike the downloads list, this right button is an ImageView and is never hidden, so it
     * shows as the layout defines it.
     */
    @ViewInject(R.id.right_btn)
    private ImageView right_button;

    private View navigation_view;
    private View status_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_download_details);
        // Must run after setContentView so the annotated ids resolve before initView uses them.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        title.setText("下载详情");
        left_button.setOnClickListener(this);
        setTintResource(R.drawable.bg_top);
        // On older releases the spacer fields remain null and the layout sizes apply.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(MyDownLoadDetailsActivity.this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the left button is registered here, so finish is the sole action.
        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }
}
