/*
 * Collects a new shop's details on a form and submits them as an add-merchant request. Category,
 * business circle, location and business date are picked in child activities started for a result.
 * onActivityResult writes each choice into a text view, and for category and circle also into a
 * stored tab model. Business time comes from a dialog that is handed mHandler, whose select-time
 * message fills the time field. Text watchers enable the confirm button only while name, category,
 * circle and address are all non-empty. Pressing confirm rechecks logon and those fields in
 * isSubmit, then clickToAddMerchant builds the request from the views and stored models, and
 * mHandler closes the screen on success or shows an alert on failure.
 */
package com.mivaro.mobile.life.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.more.AddMerchantProcessor;
import com.mivaro.mobile.life.models.more.MerchantTabModel;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.life.ui.more.dialog.SelectTimeDialog;

/**
 * 商铺信息添加界面
 * 
 */
public class MoreAddMerchantActivity extends SuningLifeSlidingActivity implements View.OnClickListener {

    /** 对勾按钮 */
    private Button btnRightHook;
    /** 商铺名称 */
    private EditText merchantNameEt;
    /** 商铺分类 */
    private RelativeLayout merchantClassRl;
    /**
     * Shows the chosen category as leftName and rightName joined by a space; this text, not
     * classTabModel, is what the confirm checks look at.
     */
    private TextView merchantClassEt;
    /** 所在商圈 */
    private RelativeLayout merchantCircleRl;
    /**
     * Shows the chosen circle in the same left-space-right form; like the category text, it gates
     * the confirm button.
     */
    private TextView merchantCircleEt;
    /** 商铺地址 */
    private EditText merchantAddressEt;
    /** 附近地标 */
    private EditText merchantNearbyEt;
    /** 商铺定位 */
    private RelativeLayout merchantLocateRl;
    /**
     * Holds latitude and longtitude joined by a comma as written in onActivityResult;
     * clickToAddMerchant splits it back at that comma.
     */
    private TextView merchantLocateEt;
    /** 商铺电话 */
    private EditText merchantPhoneEt;
    /** 营业日期 */
    private RelativeLayout merchantDateRl;
    /**
     * When this is empty, its hint text is sent to the date picker as the initial date instead.
     */
    private TextView merchantDateEt;
    /** 营业时间 */
    private RelativeLayout merchantTimeRl;
    /**
     * Filled from the select-time message in mHandler and joined with the date into openDttm.
     */
    private TextView merchantTimeEt;
    /** 分类标签对象 */
    private MerchantTabModel classTabModel;
    /** 分类商圈类对象 */
    private MerchantTabModel circleTabModel;

    /** 选择日期界面返回时请求和返回码 */
    public static final int SELECTDATE_RETURN_REQUESTCODE = 0;
    /**
     * onActivityResult switches on these result codes, not the request codes, so each picker must
     * set its matching result code, as MoreMerchantLocateActivity does with
     * LOCATE_RETURN_RESULTCODE.
     */
    public static final int SELECTDATE_RETURN_RESULTCODE = 1;
    /** 商铺定位界面返回时请求和返回码 */
    public static final int LOCATE_RETURN_REQUESTCODE = 2;
    public static final int LOCATE_RETURN_RESULTCODE = 3;
    /** 分类界面返回时请求和返回码 */
    public static final int CLASS_RETURN_REQUESTCODE = 4;
    public static final int CLASS_RETURN_RESULTCODE = 5;
    /** 所在商圈界面返回时请求和返回码 */
    public static final int CIRCLE_RETURN_REQUESTCODE = 6;
    public static final int CIRCLE_RETURN_RESULTCODE = 7;

    /**
     * The same handler is passed to AddMerchantProcessor and to SelectTimeDialog; every handled
     * case casts msg.obj to String.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // 商铺申请成功
            case SuningLifeHandleMessage.MSG_ADDMERCHANT_SUCCESS:
                // The progress dialog opened just before the request is hidden, msg.obj is toasted
                // and the form closes.
                hideProgressDialog();
                String successStr = (String) msg.obj;
                displayToastShort(successStr);
                finish();
                break;
            // 商铺申请失败
            case SuningLifeHandleMessage.MSG_ADDMERCHANT_FAIL:
                // On failure the form stays open with its fields kept, and msg.obj is shown in an
                // alert.
                hideProgressDialog();
                String failStr = (String) msg.obj;
                displayAlertMessage(failStr);
                break;
            // 时间选择返回
            case SuningLifeHandleMessage.MSG_ADDMERCHANT_SELECTTIME:
                String selectTime = (String) msg.obj;
                // No watcher is on the time view, so setting it leaves the confirm state
                // unchanged.
                merchantTimeEt.setText(selectTime);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 创建之后调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_addmerchant);
        setSubPageTitle(R.string.more_addmerchant_title);
        backToLastPage(this);

        // initView must run first, since initListener attaches listeners to the views it looks up.
        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnRightHook = (Button) findViewById(R.id.btn_filter_right_hook);
        btnRightHook.setVisibility(View.VISIBLE);
        // The button starts disabled because the four required fields start empty.
        setConfirmState(false);

        merchantNameEt = (EditText) findViewById(R.id.merchantNameEt);
        merchantClassRl = (RelativeLayout) findViewById(R.id.merchantClassRl);
        merchantClassEt = (TextView) findViewById(R.id.merchantClassEt);
        merchantCircleRl = (RelativeLayout) findViewById(R.id.merchantCircleRl);
        merchantCircleEt = (TextView) findViewById(R.id.merchantCircleEt);
        merchantAddressEt = (EditText) findViewById(R.id.merchantAddressEt);
        merchantNearbyEt = (EditText) findViewById(R.id.merchantNearbyEt);
        merchantLocateRl = (RelativeLayout) findViewById(R.id.merchantLocateRl);
        merchantLocateEt = (TextView) findViewById(R.id.merchantLocateEt);
        merchantPhoneEt = (EditText) findViewById(R.id.merchantPhoneEt);
        merchantDateRl = (RelativeLayout) findViewById(R.id.merchantDateRl);
        merchantDateEt = (TextView) findViewById(R.id.merchantDateEt);
        merchantTimeRl = (RelativeLayout) findViewById(R.id.merchantTimeRl);
        merchantTimeEt = (TextView) findViewById(R.id.merchantTimeEt);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        btnRightHook.setOnClickListener(this);
        merchantClassRl.setOnClickListener(this);
        merchantCircleRl.setOnClickListener(this);
        merchantLocateRl.setOnClickListener(this);
        merchantDateRl.setOnClickListener(this);
        merchantTimeRl.setOnClickListener(this);

        // All four watchers recompute the same condition after any change, whether it comes from
        // typing or from setText in onActivityResult.
        merchantNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnable = judgeConfirmCondition();
                setConfirmState(isEnable);
            }
        });
        merchantClassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnable = judgeConfirmCondition();
                setConfirmState(isEnable);
            }
        });
        merchantCircleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnable = judgeConfirmCondition();
                setConfirmState(isEnable);
            }
        });
        merchantAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnable = judgeConfirmCondition();
                setConfirmState(isEnable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker closed with back returns RESULT_CANCELED, which is 0 and matches no case, so
        // the field keeps its old value and data is not read.
        switch (resultCode) {
        // 选择日期返回
        case SELECTDATE_RETURN_RESULTCODE:
            String selectDate = data.getStringExtra("selectDate");
            merchantDateEt.setText(selectDate);
            break;
        // 商铺定位返回
        case LOCATE_RETURN_RESULTCODE:
            String latitude = data.getStringExtra("latitude");
            String longtitude = data.getStringExtra("longtitude");
            // Missing extras become empty strings, so with no fix the field reads just ",";
            // latitude "31.2" and longtitude "118.7" give "31.2,118.7".
            if (latitude == null) {
                latitude = "";
            }
            if (longtitude == null) {
                longtitude = "";
            }
            merchantLocateEt.setText(latitude + "," + longtitude);
            break;
        // 分类返回
        case CLASS_RETURN_RESULTCODE:
            // The returned model is stored and its leftId and rightId are later sent as the first
            // and second category ids; for example, leftName "Food" and rightName "Hotpot" display
            // as "Food Hotpot".
            classTabModel = data.getParcelableExtra("MerchantTabModel");
            if (classTabModel != null) {
                merchantClassEt.setText(classTabModel.leftName + " " + classTabModel.rightName);
            }
            break;
        // 所在商圈返回
        case CIRCLE_RETURN_RESULTCODE:
            // Only rightId of this model is sent, as the business-circle id.
            circleTabModel = data.getParcelableExtra("MerchantTabModel");
            if (circleTabModel != null) {
                merchantCircleEt.setText(circleTabModel.leftName + " " + circleTabModel.rightName);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 分类
        case R.id.merchantClassRl:
            Intent intentClass = new Intent();
            // The current selection, which is null before the first choice, goes out under
            // "classTabModel", while the reply comes back under "MerchantTabModel".
            intentClass.putExtra("classTabModel", classTabModel);
            intentClass.setClass(MoreAddMerchantActivity.this, MerchantClassActivity.class);
            startActivityForResult(intentClass, CLASS_RETURN_REQUESTCODE);
            break;
        // 所在商圈
        case R.id.merchantCircleRl:
            Intent intentCircle = new Intent();
            intentCircle.putExtra("circleTabModel", circleTabModel);
            intentCircle.setClass(MoreAddMerchantActivity.this, MerchantCircleActivity.class);
            startActivityForResult(intentCircle, CIRCLE_RETURN_REQUESTCODE);
            break;
        // 商铺定位
        case R.id.merchantLocateRl:
            Intent intentLoc = new Intent();
            // Nothing is passed to the locate screen; it starts from its own fixes.
            intentLoc.setClass(MoreAddMerchantActivity.this, MoreMerchantLocateActivity.class);
            startActivityForResult(intentLoc, LOCATE_RETURN_REQUESTCODE);
            break;
        // 营业日期
        case R.id.merchantDateRl:
            Intent intentSelDate = new Intent();
            intentSelDate.setClass(MoreAddMerchantActivity.this, MoreSelectDateActivity.class);
            // Sends the shown date as "initDate", or the hint text if no date has been chosen yet.
            String dateTxt = merchantDateEt.getText().toString();
            String dateHintTxt = merchantDateEt.getHint().toString();
            if (dateTxt == null || "".equals(dateTxt)) {
                dateTxt = dateHintTxt;
            }
            intentSelDate.putExtra("initDate", dateTxt);
            startActivityForResult(intentSelDate, SELECTDATE_RETURN_REQUESTCODE);
            break;
        // 营业时间
        case R.id.merchantTimeRl:
            SelectTimeDialog selectTimeDialog;
            selectTimeDialog = new SelectTimeDialog(MoreAddMerchantActivity.this,
                    R.style.NoBackgroundDialog, mHandler);
            // Window attributes are changed after show(): the dialog uses the given animation,
            // sits at the bottom, spans the full display width and wraps its content height.
            selectTimeDialog.show();

            Window dialogWindow = selectTimeDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.time_dialoganim_style);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            Display display = MoreAddMerchantActivity.this.getWindowManager().getDefaultDisplay();
            lp.width = display.getWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            break;
        // 确认
        case R.id.btn_filter_right_hook:
            // The enabled button only means the four fields are filled; isSubmit also requires
            // logon before the progress dialog and request start.
            if (isSubmit()) {
                displayProgressDialog("正在添加商铺...");
                clickToAddMerchant();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 添加商铺
     */
    private void clickToAddMerchant() {
        // Fields with no input on this form are sent as empty strings; the others come from view
        // text, the two stored tab models and application-wide state.
        String branchGroupId = "";
        String branchGroupName = merchantNameEt.getText().toString();// 商铺名称**
        String branchName = "";
        String firCategoryId = classTabModel.leftId;// 分类一级id**
        String secCategoryId = classTabModel.rightId;// 分类二级id**
        String thrCategoryId = "";
        String provinceId = "";
        String provinceName = "";
        // The city is the application-wide selected city, not a value from this form.
        String cityId = SuningLifeApplication.getInstance().selectedCityId;// 城市id**
        String districtId = "";// 行政区
        String brahBizdistrictIda = circleTabModel.rightId;// 商圈**
        String address = merchantAddressEt.getText().toString();// 商铺地址**
        String tmp = merchantLocateEt.getText().toString();
        String[] laArray = {
            "", ""
        };
        // With no comma, meaning nothing was located, both coordinates stay empty. The -1 limit
        // keeps trailing empty parts, so "," splits into two empty strings rather than an empty
        // array and index 1 always exists; "31.2,118.7" gives "31.2" and "118.7".
        if (tmp.contains(",")) {
            // 保留空的纬度或经度，保证数组有两项
            laArray = tmp.split(",", -1);
        }
        String latitude = laArray[0].trim();// 纬度
        String longtitude = laArray[1].trim();// 经度
        String nearBy = merchantNearbyEt.getText().toString();// 附近地标
        String community = "";// 小区名
        String phoneNumbera = merchantPhoneEt.getText().toString();// 电话a
        String phoneNumberb = "";// 电话b
        String phoneNumberc = "";// 电话c
        // Date and time are joined by a space, so "A" and "B" give "A B"; if neither has been
        // chosen, the result is a single space.
        String openDttm = merchantDateEt.getText().toString() + " " + merchantTimeEt.getText().toString();// 营业时间(日期和时间整合)
        String busInfo = "";// 公交信息
        String parkInfo = "";// 停车信息
        String chainFlag = "";// 是否连锁Y/N
        String averageCost = "";// 平均花费
        String submitUserId;// 提交用户Id**
        String nickName = SuningLifeApplication.getInstance().globalUserNickName;
        // A non-empty nickname is sent as the submitting user; otherwise the user id is sent.
        if (nickName != null && !"".equals(nickName)) {
            submitUserId = SuningLifeApplication.getInstance().globalUserNickName;
        } else {
            submitUserId = SuningLifeApplication.getInstance().globleUserId;
        }

        // A new processor is made for each submit and given mHandler, whose success and failure
        // cases hide the progress dialog.
        AddMerchantProcessor addMerchantProcessor = new AddMerchantProcessor(mHandler);
        addMerchantProcessor.sendRequest(branchGroupId, branchGroupName, branchName, firCategoryId,
                secCategoryId, thrCategoryId, provinceId, provinceName, cityId, districtId, brahBizdistrictIda,
                address, latitude, longtitude, nearBy, community, phoneNumbera, phoneNumberb, phoneNumberc,
                openDttm, busInfo, parkInfo, chainFlag, averageCost, submitUserId);
    }

    /**
     * 判断是否提交
     */
    private boolean isSubmit() {
        // The logon check runs before any field check, so a logged-out user sees no field message.
        if (!SuningLifeApplication.checkLogon(this)) { // 需要登录的情况下，判断是否已经登录
            LogonActivity.setActionAndData(new Intent(), null);
            return false;
        }

        // 商铺名称
        String name = merchantNameEt.getText().toString();
        // Fields are checked in form order and only the first empty one is reported.
        if (isStrEmpty(name)) {
            displayToastShort("名称不能为空！");
            return false;
        }
        // 商铺分类
        String classStr = merchantClassEt.getText().toString();
        if (isStrEmpty(classStr)) {
            displayToastShort("分类不能为空！");
            return false;
        }
        // 所在商圈
        String district = merchantCircleEt.getText().toString();
        if (isStrEmpty(district)) {
            displayToastShort("商圈不能为空！");
            return false;
        }
        // 商铺地址
        String address = merchantAddressEt.getText().toString();
        if (isStrEmpty(address)) {
            displayToastShort("地址不能为空！");
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否为空，是则返回true
     * 
     * @param str
     * @return
     */
    private boolean isStrEmpty(String str) {
        // Only null or zero length counts as empty, so a value of spaces passes.
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 判断确定条件是否满足
     * 
     * @return 返回确定条件是否满足 满足true 否则false
     */
    private boolean judgeConfirmCondition() {
        boolean isJudge = false;
        // 名称
        String name = merchantNameEt.getText().toString();
        // 分类
        String classEt = merchantClassEt.getText().toString();
        String circleEt = merchantCircleEt.getText().toString();
        String addressEt = merchantAddressEt.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length, so the same four fields as
        // isSubmit are judged the same way.
        isJudge = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(classEt) && !TextUtils.isEmpty(circleEt) &&
                !TextUtils.isEmpty(addressEt);
        return isJudge;
    }

    /**
     * 设置可点击状态
     * 
     * @param isEnable
     *            true可点击,false不可点击
     */
    private void setConfirmState(boolean isEnable) {
        // The enabled flag and the background change together, so the icon always matches whether
        // clicks are accepted.
        if (!isEnable) {
            btnRightHook.setEnabled(false);
            btnRightHook.setBackgroundResource(R.drawable.icon_title_hook_unable);
        } else {
            btnRightHook.setEnabled(true);
            btnRightHook.setBackgroundResource(R.drawable.btn_title_hook);
        }
    }
}
