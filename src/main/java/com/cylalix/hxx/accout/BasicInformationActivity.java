/*
 * Shows the logged-in user's profile from the cached AamUserBean, then refines the grade and class
 * labels with two network requests whose results arrive independently. Tapping the head opens a
 * photo menu; the camera or gallery result is scaled down, JPEG-encoded, Base64-encoded and
 * uploaded. A successful upload updates the cached icon and broadcasts ACTION_UPLOADHEADIMAGE.
 * onResume refreshes the phone label from the profile each time the screen returns, and the phone
 * row opens the bind or modify page depending on whether a number exists.
 */
package com.cylalix.hxx.accout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBean;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.accout.bean.ClassInfo;
import com.cylalix.hxx.accout.bean.ClassInfoResult;
import com.cylalix.hxx.accout.bean.UploadHeadImageBean;
import com.cylalix.hxx.accout.manager.AllGradeManager;
import com.cylalix.hxx.accout.manager.GetClassInfoManager;
import com.cylalix.hxx.accout.manager.UpLoadHeadImageManager;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.utils.BroadCastConfig;
import com.cylalix.hxx.utils.CircleImageView;
import com.cylalix.hxx.utils.IPUtils;
import com.cylalix.hxx.utils.SelectPicPopupWindow;
import com.cylalix.hxx.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 基本信息: 头像(拍照或相册选择后上传)、姓名、学号、手机号、学校、年级、班级
 */
public class BasicInformationActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to choose how
	 * the image is read.
	 */
	private static final int FROM_CAMERA = 1;
	private static final int FROM_PHOTO = 2;
	/** 上传头像的最大边长 */
	private static final int HEAD_SIZE = 200;

	/**
	 * The title bar's btn_common acts as the back button: it gets the back icon and its click is
	 * handled by backOnClick.
	 */
	@ViewInject(R.id.btn_common)
	private ImageButton mBack;
	@ViewInject(R.id.back_btn)
	private ImageButton mNews;
	@ViewInject(R.id.ibtn_search)
	private ImageButton mSearch;
	@ViewInject(R.id.tv_title_name)
	private TextView mTitle;
	@ViewInject(R.id.iv_head)
	private CircleImageView mHead;
	@ViewInject(R.id.tv_name)
	private TextView mName;
	@ViewInject(R.id.tv_exam_no)
	private TextView mExamNo;
	@ViewInject(R.id.tv_phone)
	private TextView mPhone;
	@ViewInject(R.id.tv_school)
	private TextView mSchool;
	@ViewInject(R.id.tv_grade)
	private TextView mGrade;
	@ViewInject(R.id.tv_class)
	private TextView mClass;

	private View navigation_view;
	private View status_view;
	/**
	 * Made anew on each head tap; itemsOnClick dismisses it before acting.
	 */
	private SelectPicPopupWindow menuWindow;
	/** 界面上显示的手机号，回到本页时与用户资料比较 */
	private String mobnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_information);
		// Injection runs after setContentView so the annotated fields and @Event handlers find
		// their views.
		x.view().inject(this);
		setTintResource(R.drawable.bg_top);
		// The placeholders are resized only where BaseActivity made the bars translucent, so
		// content is not drawn under the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			navigation_view = findViewById(R.id.navigation_view);
			status_view = findViewById(R.id.status_view);
			int statusheight = getStatusHeight(this);
			int navigationheight = getNavigationHeight(this);
			status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
			navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
		}
		mBack.setImageResource(R.drawable.ic_back);
		mSearch.setVisibility(View.INVISIBLE);
		mNews.setVisibility(View.INVISIBLE);
		mTitle.setText("基本信息");

		AamUserBean aamUserBean = AamUserBeanUtils.getInstance().getAamUserBean();
		mName.setText(aamUserBean.getName());
		mExamNo.setText(aamUserBean.getExamNo());
		mSchool.setText(aamUserBean.getOrganame());
		// The cached class name shows at once and is replaced if loadClassInfo returns a class.
		mClass.setText(aamUserBean.getClassname());
		if (!StringUtil.isNullOrEmpty(aamUserBean.getUserIcon())) {
			mHead.setURLAsync(aamUserBean.getUserIcon(), R.drawable.user);
		} else {
			mHead.setImageResource(R.drawable.user);
		}
		loadGrade();
		loadClassInfo(aamUserBean.getClassid());
	}

	@Override
	public void onResume() {
		super.onResume();
		// 手机号可能在绑定/修改手机页改过
		String phone = AamUserBeanUtils.getInstance().getAamUserBean().getMobnum();
		// mobnum is null only before the first resume, so opening the screen never broadcasts; a
		// later resume broadcasts when the profile number no longer equals the one shown.
		if (mobnum != null && !mobnum.equals(phone)) {
			sendBroadcast(new Intent(BroadCastConfig.ACTION_MODIFYPHONENUM));
		}
		// A missing number becomes an empty string, which both the label and phoneOnClick treat as
		// unbound.
		mobnum = phone == null ? "" : phone;
		mPhone.setText(StringUtil.isNullOrEmpty(mobnum) ? "未绑定" : mobnum);
	}

	@Event(R.id.btn_common)
	private void backOnClick(View v) {
		finish();
	}

	@Event(R.id.rly_head)
	private void headOnClick(View v) {
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.rly_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Event(R.id.rly_phone)
	private void phoneOnClick(View v) {
		if (StringUtil.isNullOrEmpty(mobnum)) {
			startActivity(new Intent(this, BindingPhoneActivity.class));
		} else {
			startActivity(new Intent(this, ModifyPhoneActivity.class));
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The menu closes for every button, including ones that start nothing.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FROM_CAMERA);
				break;
			case R.id.btn_pick_photo:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, FROM_PHOTO);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data is ignored without a message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == FROM_CAMERA && data.getExtras() != null) {
			// 未指定输出文件时相机把缩略图放在 data 里
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == FROM_PHOTO && data.getData() != null) {
			try {
				// decodeStream returns null for data it cannot decode, which leads to the failure
				// toast below.
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Missing extras, a missing file and an undecodable image all end here.
		if (bitmap == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		uploadHead(bitmap);
	}

	private void uploadHead(Bitmap bitmap) {
		// Only shrinks, keeping the aspect ratio: 800×600 gives scale 0.25 and 200×150, while
		// 150×100 keeps scale 1. The floor of 1 px covers thin images such as 2000×3, whose height
		// would otherwise round to 0.
		float scale = Math.min(1f, (float) HEAD_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap head = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP keeps line breaks out of the form field value.
		String image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

		UpLoadHeadImageManager manager = new UpLoadHeadImageManager(getActivity(), UrlUtil.ROOT_URL);
		manager.setManagerListener(onUploadListener);
		// The session id comes from the cached profile held by AamUserBeanUtils.
		manager.startManager(buildEntity("account.uploadIcon", "sessionId",
				AamUserBeanUtils.getInstance().getAamUserBean().getSessionId(), "image", image));
	}

	/**
	 * Shows the loading dialog on start and closes it on cancel, error and completion alike.
	 */
	private OnWebLoadListener<ResultBean> onUploadListener = new OnWebLoadListener<ResultBean>() {
		@Override
		public void OnStart() {
			showDialog(BasicInformationActivity.this);
		}

		@Override
		public void OnCancel() {
			dismissLoaddialog();
		}

		@Override
		public void OnError(String error) {
			dismissLoaddialog();
			if (!StringUtil.isNullOrEmpty(error)) {
				Toast.makeText(BasicInformationActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			dismissLoaddialog();
			// Success needs an UploadHeadImageBean with a non-empty icon path; the shared profile
			// object is updated, so screens reading it after the broadcast see the new icon.
			if (mResultBean != null && mResultBean.getResult() instanceof UploadHeadImageBean
					&& !StringUtil.isNullOrEmpty(((UploadHeadImageBean) mResultBean.getResult()).getIconPath())) {
				String iconPath = ((UploadHeadImageBean) mResultBean.getResult()).getIconPath();
				AamUserBeanUtils.getInstance().getAamUserBean().setUserIcon(iconPath);
				mHead.setURLAsync(iconPath, R.drawable.user);
				Toast.makeText(BasicInformationActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(BroadCastConfig.ACTION_UPLOADHEADIMAGE));
			} else if (mResultBean != null && "9".equals(mResultBean.getCode())) {
				Toast.makeText(BasicInformationActivity.this, mResultBean.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BasicInformationActivity.this, "头像上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 年级名称: 用户资料里只有年级id
	 */
	private void loadGrade() {
		AllGradeManager manager = new AllGradeManager(getActivity(), UrlUtil.ROOT_URL);
		// Start, cancel and error are ignored, so on failure the grade label stays as the layout
		// left it.
		manager.setManagerListener(new OnWebLoadListener<ResultBean>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnCancel() {
			}

			@Override
			public void OnError(String error) {
			}

			@Override
			public void OnPaserComplete(ResultBean mResultBean) {
				if (mResultBean != null && mResultBean.getResult() != null) {
					String gradeid = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
					// The result is cast unchecked to a list of InitClassBean; there is no break,
					// so if several ids match, the last one sets the label.
					for (InitClassBean bean : (List<InitClassBean>) mResultBean.getResult()) {
						if (bean.getGradeId().equals(gradeid)) {
							mGrade.setText(bean.getGradeName());
						}
					}
				}
			}
		});
		manager.startManager(buildEntity("temporary.allGrade"));
	}

	/**
	 * 班级信息(认证中心)
	 */
	private void loadClassInfo(String classid) {
		// The class id is appended to the address as a query value, and the request is started
		// with no body.
		GetClassInfoManager manager = new GetClassInfoManager(getActivity(), IPUtils.HXX_GETCLASSINFO + "classid=" + classid);
		manager.setManagerListener(new OnWebLoadListener<ResultBean>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnCancel() {
			}

			@Override
			public void OnError(String error) {
			}

			@Override
			public void OnPaserComplete(ResultBean mResultBean) {
				if (mResultBean != null && mResultBean.getResult() != null) {
					List<ClassInfo> list = ((ClassInfoResult) mResultBean.getResult()).getClassinfolist();
					// An empty or missing list leaves the cached class name in place; otherwise
					// the first entry wins.
					if (list != null && list.size() > 0) {
						mClass.setText(list.get(0).getClassname());
					}
				}
			}
		});
		manager.startManager();
	}

}
