/*
 * Builds a growth-album post with up to six photos taken with the camera or picked from the
 * gallery, and uploads it with a text description. Each picked image fills the next slot in three
 * parallel arrays (bitmap, local path, form name), indexed by Selectnum, which also picks the
 * ImageView to show it in. addPhoto opens a bottom dialog, onClick sends the choice to a camera or
 * gallery intent, and onActivityResult decodes the returned file into the current slot. The
 * title's right button starts requestData, which uploads all three arrays on a worker thread and
 * reports to the UI handler.
 */
package com.zenvivik.xmschool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPhotoActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	/**
	 * Fixed at six slots to match the six ImageViews; unused slots stay null here and "" in the
	 * two string arrays, and all three arrays go to the upload as they are.
	 */
	private Bitmap[] bitmap = new Bitmap[6];	//相片源
	private String[] bitmapsPath = {"","","","","",""};	//相片本地路径源
	private String[] bitmapsStr = {"","","","","",""};	//相片名称字符
	/**
	 * Request codes that onActivityResult uses to tell which picker returned.
	 */
	private static int requestCode_photos = 0;	//本地照片
	private static int requestCode_camera = 1;	//照相
	private String imagePath;	//照片临时全路径
	/**
	 * Set before the camera launches and read back in onActivityResult, because the camera writes
	 * to this file and returns no data Uri of its own.
	 */
	private Uri imageUri;	
	private String recordId;
	@ViewInject(R.id.rl_addphoto)RelativeLayout rl_addphoto;
	@ViewInject(R.id.iv_photo1)ImageView iv_photo1;
	@ViewInject(R.id.iv_photo2)ImageView iv_photo2;
	@ViewInject(R.id.iv_photo3)ImageView iv_photo3;
	@ViewInject(R.id.iv_photo4)ImageView iv_photo4;
	@ViewInject(R.id.iv_photo5)ImageView iv_photo5;
	@ViewInject(R.id.iv_photo6)ImageView iv_photo6;
	@ViewInject(R.id.et_contentText)EditText et_contentText;
	@ViewInject(R.id.v_line)View v_line;
	@ViewInject(R.id.ll_photoItme1)LinearLayout ll_photoItme1;
	@ViewInject(R.id.ll_photoItme2)LinearLayout ll_photoItme2;
	
	private List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	private ImageView[] mImageView = new ImageView[6];
	/**
	 * The index of the next empty slot, which equals the number of photos added so far; it only
	 * grows, from 0 up to 6.
	 */
	private int Selectnum = 0;//控件数量选择
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo_view);
		ViewUtils.inject(this);
		
		if(getIntent().getExtras()!=null){
			recordId = getIntent().getExtras().getString("recordId");
		}
		context = this;
		initView();
	}

	/**view 初始化**/
	private void initView(){
		initTitleView();
		setTitleContent(R.drawable.back_1, R.string.updata_photo,R.string.save_photo);
		mImageView[0] = iv_photo1;
		mImageView[1] = iv_photo2;
		mImageView[2] = iv_photo3;
		mImageView[3] = iv_photo4;
		mImageView[4] = iv_photo5;
		mImageView[5] = iv_photo6;
		title_left_image.setOnClickListener(this);
		title_right_image.setOnClickListener(this);
	}
	/**选择照片**/
    public void addPhoto(View view){
    	// Blocks a seventh pick; without this check, Selectnum 6 would index past the end of every
    	// array.
    	if(Selectnum < mImageView.length){
    		showDialog();
    	}
    }
	/**请求上传 相片和数据**/
	private void requestData(){
		ShowBusyDialog(this, "上传相册中...");
		// The upload is blocking, so it runs off the UI thread; results come back only through
		// handler messages.
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> map = getMapValue();
				String[] result = HttpUtil.UploadDataImage("addGrowup", map, bitmap, bitmapsStr, bitmapsPath);
				// An empty or null status and any status other than "1" both give what=0; only "1"
				// gives what=1 with the parsed "row" list.
				if(result[0] == null || result[0].equals("")){
					Message message = handler.obtainMessage();
					message.what = 0;
					message.obj = null;
					handler.sendMessage(message);
				} else {
					if(result[0].equals("1")){
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = XmlAnalysis.parserXml(result[1], "row");
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = null;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The busy dialog is closed on every outcome before the toast.
			HideBusyDialog();
			switch (msg.what) {
			case 0://失败
				Toast.makeText(context, "上传失败，请重试。", Toast.LENGTH_SHORT).show();
				break;
			case 1://成功	
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		};
	};

	/**填充请求的Map 键值对**/
	private HashMap<String, String> getMapValue() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("g_id", recordId);
		map.put("scr", XmConfig.userBean.getName());
		map.put("describe", et_contentText.getText().toString());
		return map;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.but_camera://照相
			// The picker buttons share this listener, so the dialog is dismissed here before the
			// camera or gallery opens.
			dialog.dismiss();
            btn_camera();
			break;
		case R.id.but_mapDepot://相册
			dialog.dismiss();
            btn_photos();
			break;
		case R.id.title_right_image://提交
			requestData();
			break;

		default:
			break;
		}
	}
	/**调用照相程序**/
	public void btn_camera(){     
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named by the current millisecond time on external storage, so each shot gets
        // its own name.
        File file =new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, requestCode_camera);
	}
	/**调用本地照片程序**/
	public void btn_photos(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode_photos);
	}
	/**照相或相册返回的数据**/
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Any result other than cancel is taken as success, including custom result codes.
            if (resultCode != Activity.RESULT_CANCELED) {
                //照像
                if(requestCode == requestCode_camera) {
                    try {
                    	BitmapFactory.Options options = new BitmapFactory.Options();
                    	// Decodes at 1/8 width and height, i.e. 1/64 of the pixels: a 4000x3000
                    	// photo becomes 500x375.
                    	options.inSampleSize = 8;	//1/8倍
                        System.out.println("照相Uri:"+imageUri.toString());
                        imagePath = imageUri.getPath();
                        bitmapsPath[Selectnum] = imagePath;
                        
                        bitmap[Selectnum] = BitmapFactory.decodeFile(imagePath, options);
                        // Slot names are 1-based: slot 0 becomes "picture1" and slot 5 becomes
                        // "picture6".
                        bitmapsStr[Selectnum] = "picture"+(Selectnum+1);
                        // Must run before Selectnum++, because setImageBitmap picks the row and
                        // view from the current Selectnum.
                        setImageBitmap(bitmap[Selectnum]);
                        
                        // Runs only if everything above succeeded; an exception leaves the slot to
                        // be overwritten by the next pick.
                        Selectnum++;
                        System.out.println("------照相路径:"+imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(requestCode == requestCode_photos){
                	//相册
                	try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;	//1/8倍
                        imageUri = data.getData();
                        System.out.println("相册Uri:"+imageUri.toString());
                        String[] projection = { MediaStore.Images.Media.DATA };
                        // Resolves the gallery Uri to a file path through the MediaStore DATA
                        // column; if the cursor has no row, no slot is used.
                        Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
                        if (cursor.moveToFirst()) {
                            imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                            bitmapsPath[Selectnum] = imagePath;
                            
                            bitmap[Selectnum] = BitmapFactory.decodeFile(imagePath, options);
                            bitmapsStr[Selectnum] = "picture"+(Selectnum+1);
                            setImageBitmap(bitmap[Selectnum]);
                            System.out.println("-----相册路径:"+imagePath);
                            Selectnum++;
                        }
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
    }
	/**图片加载**/
	private void setImageBitmap(Bitmap image){
		v_line.setVisibility(View.VISIBLE);
		// Slots 0 to 2 are in the first row and slots 3 to 5 in the second; for example, Selectnum
		// 3 reveals ll_photoItme2 and iv_photo4.
		if(Selectnum<3){
			ll_photoItme1.setVisibility(View.VISIBLE);
		}else {
			ll_photoItme2.setVisibility(View.VISIBLE);
		}
		mImageView[Selectnum].setVisibility(View.VISIBLE);
		mImageView[Selectnum].setImageBitmap(image);
	}
	/**
	 * Kept as a field so onClick can dismiss the dialog created by the most recent showDialog
	 * call.
	 */
	Dialog dialog;
	/**选择相片对话框**/
	private void showDialog(){
		View view = getLayoutInflater().inflate(R.layout.photo_add_dialog, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);//动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The y offset is set to the full display height, which places the dialog at the bottom
		// edge of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		Button but_mapDepot = (Button)view.findViewById(R.id.but_mapDepot);
		Button but_camera = (Button)view.findViewById(R.id.but_camera);
		Button but_cancel = (Button)view.findViewById(R.id.but_cancel);
		but_mapDepot.setOnClickListener(this);
		but_camera.setOnClickListener(this);
		but_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The changed attributes are applied explicitly, since editing wl alone does not update
		// the window.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
