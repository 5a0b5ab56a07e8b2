/*
 * Shows the profile held in the shared XmConfig.checkUserBean and lays out the screen by the
 * bean's type: "1" is labelled student, "3" parent, and anything else teacher. Student and parent
 * screens ask the server for getMemberDetail with the same parameters. The handler swaps the reply
 * into childdata, pushes it to the adapter, and writes class or id values back into the shared
 * bean. Tapping a row rewrites the shared bean from that row and starts a new instance of this
 * screen, which builds itself from the bean in onCreate. Because the bean is shared, returning to
 * an earlier instance keeps its views but sees the bean as the last tapped row left it.
 */
package com.zenvivik.xmschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.adapter.MyChildAdapter;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.ListViewUtil;
import com.zenvivik.xmschool.views.RoundImageView;
import com.zenvivik.xmschool.views.indexingList.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.ll_my_child)
    LinearLayout ll_my_child;
    @ViewInject(R.id.ll_add_child)
    LinearLayout ll_add_child;
    @ViewInject(R.id.lv_myChild)
    ListView lv_myChild;

    //孩子
    @ViewInject(R.id.tv_myChild)
    TextView tv_myChild;
    //我的班级
    @ViewInject(R.id.tv_myclass)
    TextView tv_myclass;

    //我的家长
    @ViewInject(R.id.lv_myPatriarch)
    ListView lv_myPatriarch;
    @ViewInject(R.id.tv_myPatriarch)
    TextView tv_myPatriarch;

    @ViewInject(R.id.tv_studentName)
    TextView tv_studentName;
    @ViewInject(R.id.ll_myself_info)
    LinearLayout ll_myself_info;
    @ViewInject(R.id.ll_class_member)
    RelativeLayout ll_class_member;

    @ViewInject(R.id.im_head_img)
    RoundImageView im_head_img;
    @ViewInject(R.id.tv_name_info)
    TextView tv_name_info;
    @ViewInject(R.id.tv_class_info)
    TextView tv_class_info;
    @ViewInject(R.id.tv_phoneNum_info)
    TextView tv_phoneNum_info;
    @ViewInject(R.id.rl_growup)
    RelativeLayout rl_growup;
    @ViewInject(R.id.tv_className)
    TextView tv_className;


    /**
     * Holds the server rows for both lists; the handler replaces the reference, and click handlers
     * index into whichever list arrived last.
     */
    private List<Map<String, String>> childdata = new ArrayList<>();
    private List<Map<String, String>> data = new ArrayList<>();
    /**
     * These message codes are handed to requestData, and the one that comes back tells the handler
     * which request (student or parent) finished.
     */
    private final int REQUEST_STUDENT_SUCCEED = 10;
    private final int REQUEST_STUDENT_FAIL = 11;
    private final int REQUEST_PARENT_SUCCEED = 12;
    private final int REQUEST_PARENT_FAIL = 13;

    public ImageLoader imageLoader;
    private MyChildAdapter mMyChildAdapter;
    /**
     * This is a snapshot of the bean's type taken in initView; onClick compares against it rather
     * than against the live bean.
     */
    private String type = "";
    /**
     * This is the account key sent as "yhzh". A student sends S_no, a parent sends the phone
     * number, and a teacher leaves it empty because no request is made.
     */
    private String yhzh = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        initTitleView();
        setTitleContent(R.drawable.back_1, XmConfig.checkUserBean.getName(), 0);
        title_left_image.setOnClickListener(this);
        imageLoader = new ImageLoader(this);
        imageLoader.DisplayImage("http://203.0.113.1/xmSchool/" + XmConfig.checkUserBean.getFacepath(), im_head_img, R.drawable.default_avatar);
        tv_name_info.setText(XmConfig.checkUserBean.getName());
        tv_class_info.setText(XmConfig.checkUserBean.getS_bjmc());
        lv_myPatriarch.setOnItemClickListener(this);
        lv_myChild.setOnItemClickListener(this);
        // The phone is only set when it is non-empty; otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(XmConfig.checkUserBean.getSjhm())) {
            tv_phoneNum_info.setText(XmConfig.checkUserBean.getSjhm());
        }

        type = XmConfig.checkUserBean.getType();
        // In the student branch the children section is hidden, and the parents list, the class
        // entry and the growth record entry are prepared.
        if (type.equals("1")) {
            ll_my_child.setVisibility(View.GONE);
            yhzh = XmConfig.checkUserBean.getS_no();
            tv_class_info.setText("学生");
            tv_myPatriarch.setText(XmConfig.checkUserBean.getName() + "的家长");
            tv_myclass.setText(XmConfig.checkUserBean.getName() + "的班级");
            tv_studentName.setText(XmConfig.checkUserBean.getName() + "的成长记录");
            showStudentUi();
        } else if (type.equals("3")) {
            ll_myself_info.setVisibility(View.GONE);
            ll_class_member.setVisibility(View.GONE);
            yhzh = XmConfig.checkUserBean.getSjhm();
            tv_class_info.setText("家长");
            tv_myChild.setText(XmConfig.checkUserBean.getName() + "的子女");
            showPatriarchUi();
        } else {
            ll_myself_info.setVisibility(View.GONE);
            ll_my_child.setVisibility(View.GONE);
            tv_class_info.setText("教师");
        }
    }

    private void showPatriarchUi() {
        // The adapter is built in mode "1" for the children list; the student branch uses mode "3"
        // for the parents list.
        mMyChildAdapter = new MyChildAdapter(this, childdata, "1");
        lv_myChild.setAdapter(mMyChildAdapter);

        HashMap<String, String> map = new HashMap<>();
        map.put("yhzh", yhzh);
        map.put("type", XmConfig.checkUserBean.getType());
        // The URL is built from the base address, the method name and the map. Both show methods
        // send identical parameters, and only the success and failure codes differ.
        String url = XmRequestParameter.getRequestParameter("http://203.0.113.1/xmSchool/webtest.do?method=go&", "getMemberDetail", map);
        requestData(url, handler, REQUEST_PARENT_SUCCEED, REQUEST_PARENT_FAIL);
    }

    private void showStudentUi() {
        ll_class_member.setOnClickListener(this);
        rl_growup.setOnClickListener(this);
        // The parents list stays hidden until the reply's first row has a non-empty parent_name.
        lv_myPatriarch.setVisibility(View.GONE);
        mMyChildAdapter = new MyChildAdapter(this, childdata, "3");
        lv_myPatriarch.setAdapter(mMyChildAdapter);

        HashMap<String, String> map = new HashMap<>();
        map.put("yhzh", yhzh);
        map.put("type", XmConfig.checkUserBean.getType());
        String url = XmRequestParameter.getRequestParameter("http://203.0.113.1/xmSchool/webtest.do?method=go&", "getMemberDetail", map);
        requestData(url, handler, REQUEST_STUDENT_SUCCEED, REQUEST_STUDENT_FAIL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            // A student passes the class id and name from the bean, which the student reply filled
            // in. Otherwise the bean's id and an empty name are passed.
            case R.id.ll_class_member:
                if (type.equals("1")) {
                    ActivitesManager.toClassMemberList(this, XmConfig.checkUserBean.getType(), XmConfig.checkUserBean.getS_bjid(), XmConfig.checkUserBean.getS_bjmc());
                } else {
                    ActivitesManager.toClassMemberList(this, XmConfig.checkUserBean.getType(), XmConfig.checkUserBean.getId(), "");
                }

                break;
            case R.id.rl_growup:
                // Every value is taken from the first reply row. This entry only becomes visible
                // when the handler finds a g_id in that row.
                ActivitesManager.toPhotoDetails(this, childdata.get(0).get("g_id"), childdata.get(0).get("name"), childdata.get(0).get("facepath"), "1", childdata.get(0).get("s_bjid"), "class",childdata.get(0).get("s_bjmc"));
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_STUDENT_SUCCEED:
                    childdata.clear();
                    // The whole list is replaced with the reply. The first row's class id and name
                    // are copied into the shared bean, so the class-member click can use them.
                    childdata = (List<Map<String, String>>) msg.obj;
                    XmConfig.checkUserBean.setS_bjid(childdata.get(0).get("s_bjid"));
                    XmConfig.checkUserBean.setS_bjmc(childdata.get(0).get("s_bjmc"));
                    tv_className.setText(childdata.get(0).get("s_bjmc"));
                    if (!TextUtils.isEmpty(childdata.get(0).get("parent_name"))) {
                        lv_myPatriarch.setVisibility(View.VISIBLE);
                        mMyChildAdapter.setData(childdata, "3");
                        mMyChildAdapter.notifyDataSetChanged();
                        // This runs after the data change, so the list height is worked out from
                        // the new rows.
                        ListViewUtil.setListViewHeightBasedOnChildren(lv_myPatriarch);
                    }
                    // This checks XmConfig.userBean rather than the profile being viewed. The
                    // growth record entry appears only when that bean's type is "2" and the row
                    // has a g_id.
                    if (XmConfig.userBean.getType().equals("2")) {//教师跳转成长记录
                        if (!TextUtils.isEmpty(childdata.get(0).get("g_id"))) {
                            rl_growup.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case REQUEST_STUDENT_FAIL:
                    Toast.makeText(MyInfoActivity.this, "获取学生信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_PARENT_SUCCEED:
                    childdata.clear();
                    childdata = (List<Map<String, String>>) msg.obj;
                    // The first row's id is stored in the shared bean for later screens.
                    XmConfig.checkUserBean.setId(childdata.get(0).get("id"));
                    mMyChildAdapter.setData(childdata, "1");
                    ListViewUtil.setListViewHeightBasedOnChildren(lv_myChild);
                    mMyChildAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_PARENT_FAIL:
                    Toast.makeText(MyInfoActivity.this, "获取父母信息失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A children row turns the bean into that student, and a parents row turns it into that
        // parent, using the phone number as both S_no and sjhm. Any other list sets type "2". For
        // example, tapping a child row whose student_no is "S2" sets type "1" and S_no "S2", so
        // the new screen takes the student branch and sends yhzh "S2".
        if (parent.getId() == R.id.lv_myChild) {
            XmConfig.checkUserBean.setType("1");
            XmConfig.checkUserBean.setS_no(childdata.get(position).get("student_no"));
            XmConfig.checkUserBean.setName(childdata.get(position).get("student_name"));
            XmConfig.checkUserBean.setFacepath(childdata.get(position).get("student_facepath"));
        } else if (parent.getId() == R.id.lv_myPatriarch) {
            XmConfig.checkUserBean.setType("3");
            XmConfig.checkUserBean.setS_no(childdata.get(position).get("parent_sjhm"));
            XmConfig.checkUserBean.setSjhm(childdata.get(position).get("parent_sjhm"));
            XmConfig.checkUserBean.setName(childdata.get(position).get("parent_name"));
            XmConfig.checkUserBean.setFacepath(childdata.get(position).get("parent_facepath"));
        } else {
            XmConfig.checkUserBean.setType("2");
        }
        // A fresh instance is started on top of this one, rather than refreshing this one, so each
        // level of browsing stays on the back stack.
        Intent intent = new Intent(MyInfoActivity.this, MyInfoActivity.class);
        startActivity(intent);
    }
}
