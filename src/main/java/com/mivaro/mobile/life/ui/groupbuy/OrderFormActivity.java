/*
 * Order form for one group-buy item: it reads the goods bean, the group-buy type and the goods id
 * from the launching Intent, shows the title, unit price, refund flags and a quantity field, and
 * keeps the total in step with the quantity. Keyboard edits and the plus/minus buttons both change
 * the quantity text, so both go through one text watcher that clamps the value into 1..99 and
 * recomputes the total. Submitting checks the phone, the quantity, sign-in and the application's
 * internal number, then hands the values to OrderFormProcessor together with mHandler. The handler
 * gets the outcome; on success it opens PaySelectActivity with the order id and price and finishes
 * this page.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.groupbuy.OrderFormProcessor;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyDetailBean;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.helper.ValidationHelper;
import com.mivaro.statistics.StatisticsProcessor;

/**
 * 团购订单填写页
 * 
 */
public class OrderFormActivity extends SuningLifeSlidingActivity implements View.OnClickListener {
	
	/**
	 * Currency sign plus two decimals, e.g. a quantity of 3 at a price of 12.5 renders as ￥37.50.
	 */
	private static final String FORMAT_AMOUNT = "￥%.2f";
	private static final int DEFAULT_QUANTITY = 1;
    public static final String KEY_TUAN_TOU_TYPE = "tuanGouType";
    public static final String KEY_GOODS = "goods";
    public static final String KEY_GOODS_ID = "goodsId";
    
    /**
     * Upper bound for the quantity field; getMaxQuantity returns it and the over-limit toast shows
     * it.
     */
    private static final int MAX_QUANTITY = 99;
	
	/**
	 * Dialog id that onCreateDialog maps to the confirmation dialog.
	 */
	private static final int DLG_FORM_CONFIRM = 65552;
	/**
	 * Codes the confirmation dialog's buttons post to mHandler.
	 */
	private static final int MSG_FORM_OK = 0;
	private static final int MSG_FORM_CANCEL = 1;
    
    private String mTuanGouType;
    
    private String mGoodId;
	
	/**
	 * Its presentPrice string is parsed as a double both for the unit price and for every total,
	 * so a non-numeric price throws NumberFormatException.
	 */
	private GroupBuyDetailBean mGroupBuyGoods;
	private ImageButton mBtnIncrQtt;
	private ImageButton mBtnDecrQtt;
	private TextView mTvGoodsTitle;
	private TextView mTvPrice;
	private TextView mTvAmount;
	private EditText mEtPhoneNum;
	private EditText mEtQtt;
	private Button mBtnPostBill;
	private Button mBtnPhoneNumClear;
	
	private CheckedTextView mCtvRefund;
	
	private CheckedTextView mCtvExpireRefund;
	  
    /**
     * onCreate
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before the check because the check reads the fields it fills; with
        // goods or type missing the page quits before any layout is set, so initComponent and
        // bindView, which dereference the views and the bean, never run.
        initData(getIntent().getExtras());
        if (mGroupBuyGoods == null || TextUtils.isEmpty(mTuanGouType)) {
            quitClose(getString(R.string.invalidArgument));
        } else {
            setContentView(R.layout.act_groupbuy_order_form);
            setSubPageTitle("提交订单");
            backToLastPage(this);

            // Views must be found and listeners attached before bindView, because bindView writes
            // the quantity text and that write fires the quantity watcher, which fills in the
            // total.
            initComponent();
            bindView(DEFAULT_QUANTITY);
        }
    }
	
	/**
	 * 初始化组件
	 * 
	 */
    private void initComponent() {
		mTvGoodsTitle = (TextView) findViewById(R.id.tvGoodsTitle);
		mTvPrice = (TextView) findViewById(R.id.tvPrice);
		mTvAmount = (TextView) findViewById(R.id.tvAmount);
		mBtnIncrQtt = (ImageButton) findViewById(R.id.btnQttAdd);
		mBtnDecrQtt = (ImageButton) findViewById(R.id.btnQttMinus);
		mBtnPostBill = (Button) findViewById(R.id.btnPostBill);
		mEtPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		mEtQtt = (EditText) findViewById(R.id.etQuantity);
		mBtnPhoneNumClear = (Button) findViewById(R.id.btnClear);
		mCtvRefund = (CheckedTextView) findViewById(R.id.ctv_refund);
		mCtvExpireRefund = (CheckedTextView) findViewById(R.id.ctv_expire_refund);
		
		mEtQtt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped so the user can clear the field while typing; the focus
                // listener below turns an empty field into 1 when focus leaves. checkToCorrect may
                // rewrite the text, which re-enters this method once; that second pass sees an
                // in-range value, does not rewrite, and the recursion stops. Example: typing 150
                // shows the toast, rewrites 99 and the total becomes 99 × price.
                if (s.length()!= 0) {
                    int q = checkToCorrect(mEtQtt);
                    if (mGroupBuyGoods != null) {
                        double amount = q * Double.parseDouble(mGroupBuyGoods.presentPrice);
                        mTvAmount.setText(String.format(FORMAT_AMOUNT, amount));
                    }
                }
            }
        });
		
		mEtQtt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            // Catches values the watcher skipped, such as an emptied field, once the user
	            // moves away.
	            if (!hasFocus) {
	                checkToCorrect( (EditText) v);
	            }
	        }
	    });
		       
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the phone text, so it also appears after bindView
                // prefills the stored phone number.
                mBtnPhoneNumClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
       
        mEtQtt.setSelection(mEtQtt.getText().length());
        mBtnPhoneNumClear.setOnClickListener(this);
		mBtnIncrQtt.setOnClickListener(this);
		mBtnDecrQtt.setOnClickListener(this);
        mBtnPostBill.setOnClickListener(this);
        // Starts hidden; the phone watcher shows it as soon as the field has text.
        mBtnPhoneNumClear.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化数据
	 * 
     * @param bundle Intent参数
	 */
    private void initData(Bundle bundle) {
        // Reads the three extras the caller wrote under the public KEY_ constants; onCreate checks
        // only the goods and the type.
        mTuanGouType = bundle.getString(KEY_TUAN_TOU_TYPE);
        mGroupBuyGoods = (GroupBuyDetailBean) bundle.getParcelable(KEY_GOODS);
        mGoodId = bundle.getString(KEY_GOODS_ID);
    }


	
	/**
	 * 验证参数
	 * 
     * @param g 团购详情信息包装bean容器
	 * @return 是否可以进行进一步之得到数据
	 */
    private boolean verify(GroupBuyDetailBean g) {


		return true;
	}
	
	/**
	 * 绑定数据到VIEW
	 * 
     * @param quantity 数量
	 */
    private void bindView(int quantity) {
		mTvGoodsTitle.setText(mGroupBuyGoods.goodsName);
		
		// A flag counts only when the field equals the string "1"; any other value, null included,
		// shows the "no" text.
		boolean canRefund = "1".equals(mGroupBuyGoods.refundType);
		mCtvRefund.setChecked(canRefund);
		mCtvRefund.setText(canRefund ? R.string.groupbuy_policy1_yes : R.string.groupbuy_policy1_no);
		
		boolean canExpireRefund = "1".equals(mGroupBuyGoods.expireRefundType);
		mCtvExpireRefund.setChecked(canExpireRefund);
		mCtvExpireRefund.setText(canExpireRefund ? R.string.groupbuy_policy2_yes: R.string.groupbuy_policy2_no);
		
		mTvPrice.setText(String.format(FORMAT_AMOUNT, Double.valueOf(mGroupBuyGoods.presentPrice)));
		
		// This write fires the quantity watcher, which computes the first total.
		mEtQtt.setText(String.valueOf(quantity));
		
		if (!TextUtils.isEmpty(SuningLifeApplication.getInstance().globalUserPhone)) {
		    mEtPhoneNum.setText(SuningLifeApplication.getInstance().globalUserPhone);
		}
	}	
	
	/**
	 * 订购数量校正
	 * 
     * @param et 用户编辑框控件
	 * @return 当前有效数量.
	 */
    private int checkToCorrect(EditText et) {
        // Unparseable or empty text leaves num at 0, which the lower bound turns into 1. Examples:
        // "0" or "" becomes 1 and is written back; "120" shows the toast and becomes 99; "5" is
        // returned without touching the field.
        int num = 0;
        int max = getMaxQuantity();
        try {
            num = Integer.parseInt(et.getText().toString());
        } catch (NumberFormatException ex) {
            LogX.je(this, ex);
        }
        
        boolean needSet = false;
        if (num > max) {
            displayToastShort(String.format(getString(R.string.maxQuantityExceed), MAX_QUANTITY));
            num = max;
            needSet = true;
        } else if (num < 1) {
            num = 1;
            needSet = true;
        }

        // Writing back only when the value changed keeps the watcher from looping on its own
        // output.
        if (needSet) {
            et.setText(String.valueOf(num));
        }

        return num;
    }
	
	/**
	 * 处理点击事件
	 * 
     * @param v view对象
	 */
    @Override
	public void onClick(View v) {
	    final int id = v.getId();
		switch (id) {
		    case R.id.btnQttMinus:
		        // Decrements with no bound: from 1 this writes 0, and from unparseable text -1;
		        // the watcher fired by setText then puts 1 back.
		        int num = 0;
		        try {
		            num = Integer.parseInt(mEtQtt.getText().toString());
		        } catch (NumberFormatException ex) {
		            LogX.je(this, ex);
		        }
		        
		        mEtQtt.setText(String.valueOf(--num));
		        break;
		    case R.id.btnQttAdd:
		        // At 99 this writes 100, which the watcher clamps back to 99 with the over-limit
		        // toast.
		        int num2 = 0;
		        try {
		            num2 = Integer.parseInt(mEtQtt.getText().toString());
		        } catch (NumberFormatException ex) {
		            LogX.je(this, ex);
		        }
		        
		        mEtQtt.setText(String.valueOf(++num2));
		        break;
		    case R.id.btnClear:
		        mEtPhoneNum.setText("");
		        break;
			case R.id.btnPostBill:
			    mEtPhoneNum.clearFocus();
			    // 提交订单
			    orderSubmit();
		        break;
			
			case R.id.btn_title_left:
				// Opens the group-buy list and closes this form.
				Intent i = new Intent(this,GroupBuyListActivity.class);
				startActivity(i);
				this.finish();
			    break;
			default:
		}
	}
	
	
	/**
	 * 订单提交
	 */
    public void orderSubmit() {
        // Checks run in order and stop at the first failure: phone format, quantity within
        // 1..getMaxQuantity(), sign-in, then a non-empty internal number. Only when all pass is a
        // request sent; the progress dialog it shows is hidden by mHandler on success, failure or
        // error.
        String userId = SuningLifeApplication.getInstance().globleUserId;
        String userName = SuningLifeApplication.getInstance().globleLogonId;
        String mobile = mEtPhoneNum.getText().toString().trim();
        if (!ValidationHelper.isValidPhoneNum(mobile)) {
            displayToastShort(R.string.invalidPhoneNum);
        } else {
            
            int quantity = parseQuantity();
            // parseQuantity returns 0 for text it can't parse, so this range test also rejects an
            // empty field.
            if (quantity < 1 || quantity > getMaxQuantity()) {
                displayToastShort(R.string.invalidQuantity);
            } else {
                boolean signedIn = SuningLifeApplication.checkLogon(OrderFormActivity.this);
                String internal = SuningLifeApplication.getInstance().internalNum;
                if (!signedIn) {
                    displayToastShort(R.string.needSignInFirst);
                } else if (TextUtils.isEmpty(internal)) {
                    displayToastShort(R.string.internalError);
                } else {
                    OrderFormProcessor mOrderFillProcessor = new OrderFormProcessor(mHandler);
                    mOrderFillProcessor.setParams(mTuanGouType, mGoodId,String.valueOf(quantity), userId, userName, internal, internal, mobile);
                    mOrderFillProcessor.getRequest(); 
                    displayProgressDialog(R.string.loading);
                }
            }
        }
	}
	
	/**
	 * 封装的消息处理
	 * 
	 */
    private Handler mHandler = new Handler() {
        // Overrides dispatchMessage and then calls super, so handleMessage still runs after these
        // cases.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_FORM_OK:
                    
                    break;
                case MSG_FORM_CANCEL:
                    hideProgressDialog();
                    break;
                case SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_SUCCESS: {// 订单提交成功
                    hideProgressDialog();
	                // msg.obj is read as a Bundle with orderId and orderPrice; orderPrice becomes
	                // the payment page's amount, which that page requires to be non-empty and
	                // parses as a double.
	                Bundle bundle = (Bundle)msg.obj;
	                //订单提交统计
                    StatisticsProcessor.setOrder(OrderFormActivity.this, bundle.getString("orderId"));
	                Intent intent = new Intent(OrderFormActivity.this, PaySelectActivity.class);
	                intent.putExtra(PaySelectActivity.PARAM_TUAN_GOU_TYPE, mTuanGouType);
	                intent.putExtra(PaySelectActivity.PARAM_ORDER_ID, bundle.getString("orderId"));
	                intent.putExtra(PaySelectActivity.PARAM_ORDER_AMOUNT, bundle.getString("orderPrice"));
	                intent.setClass(OrderFormActivity.this, PaySelectActivity.class);
	                FunctionUtils.checkForLogin(OrderFormActivity.this, intent, PaySelectActivity.class);
	                // Finishing here means going back from the payment page does not return to
	                // this form.
	                finish();
	                break;
                }
                case SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_FAIL: {// 订单提交失败
                    hideProgressDialog();
                    // msg.obj is appended to the toast as the error code.
                    displayToastShort(getString(R.string.msg_order_submit_fail) + ",错误码：" + msg.obj);
                    break;
                }
                case SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_ERROR: {// 订单提交出错
                    hideProgressDialog();
                    displayToastShort(R.string.internalError);
                    break;
                }
                default:
            }
            super.dispatchMessage(msg);
        }
    };
	
	/**
	 * 数量合法性转换
	 * 
	 */
    private int parseQuantity() {
        // Any parse failure yields 0, which callers treat as an out-of-range quantity.
        int quantity = 0;
        try {
            quantity = Integer.valueOf(mEtQtt.getText().toString());
        } catch (NumberFormatException e) {
        }

        return quantity;
    }
	
	/**
	 * 得到总金额
	 * 
	 * @return 总额
	 */
    private double getAmount() {
	    return parseQuantity() * Double.parseDouble(mGroupBuyGoods.presentPrice);
	}
    
	/**
	 * 得到最大抢购数量
	 * 
	 */
    private int getMaxQuantity() {
        return MAX_QUANTITY;
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Only DLG_FORM_CONFIRM is built here; other ids go to the base class.
        return id == DLG_FORM_CONFIRM ? createFormConfirmDialog() : super.onCreateDialog(id, args);
    }
	
    /**
     * 订单确认对话框
     * 
     * @return AlertDialog
     */
    private AlertDialog createFormConfirmDialog() {
        // Button presses are turned into handler messages; only BUTTON_POSITIVE and
        // BUTTON_NEGATIVE are mapped, and the negative one hides the progress dialog.
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mHandler.sendEmptyMessage(MSG_FORM_OK);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    mHandler.sendEmptyMessage(MSG_FORM_CANCEL);
                }
            }
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dlg_trans_alert, null);
        builder.setView(view);
        builder.setPositiveButton("确定", l);
        builder.setNegativeButton("取消", l);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        return builder.create();
    }
}
