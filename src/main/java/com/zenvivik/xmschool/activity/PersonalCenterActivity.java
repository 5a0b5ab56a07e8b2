/*
 * Lets the signed-in user edit their phone, email, address and avatar, then save the changes to
 * the server. The screen starts from XmConfig.userBean. Each text row opens an input dialog that
 * writes into its label. The avatar row opens a bottom sheet that leads to the camera or the
 * gallery, and onActivityResult fills the one-slot upload arrays with the picked image. The
 * title's right button checks that no field is empty, then starts requestData. The handler then
 * updates the current user and closes the screen.
 */
package com.zenvivik.xmschool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.bean.UserBean;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.utils.XmlAnalysis;
import com.zenvivik.xmschool.views.RoundImageView;
import com.zenvivik.xmschool.views.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.user_head_avatar)
	RoundImageView user_head_avatar;
	@ViewInject(R.id.title_left_image)
	ImageView title_left_image;
	@ViewInject(R.id.title_middle_text)
	TextView title_middle_text;
	@ViewInject(R.id.title_right_text)
	TextView title_right_text;
	@ViewInject(R.id.ll_Alterphoto)
	RelativeLayout ll_Alterphoto;
	@ViewInject(R.id.ll_Alterphone)
	RelativeLayout ll_Alterphone;
	@ViewInject(R.id.ll_Alteremail)
	RelativeLayout ll_Alteremail;
	@ViewInject(R.id.ll_Alteraddress)
	RelativeLayout ll_Alteraddress;
	@ViewInject(R.id.et_phone)
	TextView et_phone;
	@ViewInject(R.id.et_email)
	TextView et_email;
	@ViewInject(R.id.et_address)
	TextView et_address;
	
	Dialog dialog;
	/**
	 * These three arrays are passed together to UploadDataImage, and slot 0 of each describes the
	 * same image. Until a picture is picked, bitmap[0] is null and both strings stay empty.
	 */
	private Bitmap[] bitmap = new Bitmap[1];
	private String[] bitmapsPath = new String[] {""};
	private String[] bitmapsStr = new String[] {""};
	/**
	 * onActivityResult uses these codes to tell which picker has returned.
	 */
	private static int requestCode_photos = 0; // 相册的请求码
	private static int requestCode_camera = 1; // 照相的请求码
	private Uri imageUri;
	private String imagePath;
	SelectPicPopupWindow menuWindow;
	private List<Map<String, String>> data = new ArrayList<Map<String,String>>();
	private boolean isSubmit = false;
	/**
	 * Set only after an image is decoded. It tells the handler to take facepath from the reply.
	 */
	private boolean isAlterHeadUrl = false;
	
	/**
	 * Type keys that onClick passes through showDialog to setTextView.
	 */
	private final String ADDRESS = "ADDRESS";
	private final String PHONE = "PHONE";
	private final String EMAIL = "EMAIL";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_view);
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView() {
		title_left_image.setOnClickListener(this);
		title_right_text.setOnClickListener(this);
		ll_Alteraddress.setOnClickListener(this);
		ll_Alteremail.setOnClickListener(this);
		ll_Alterphone.setOnClickListener(this);
		ll_Alterphoto.setOnClickListener(this);
		// The avatar URL is the server base plus the stored relative face path.
		ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/" + XmConfig.userBean.getFacepath(), user_head_avatar, SchoolApplication.getInstance().getDisplayImageOptions());
		et_address.setText(XmConfig.userBean.getDz());
		et_phone.setText(XmConfig.userBean.getDh());
		et_email.setText(XmConfig.userBean.getEmail());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_text:
			submitData();
			break;
		case R.id.ll_Alterphoto:
			upData_head();
			break;
		case R.id.ll_Alterphone:
			showDialog(PHONE,"电话");
			break;
		case R.id.ll_Alteremail:
			showDialog(EMAIL,"邮箱");
			break;
		case R.id.ll_Alteraddress:
			showDialog(ADDRESS,"地址");
			break;
		}
	}
	
	private void submitData() {
		// Address, phone and email are checked in that order. The first empty one stops with a
		// toast, so only a fully filled form is uploaded.
		if(TextUtils.isEmpty(et_address.getText())){
			Toast.makeText(PersonalCenterActivity.this,"请输入地址",Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_phone.getText())){
			Toast.makeText(PersonalCenterActivity.this,"请输入电话",Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_email.getText())){
			Toast.makeText(PersonalCenterActivity.this,"请输入邮箱",Toast.LENGTH_SHORT).show();
		}else{
			requestData();
		}
	}
	
	/**
	 * The upload runs on a worker thread. Results come back through the handler, which also hides
	 * the busy dialog shown here. "1" posts what 1 with the reply's "row" entries, and any other
	 * result[0], empty or null included, posts what 0.
	 */
	private void requestData() {
		ShowBusyDialog(PersonalCenterActivity.this, "数据保存中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The map is built on the worker thread from whatever the labels show at that
				// moment.
				HashMap<String, String> map = getMapValue();
				String[] result = HttpUtil.UploadDataImage("updateMember", map,bitmap,bitmapsStr,bitmapsPath);
				if((result[0] == null) || result[0].equals("")){
					System.out.println("---------提交数据到服务器失败-------");
					Message message = handler.obtainMessage();
					message.what = 0;
		            message.obj = null;
		            handler.sendMessage(message);
				}else{
					if(result[0].equals("1")){
						Message message = handler.obtainMessage();
						message.what = 1;
			            // result[1] holds the reply body. Its "row" elements become the list the
			            // handler reads.
			            message.obj = XmlAnalysis.parserXml(result[1],"row");
			            handler.sendMessage(message);
						System.out.println("---------提交数据到服务器成功-------");
					}else{
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its code, hides the busy dialog before being handled.
			HideBusyDialog();
			switch (msg.what) {
			case 1:
				Toast.makeText(PersonalCenterActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
				// The current user gets the text shown on screen, not parsed values, and is then
				// stored back in XmConfig.userBean for other screens. facepath comes from the
				// first reply row only when a new avatar was sent; otherwise the old path is kept.
				data = (List<Map<String, String>>) msg.obj;
				UserBean user = SchoolApplication.getInstance().getCurrentUserInfo();
				user.setDz(et_address.getText().toString());
				user.setEmail(et_email.getText().toString());
				user.setDh(et_phone.getText().toString());
				if(isAlterHeadUrl){
					user.setFacepath(data.get(0).get("facepath"));
				}
				XmConfig.userBean = user;
				finish();
				break;
			case 0:
				Toast.makeText(PersonalCenterActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(PersonalCenterActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * "id", "email", "dh" and "dz" are the upload's form fields. The id is read from
	 * XmConfig.userBean.
	 */
	private HashMap<String, String> getMapValue() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", XmConfig.userBean.getId());
		map.put("email", et_email.getText().toString());
		map.put("dh", et_phone.getText().toString());
		map.put("dz", et_address.getText().toString());
		return map;
	}
	
	
	
	private void setUiEnabled() {
		et_address.setEnabled(true);
		et_phone.setEnabled(true);
		et_email.setEnabled(true);
		isSubmit = true;
		title_right_text.setText("完成");
	}

	private void upData_head() {
		System.out.println("------------------修改头像------------");
		showDialog();
	}
	
	/**
	 * Builds a full-width dialog from photo_add_dialog. The camera and gallery buttons share
	 * itemsOnClick, and cancel only dismisses.
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_add_dialog, null);
		dialog = new Dialog(PersonalCenterActivity.this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
		Window window = dialog.getWindow(); 
		window.setWindowAnimations(R.style.main_menu_animstyle);   //设置窗口弹出动画   
		
		WindowManager.LayoutParams wl = window.getAttributes(); 
		wl.x = 0; 
		// Setting y to the display height pushes the window toward the bottom edge. These
		// attributes take effect through onWindowAttributesChanged just before show.
		wl.y = getWindowManager().getDefaultDisplay().getHeight(); 
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT; 
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
		
		Button but_mapDepot = (Button) view.findViewById(R.id.but_mapDepot);
		Button but_camera = (Button) view.findViewById(R.id.but_camera);
		Button but_cancel = (Button) view.findViewById(R.id.but_cancel);
		but_mapDepot.setOnClickListener(itemsOnClick);
		but_camera.setOnClickListener(itemsOnClick);
		but_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.onWindowAttributesChanged(wl); 
		dialog.setCanceledOnTouchOutside(true); 
		dialog.show(); 
	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The sheet is dismissed first, so it is gone before the picker opens.
			dialog.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.but_camera:
				btn_camera();
				break;
			// 访问相册
			case R.id.but_mapDepot:
				btn_photos();
				break;
			default:
				break;
			}
		}
	};
	
	
	// 相机拍照
	public void btn_camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to a file in the external storage root, named by the current time
		// in milliseconds. imageUri keeps that location so onActivityResult reads the file from it
		// rather than from the result intent.
		File file = new File(Environment.getExternalStorageDirectory(),System.currentTimeMillis() + ".jpg");
		imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode_camera);
	}
	
	// 访问相册
	public void btn_photos() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode_photos);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick keeps the current avatar.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == requestCode_camera) { // 相机
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 8 decodes at one eighth of the width and height. For
					// example, a 4000x3000 photo becomes a 500x375 bitmap, and that bitmap is what
					// gets uploaded.
					options.inSampleSize = 8;
					System.out.println("照相Uri:" + imageUri.toString());
					imagePath = imageUri.getPath();
					bitmapsPath[0] = imagePath;
					bitmap[0] = BitmapFactory.decodeFile(imagePath, options);
					user_head_avatar.setImageBitmap(bitmap[0]);
					isAlterHeadUrl = true;
					bitmapsStr[0] = "face";
					System.out.println("照相路径:" + imagePath);
				} catch (Exception e) {
					// The exception is only printed. Any fields set before the failing step keep
					// their new values.
					e.printStackTrace();
				}
			} else if (requestCode == requestCode_photos) { // 相册
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 8;
					imageUri = data.getData();
					System.out.println("相册Uri:" + imageUri.toString());
					// The gallery returns a content Uri, which is turned into a file path through
					// the MediaStore DATA column because the upload needs a path. If the cursor
					// has no row, nothing changes.
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(imageUri,projection, null, null, null);
					if (cursor.moveToFirst()) {
						imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						bitmapsPath[0] = imagePath;
						bitmap[0] = BitmapFactory.decodeFile(imagePath,options);
						user_head_avatar.setImageBitmap(bitmap[0]);
						isAlterHeadUrl = true;
						bitmapsStr[0] = "face";
						System.out.println("相册路径:" + imagePath);
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * The EditText starts empty rather than holding the current value. Empty input shows a toast
	 * and leaves the label as it was; other text goes to setTextView under the given type.
	 */
	private void showDialog(final String type, String title) {
		final EditText editText = new EditText(this);
		
		new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(editText)
			.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String nickString = editText.getText().toString();
					if(TextUtils.isEmpty(nickString))
					Toast.makeText(PersonalCenterActivity.this, getString(R.string.toast_nick_not_isnull),Toast.LENGTH_SHORT).show();
					else{
						setTextView(type,nickString);
					}
				}
			})
			.setNegativeButton(R.string.dl_cancel, null)
			.show();
	}
	
	/**
	 * Any type other than ADDRESS or PHONE falls through to the email label.
	 */
	private void setTextView(String type, String value) {
		if(type.equals(ADDRESS)){
			et_address.setText(value);
		}else if(type.equals(PHONE)){
			et_phone.setText(value);
		}else{
			et_email.setText(value);
		}
	}

	
}
