/*
 * Collects a new user's name, school and grade and passes them on to RegisteredActivity. onCreate
 * injects the views, then init loads the grade and school lists from the local database. Tapping
 * the grade field opens a dropdown built from the grade list. Tapping the school field starts
 * SearchSchoolsActivity, and onActivityResult stores what it returns. The chosen ids and display
 * names live in fields shared between these handlers and nextOnClick, which checks the inputs
 * before starting the next screen.
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegistrationMessageActivity extends BaseActivity {
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.btn_next)
	private Button mNext;
	@ViewInject(R.id.et_name)
	private EditText mName;
	@ViewInject(R.id.et_school)
	private TextView mSchool;
	@ViewInject(R.id.et_cls)
	private TextView mCls;

	private View navigation_view;
	private View status_view;

	private PopupWindow mClsPopupWindow;
	private PopupWindow mSchoolPopupWindow;
	/**
	 * Request code for the school search started in checkSchoolOnClick; onActivityResult only
	 * reacts to this value.
	 */
	private static final int REQUEST_REGISTER_CODE = 101;
	/**
	 * Replaced in init by the list from the local database; the grade dropdown reads mgradeList
	 * for both its row labels and its click handlers.
	 */
	List<InitClassBean> mgradeList = new ArrayList<InitClassBean>();
	List<InitSchoolBean> mschoolList = new ArrayList<InitSchoolBean>();
	/**
	 * grade and school hold the ids sent to RegisteredActivity, while schoolName and gradeName
	 * hold the text shown on screen; all four stay empty until a choice is made.
	 */
	private String grade = "";
	private String school = "";
	private String schoolName = "";
	private String gradeName = "";
	private String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_message);

		// Binds the @ViewInject fields and @Event handlers. It must follow setContentView, because
		// the views come from that layout, and precede init, which uses the fields.
		x.view().inject(this);
		init();

	}

	private void init() {
		setTintResource(R.drawable.bg_top);
		// On API 19 and later, the status_view and navigation_view spacers are resized to the
		// heights BaseActivity reports for the status bar and the navigation bar.
		if (Build.VERSION.SDK_INT >= 19) {
			navigation_view = (View) findViewById(R.id.navigation_view);
			status_view = (View) findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}

		mBack.setImageResource(R.drawable.ic_back);

		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("注册");
		// Both lists come from HxxLocalDatabase at startup; checkClsOnClick opens nothing while
		// the grade list is null or empty.
		mgradeList = HxxLocalDatabase.getInstence(this).getClassBean();
		mschoolList = HxxLocalDatabase.getInstence(this).getSchoolBean();
	}

	/**
	 * Acts as a toggle: a second tap while the dropdown is open closes it, and clearing the field
	 * lets the next tap rebuild it from the current list.
	 */
	private void getClsPopupWindowInstance(View v) {
		if (mClsPopupWindow != null) {
			mClsPopupWindow.dismiss();
			mClsPopupWindow = null;
			return;
		} else {
			initClsPopuptWindow(v);
		}
	}

	private void initClsPopuptWindow(View v) {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.video_subject_item, null);
		LinearLayout mContent = (LinearLayout) popupWindow
				.findViewById(R.id.lly_content);
		// One row is inflated per grade; the first row gets the select_pressed mark and the rest a
		// transparent one, whichever grade was chosen before.
		for (int i = 0; i < mgradeList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.video_content_item, null);
			TextView mTitle = (TextView) view.findViewById(R.id.tv_content);
			mTitle.setText(mgradeList.get(i).getGradeName());

			if (i == 0) {
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; without this the drawable would not show.
				Drawable drawable = this.getResources().getDrawable(
						R.drawable.select_pressed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				mTitle.setCompoundDrawables(null, null, drawable, null);
			} else {

				Drawable drawable = this.getResources().getDrawable(
						R.drawable.select_pressed_transparent);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				mTitle.setCompoundDrawables(null, null, drawable, null);
			}
			final int position = i;
			// Each row captures its index in position, so a click records that grade's id and
			// name, shows the name in mCls and closes the dropdown.
			mTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					grade = mgradeList.get(position).getGradeId();
					gradeName = mgradeList.get(position).getGradeName();
					mCls.setText(mgradeList.get(position).getGradeName());
					mClsPopupWindow.dismiss();
					mClsPopupWindow = null;
				}
			});
			mContent.addView(view);
		}
		// Worked example for a 300 px wide anchor: the popup is 200 px wide and shifted 110 px
		// right, so it spans 110 to 310 px. The y offset of minus the height minus 2 lifts it from
		// below the anchor to 2 px above the anchor's top.
		mClsPopupWindow = new PopupWindow(popupWindow, v.getWidth() * 2 / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside touchability; on older platforms this
		// is what lets a touch outside the popup reach it and dismiss it.
		mClsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		mClsPopupWindow.setOutsideTouchable(true);
		// Clears the field whenever the popup closes, including through outside touches, so the
		// toggle in getClsPopupWindowInstance sees it as closed.
		mClsPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						mClsPopupWindow = null;
					}
				});
		mClsPopupWindow.showAsDropDown(v, v.getWidth() / 3 + 10, -v.getHeight()
				- 2);
	}

	private void getSchoolPopupWindowInstance(View v) {
		if (mSchoolPopupWindow != null) {
			mSchoolPopupWindow.dismiss();
			mSchoolPopupWindow = null;
			return;
		} else {
			initSchoolPopuptWindow(v);
		}
	}

	private void initSchoolPopuptWindow(View v) {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.video_subject_item, null);
		LinearLayout mContent = (LinearLayout) popupWindow
				.findViewById(R.id.lly_content);
		for (int i = 0; i < mschoolList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.video_content_item, null);
			TextView mTitle = (TextView) view.findViewById(R.id.tv_content);
			mTitle.setText(mschoolList.get(i).getSchool_name());

			if (i == 0) {
				Drawable drawable = this.getResources().getDrawable(
						R.drawable.select_pressed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				mTitle.setCompoundDrawables(null, null, drawable, null);
			} else {

				Drawable drawable = this.getResources().getDrawable(
						R.drawable.select_pressed_transparent);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				mTitle.setCompoundDrawables(null, null, drawable, null);
			}
			final int position = i;
			mTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					school = mschoolList.get(position).getSchool_id();
					schoolName = mschoolList.get(position).getSchool_name();
					mSchool.setText(mschoolList.get(position).getSchool_name());
					mSchoolPopupWindow.dismiss();
					mSchoolPopupWindow = null;
				}
			});

			mContent.addView(view);
		}

		mSchoolPopupWindow = new PopupWindow(popupWindow, v.getWidth() * 2 / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mSchoolPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		mSchoolPopupWindow.setOutsideTouchable(true);
		mSchoolPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						mSchoolPopupWindow = null;
					}
				});
		mSchoolPopupWindow.showAsDropDown(v, v.getWidth() / 3 + 10,
				-v.getHeight() - 2);
	}

	@Event(value = { R.id.btn_common })
	private void backOnClick(View v) {
		finish();
	}

	/**
	 * SearchSchoolsActivity is started for a result, which onActivityResult turns into the school
	 * id and name.
	 */
	@Event(value = { R.id.et_school })
	private void checkSchoolOnClick(View v) {
		Intent schoolSearchIntent = new Intent(this,SearchSchoolsActivity.class);
		startActivityForResult(schoolSearchIntent, REQUEST_REGISTER_CODE);
	}

	@Event(value = { R.id.et_cls })
	private void checkClsOnClick(View v) {
		if (mgradeList != null && mgradeList.size() > 0)
			getClsPopupWindowInstance(mCls);
	}

	@Event(value = { R.id.btn_next })
	private void nextOnClick(View v) {
		// All three fields must have text before the name check runs. The school and grade text is
		// only filled by a selection, so this also requires both choices.
		if ((!TextUtils.isEmpty(mName.getText().toString()))
				&& !TextUtils.isEmpty(mSchool.getText().toString())
				&& !TextUtils.isEmpty(mCls.getText().toString())) {
			// Only a name accepted by StringUtil.isChinese goes on. The ids and names go to
			// RegisteredActivity under these keys, and this screen closes.
			if(StringUtil.isChinese(mName.getText().toString())){
				Intent reIntent = new Intent(this, RegisteredActivity.class);
				reIntent.putExtra("name", mName.getText().toString());
				reIntent.putExtra("school", school);
				reIntent.putExtra("grade", grade);
				reIntent.putExtra("gradeName", gradeName);
				reIntent.putExtra("schoolName", schoolName);
				startActivity(reIntent);
				finish();
			}else{
				Toast.makeText(this, "请输入您的中文姓名", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请输入姓名/学校/年级", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_REGISTER_CODE:
			// Only result code 99 carries a selection; any other result leaves the current school
			// id and name as they were.
			if (resultCode == 99) {
				Bundle bundle = data.getExtras();
				schoolName = bundle.getString("school_name");
				school = bundle.getString("school_id");
				mSchool.setText(schoolName);
			}
			break;
		default:
			break;
		}
	}

}
