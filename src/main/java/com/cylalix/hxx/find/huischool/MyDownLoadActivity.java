/*
 * Builds the "my downloads" screen: onCreate drops the window title, inflates the layout and binds
 * the annotated fields through xUtils, then initView sets the header text, hides the right button
 * and wires the back button. On KITKAT and later it also sizes two spacer views to heights from
 * the base activity.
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
 * 我的下载
 */
public class MyDownLoadActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.mAutoListView)
    private AutoListView mAutoListView;
    @ViewInject(R.id.left_btn)
    private ImageView left_button;
    @ViewInject(R.id.right_btn)
    private TextView right_button;
    @ViewInject(R.id.title)
    private TextView title;

    private View navigation_view;
    private View status_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_download);
        // Injection resolves the annotated ids in the layout just set, so it must follow
        // setContentView and precede initView, or those fields stay null.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        title.setText("我的下载");
        right_button.setVisibility(View.GONE);
        left_button.setOnClickListener(this);

        setTintResource(R.drawable.bg_top);
        // Below KITKAT the spacer views are never looked up and keep their layout heights.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(MyDownLoadActivity.this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button uses this listener; any other id does nothing.
        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }
}
