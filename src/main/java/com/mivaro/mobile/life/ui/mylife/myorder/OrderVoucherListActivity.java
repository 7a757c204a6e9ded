/*
 * Lists an order's vouchers, either single-use or multi-use, from parcelable arrays in the intent,
 * one row per voucher through a SimpleAdapter. When both arrays are present, the single-use one is
 * shown. Each row has a code chosen by selectCouponNo and a validity period reformatted to days.
 * Single-use rows add a status label, and multi-use rows add counts of remaining, used, over-used
 * and obsolete uses.
 */
package com.mivaro.mobile.life.ui.mylife.myorder;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.models.mylife.MultiUseVoucherBean;
import com.mivaro.mobile.life.models.mylife.SingleUseVoucherBean;
import com.mivaro.mobile.sdk.helper.LogX;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderVoucherListActivity extends SuningLifeSlidingActivity {
    
    /**
     * Appends a fixed suffix to each multi-use count. %s accepts the count field whatever its
     * type.
     */
    private static final String FORMAT_QUANTITY = "%s\u6b21";
    private static final String SHOW_DATE_FORMAT = "yyyy-MM-dd";
    
    public static final String PARAM_SINGLE_USE_VOUCHERS = "singleUseVouchers";
    public static final String PARAM_MULTI_USE_VOUCHERS = "multiUseVouchers";
    public static final String PARAM_VOUCHER_TYPE = "voucherType";
    public static final String PARAM_TUANGOU_TYPE = "tuanGouType";
    
    private SingleUseVoucherBean[] singleUseVouchers;
    private MultiUseVoucherBean[] multiUseVouchers;
    private String voucherType;
    private String tuanGoutype;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams(getIntent().getExtras());
        // At least one voucher array is required, or the screen closes before layout.
        if (null == singleUseVouchers && null == multiUseVouchers) {
            quitClose("invalid params");
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_voucher_list);
        setSubPageTitle(R.string.myorder_ticketdetail);
        initView();
    }
    
    
    private void initParams(Bundle bundle) {
        // getParcelableArray returns a Parcelable[], which cannot be cast to a subtype array, so
        // each element is cast and copied into a typed array.
        Parcelable[] arrS = bundle.getParcelableArray(PARAM_SINGLE_USE_VOUCHERS);
        if (null != arrS) {
            singleUseVouchers = new SingleUseVoucherBean[arrS.length];
            for (int i = 0; i < arrS.length; i++) {
                singleUseVouchers[i] = (SingleUseVoucherBean)arrS[i];
            }
        }
        Parcelable[] arrM = bundle.getParcelableArray(PARAM_MULTI_USE_VOUCHERS);
        if (null != arrM) {
            multiUseVouchers = new MultiUseVoucherBean[arrM.length];
            for (int i = 0; i < arrM.length; i ++) {
                multiUseVouchers[i] = (MultiUseVoucherBean)arrM[i];
            }
        }
        voucherType = bundle.getString(PARAM_VOUCHER_TYPE);
        tuanGoutype = bundle.getString(PARAM_TUANGOU_TYPE);
    }
    
    
    private String formatPeriod(String start, String end) {        
        // Parses the same millisecond pattern the detail screen uses and outputs dates only. If
        // either end fails to parse, the whole period falls back to the error text.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat outFormat = new SimpleDateFormat(SHOW_DATE_FORMAT);
        String validPeriod = getString(R.string.parseTimeError);
        try {
            String outStart = outFormat.format(inFormat.parse(start));
            String outEnd = outFormat.format(inFormat.parse(end));
            
            // Both dates are joined with a fixed separator, giving "start至end".
            validPeriod = outStart + "至" + outEnd;
        } catch (ParseException e) {
            LogX.je(this, e);
        }
        
        return validPeriod;
    }
    
    /**
     * Maps status codes 0 to 8 to fixed labels. Any other code keeps the statusNotDefined text.
     */
    private String getVoucherStatus(int status) {
        String strStatus = getString(R.string.statusNotDefined);
        switch (status) {
        case 0:
            strStatus = "未生成";
            break;
        case 1:
            strStatus = "待生效";
            break;
        case 2:
            strStatus = "已生效";
            break;
        case 3:
            strStatus = "已过期";
            break;
        case 4:
            strStatus = "已使用";
            break;
        case 5:
            strStatus = "待退款";
            break;
        case 6:
            strStatus = "已退款";
            break;
        case 7:
            strStatus = "使用退款中";
            break;
        case 8:
            strStatus = "使用退款完成";
            break;
        }
        return strStatus;
    }
    
    private void initView() {
        backToLastPage(this);
        
        listView = (ListView) findViewById(android.R.id.list);
        if (null != singleUseVouchers) {
            bindSingleUses(singleUseVouchers);
        } else if (null != multiUseVouchers) {
            bindMultiUses(multiUseVouchers);
        } else {
            // onCreate already closes when both arrays are null, so this is reached only if
            // initView is called without that check.
            throw new IllegalStateException();
        }
    }
    
    
    private void bindSingleUses(SingleUseVoucherBean[] vouchers) {       
        List <HashMap <String, String>> data = new ArrayList <HashMap <String, String>>();
        for (SingleUseVoucherBean v : vouchers) {
            HashMap <String, String> item = new HashMap <String, String> ();
            //1、优惠券号码 2、有效期 3、状态
            String code = selectCouponNo(tuanGoutype, voucherType, v.voucherCode, v.spOrderId);//券码
            item.put("voucherCode", code);
            item.put("validPeriod", formatPeriod(v.startTime, v.endTime));
            // The status string is parsed to an int before the label is looked up.
            item.put("status",  getVoucherStatus(Integer.valueOf(v.status)));
            data.add(item);
        }
        
        // Keys map to view ids by position: code to title, period to content, and status to
        // quantity.
        SimpleAdapter singleUseAdapter = new SimpleAdapter(this, data,  R.layout.item_order_voucher_single, 
                new String[]{"voucherCode", "validPeriod", "status"}, 
                new int[]{R.id.title, R.id.content, R.id.quantity});
         
        listView.setAdapter(singleUseAdapter);
    }
    
    
    private void bindMultiUses(MultiUseVoucherBean[] vouchers) {
        List <HashMap <String, String>> data = new ArrayList <HashMap <String, String>>();
        for (MultiUseVoucherBean v : vouchers) {
            HashMap <String, String> item = new HashMap <String, String> ();
            String code = selectCouponNo(tuanGoutype, voucherType, v.voucherCode, v.spOrderId);
            item.put("voucherCode", code);
            item.put("validPeriod", formatPeriod(v.startTime, v.endTime));
            item.put("obsolete", String.format(FORMAT_QUANTITY, v.obsolete));
            item.put("overUsed", String.format(FORMAT_QUANTITY, v.overUsed));
            item.put("notUse", String.format(FORMAT_QUANTITY, v.notUse));
            item.put("used", String.format(FORMAT_QUANTITY, v.used));
            data.add(item);
        }
        
        // Keys and ids pair by position, so the two arrays must keep the same order.
        SimpleAdapter multiUseAdapter = new SimpleAdapter(this, data,  R.layout.item_order_voucher_multi, 
                new String[]{"voucherCode", "validPeriod", "notUse", "used", "overUsed", "obsolete"}, 
                new int[]{R.id.title, R.id.content, R.id.tvNotUse, R.id.tvUsed, R.id.tvOverUsed, R.id.tvObsolete});
         
        listView.setAdapter(multiUseAdapter);
    }
    
    
    /**
     * Stateless choice of the number to show. spOrderId is used when it is non-empty and otherwise
     * voucherCode, but voucherCode always wins when tuanGouType is "1" or voucherType is not "2".
     * Example: type "3", voucherType "2", spOrderId "A1" and voucherCode "V9" give "A1"; type "1"
     * with the same values gives "V9".
     */
    private static String selectCouponNo(String tuanGouType, String voucherType, String voucherCode, String spOrderId) {
        String result = TextUtils.isEmpty(spOrderId) ? voucherCode : spOrderId;
        if ("1".equals(tuanGouType) || !"2".equals(voucherType)) {
            result = voucherCode;
        }
        return result;    	
    }
}
