/*
 * Lets the signed-in user edit their profile, starting from the user object stored in the app. It
 * fills the fields from that user and lets them pick sex, birthday and a cropped avatar taken by
 * the camera or chosen from the gallery. On commit it checks the input and uploads the avatar file
 * on a worker thread. The handler then sends the updated user on an AsyncTask; on success it
 * stores the user in the app and closes. picPath is shared by the dialog handler,
 * onActivityResult, setPicToView and the upload thread, and survives recreation.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.ImageUtil;
import com.dorvonia.suishenshang.util.LoadingTopicImageAsyncTask;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.view.DateTimeBuilder;

import java.io.File;

/**
 * 完善资料页面
 */
public class CompleteInfoActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

	private ImageView iv_user;// 头像
	private Button btn_commit;// 提交
	private TextView tv_birthday;// 出生日期
	private TextView tv_sex;// 性别
	private TextView tv_nick;// 别名
	private TextView tv_phone;// 电话
	private TextView tv_email;// 邮箱
	private TextView tv_city;// 所在城市
	private TextView tv_title;// 标题
	private Button btn_right;// 是否需要跳过

	/**
	 * Read from the "register" intent extra, false by default; it only decides whether the skip
	 * button is shown.
	 */
	private boolean isRegister;// 是否是注册过来

	private User user;
	/**
	 * Built on the main thread in prepareData, so the upload thread's message is handled there;
	 * the message's content is ignored.
	 */
	Handler handler;
	/** 选择性别 */
	private AlertDialog dialog;
	private AlertDialog imagediaDialog;
	private AlertDialog.Builder builder;
	/** 网络图片url */
	String imgUrl = "";
	/** 图片路径 */
	public String picPath;
	/**
	 * Shown when commit starts and dismissed in onPostExecute, whatever the result.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_myinfo);
		// picPath is restored first, so a camera result that arrives after the activity is
		// recreated can still rebuild the photo path.
		if (savedInstanceState != null)
			picPath = savedInstanceState.getString("picPath");
		// Views must be found before initViews uses them, and prepareData must set user and
		// isRegister before initViews reads them.
		findViews();
		prepareData();
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picPath", picPath);
	}

	private void findViews() {
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		iv_user = (ImageView) findViewById(R.id.iv_user);
	}

	private void prepareData() {
		user = JisiApp.getApp().getUser_2();
		isRegister = getIntent().getBooleanExtra("register", false);
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Id, name and QR are copied from the stored user; every other field is read from
				// the screen. Only the exact text 男 maps to "1"; any other label maps to "2".
				final User user = new User();
				user.setId(CompleteInfoActivity.this.user.getId());
				user.setName(CompleteInfoActivity.this.user.getName());
				user.setBirthday(getValue(tv_birthday));
				user.setEmail(getValue(tv_email));
				user.setImage(imgUrl);
				user.setAddress(getValue(tv_city));
				user.setNick(getValue(tv_nick));
				user.setSex(tv_sex.getText().toString().equals("男") ? "1" : "2");
				user.setPhone(getValue(tv_phone));
				user.setQR(CompleteInfoActivity.this.user.getQR());
				PublicUtil.init();
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						HttpMethod m = new HttpMethod(CompleteInfoActivity.this);
						return m.updateData(user);
					}

					protected void onPostExecute(Integer result) {
						progressDialog.dismiss();
						// A result of 1 counts as success; any other value shows the failure toast
						// and keeps the screen open.
						if (result == 1) {
							PublicUtil.hideIM(getCurrentFocus());
							Gson gson = new Gson();
							// The user's own Gson JSON is stored inside it before it replaces the
							// app's user.
							user.setJson(gson.toJson(user));
							JisiApp.getApp().setUser(user);
							PublicUtil.showToast(
									CompleteInfoActivity.this,
									"修改资料成功");
							finish();
						} else
							PublicUtil.showToast(
									CompleteInfoActivity.this,
									"修改资料失败");
					};
				}.execute();
				super.handleMessage(msg);
			}
		};
	}

	private void initViews() {
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_right).setVisibility(View.INVISIBLE);
		btn_right.setText(R.string.jump);
		if (isRegister)
			btn_right.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.complete_info);

		String birthday = user.getBirthday();
		tv_birthday.setText(birthday);

		String sex = user.getSex();
		// "2" shows 女 and any other non-empty value except "0" shows 男. Null, empty or "0" leaves
		// the label untouched, and commit then refuses an empty sex.
		if (sex != null && !"".equals(sex) && !"0".equals(sex))
			tv_sex.setText("2".equals(user.getSex()) ? "女" : "男");
		tv_email.setText(user.getEmail());
		String nick = user.getNick();
		// A missing nick is shown as 匿名 and is submitted as that unless edited.
		if (nick == null || nick.equals(""))
			nick = "匿名";
		tv_nick.setText(nick);
		tv_city.setText(user.getAddress());
		tv_phone.setText(user.getPhone());

		tv_birthday.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		iv_user.setOnClickListener(this);
		// Avatar source order: the remote image if set, else the local portrait file drawn round,
		// else the default icon.
		if (user.getImage() != null && !"".equals(user.getImage()))
			new LoadingTopicImageAsyncTask(iv_user, this, false,
					user.getImage(), "user").execute();
		else {
			Bitmap bitmap = BitmapFactory.decodeFile(PublicUtil
					.getPortraitURI());
			if (bitmap != null) {
				iv_user.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
			} else {
				iv_user.setImageResource(R.drawable.icon_myinfo_user);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sex:// 选择性别
			selectSex();
			break;
		case R.id.iv_user:// 设置头像
			showImageDialog();
			break;
		case R.id.tv_birthday:// 选择出生日期
			DateTimeBuilder.setDateTime(CompleteInfoActivity.this,
					1, tv_birthday, null);
			break;
		case R.id.btn_commit:// 提交信息
			// Sex and birthday are required and email is optional but must pass checkEmail. Each
			// failure shows a toast and breaks out of the switch before any upload.
			String sex = getValue(tv_sex);
			if ("".equals(sex)) {
				PublicUtil.showToast(CompleteInfoActivity.this,
						getString(R.string.sex_error));
				break;
			}
			String birthday = getValue(tv_birthday);
			if ("".equals(birthday)) {
				PublicUtil.showToast(CompleteInfoActivity.this,
						getString(R.string.birthday_error));
				break;
			}
			String email = getValue(tv_email);
			if (!"".equals(email) && !PublicUtil.checkEmail(email)) {
				PublicUtil.showToast(CompleteInfoActivity.this,
						getString(R.string.email_error));
				break;
			}
			progressDialog = ProgressDialog.show(this, null, "正在发送请求，请稍后");
			new Thread() {
				public void run() {
					// With no avatar chosen, the name falls back to user_<id>.jpg, the same name
					// setPicToView writes.
					if (picPath == null)
						picPath = "user_" + JisiApp.getApp().getUser_2().getId()
								+ ".jpg";
					imgUrl = FileUtil
							.uploadFile(
									"http://upload.example/uploadFile/uploadServlet",
									picPath);
					// The worker thread cannot touch views, so it hands off to the main-thread
					// handler, which builds and sends the user.
					handler.sendEmptyMessage(1);
				};
			}.start();
			break;
		case R.id.btn_right:
			finish();
			break;
		}
	}

	/**
	 * 选择性别
	 */
	private void selectSex() {
		// The dialog is built once, so its initial checked item comes from the label at first use
		// only.
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_sex)
					.setNegativeButton(R.string.common_cancel, null)
					.setSingleChoiceItems(R.array.sex, "女".equals(tv_sex.getText().toString()) ? 1
							: 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 sets R.string.mile and any other index sets R.string.femile;
							// handleMessage compares this text against 男.
							tv_sex.setText(which == 0 ? R.string.mile : R.string.femile);
							dialog.dismiss();
						}
					});
			dialog = builder.create();
		}
		dialog.show();
	}

	/**
	 * 获取TextView的字符串值
	 */
	private String getValue(TextView editText) {
		// Trimmed, so input of only spaces counts as empty in the commit checks.
		return editText.getText().toString().trim();
	}

	@Override
	public void finish() {
		// Hides the keyboard on every exit path, including skip and a successful save.
		PublicUtil.hideIM(getCurrentFocus());
		super.finish();
	}

	/**
	 * Result arrives as request 3. With return-data set, the cropped 300x300 bitmap comes back in
	 * the "data" extra that setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Takes the DATA column of the query's first row; when the query gives no cursor it falls back
	 * to the URI's own path.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (null != cursor) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} else {
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * Only RESULT_OK is handled; a cancelled pick, photo or crop changes nothing, and super is not
	 * called then.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for gallery pick, 2 for camera, and 3 for crop.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// A gallery pick is not used directly but passed on to the crop step.
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			case 2:
				// picPath was set in the dialog handler before the camera was launched, and is kept
				// if the screen is recreated meanwhile. This is the same folder passed as
				// EXTRA_OUTPUT.
				File temp = new File(Environment.getExternalStorageDirectory() + "/.jisi/pictures/", picPath);
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				// Only the crop step reaches setPicToView, so the avatar is only updated from a
				// cropped image.
				if (data != null)
					setPicToView(data);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void showImageDialog() {
		if (imagediaDialog == null) {
			builder = new AlertDialog.Builder(this);
			// 设置标题内容
			builder.setTitle("上传图片");
			// 设置选项的资源数据
			builder.setItems(new String[] { "相机拍摄", "手机相册" }, this);
			imagediaDialog = builder.create();
		}
		imagediaDialog.show();
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			iv_user.setImageBitmap(photo);
			// picPath becomes the fixed name user_<id>.jpg, replacing the name set before the
			// camera or gallery. The cropped bitmap is written under that name in the portrait
			// path, and the upload thread sends picPath.
			picPath = "user_" + JisiApp.getApp().getUser_2().getId() + ".jpg";
			ImageUtil.WriteBitmapToSdCard(PublicUtil.getPortraitPath(),
					"user_" + JisiApp.getApp().getUser_2().getId() + ".jpg", photo);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			Intent intent0 = new Intent("android.media.action.IMAGE_CAPTURE");
			// The name is chosen before launching so case 2 of onActivityResult can rebuild the
			// same file the camera writes to.
			picPath = FileUtil.getPhotoFileName();
			intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/.jisi/pictures/", picPath)));
			startActivityForResult(intent0, 2);
			break;
		case 1:
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			// For the gallery this name is later replaced in setPicToView once cropping succeeds.
			picPath = FileUtil.getPhotoFileName();
			intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent1, 1);
			break;
		default:
			break;
		}
	}
}
