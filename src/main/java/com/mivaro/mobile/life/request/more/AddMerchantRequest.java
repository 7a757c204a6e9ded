/*
 * Builds the POST body for the store/addStore.json action from 25 merchant values that setParams
 * receives by position. getPostParams turns the fields into a URL-encoded key=value query, leaving
 * out most optional fields when they are empty. It then encrypts that query's bytes with PBECoder
 * and hex-encodes the result into a single "data" pair. The fields start out null, so setParams
 * must run before getPostParams is asked for the body.
 */
package com.mivaro.mobile.life.request.more;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 添加商家网络请求
 */
public class AddMerchantRequest extends JSONRequest implements IStrutsAction {
    private String branchGroupId;       // 总店ID
    private String branchGroupName;     // 总店名称
    private String branchName;          // 分店名称
    private String firCategoryId;       // 一级分类
    private String secCategoryId;       // 二级分类
    private String thrCategoryId;       // 三级分类
    private String cityId;              // 分店所在城市id
    private String provinceId;          // 分店所在省份id
    private String provinceName;        // 分店所在省份name
    private String districtId;          // 区县代码
    private String brahBizdistrictIda;  // 商圈id
    private String address;             // 地址
    private String latitude;            // 纬度
    private String longtitude;          // 经度
    private String nearBy;              // 附近地标
    private String community;           // 门店所属商圈

    private String phoneNumbera;        // 联系电话a
    private String phoneNumberb;        // 联系电话b
    private String phoneNumberc;        // 联系电话c

    private String openDttm;            // 营业时间
    private String busInfo;             // 交通信息
    private String parkInfo;            //停车信息
    private String chainFlag;           // 是否连锁 （0是 1否）
    private String averageCost;         // 人均

    private String creator;             // 添加人
    /**
     * "&" follows every pair except creator, which is written last, so the query never ends with a
     * separator; "=" joins each key to its value.
     */
    private final String paramsChargeString = "&";
    private final String paramsEqualsString = "=";

    public AddMerchantRequest(IHttpListener listener) {
        super(listener);
    }

    /**
     * Reads httpPrefix from the config singleton on every call, so a changed prefix takes effect
     * on the next request.
     */
    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "store/addStore.json";
    }

    /**
     * Copies the varargs by fixed position. Fewer than 25 values throws
     * ArrayIndexOutOfBoundsException, and any extra values are ignored. The positions do not
     * follow the field declaration order: index 6 is provinceId, 7 is provinceName and 8 is
     * cityId. Pass null or "" for an optional value to have getPostParams leave it out.
     */
    public void setParams(String...params) {
        branchGroupId = params[0];
        branchGroupName = params[1];
        branchName = params[2];
        firCategoryId = params[3];
        secCategoryId = params[4];
        thrCategoryId = params[5];
        provinceId = params[6];
        provinceName = params[7];
        cityId = params[8];
        districtId = params[9];
        brahBizdistrictIda = params[10];

        address = params[11];
        latitude = params[12];
        longtitude = params[13];
        nearBy = params[14];
        community = params[15];

        phoneNumbera = params[16];
        phoneNumberb = params[17];
        phoneNumberc = params[18];

        openDttm = params[19];
        busInfo = params[20];
        parkInfo = params[21];
        chainFlag = params[22];
        averageCost = params[23];
        creator = params[24];
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        StringBuffer sb = new StringBuffer();
        // Most fields follow this pattern: skipped when null or "", otherwise written as
        // name=encoded value plus "&". For example, branchName "A B" becomes "branchName=A+B&".
        if (!isEmpty(branchGroupId)) {
            sb.append("branchGroupId").append(paramsEqualsString).append(encode(branchGroupId)).append(paramsChargeString);
        }
        if (!isEmpty(branchGroupName)) {
            sb.append("branchGroupName").append(paramsEqualsString).append(encode(branchGroupName)).append(paramsChargeString);
        }
        if (!isEmpty(branchName)) {
            sb.append("branchName").append(paramsEqualsString).append(encode(branchName)).append(paramsChargeString);
        }
        // The two category ids are written without an emptiness check, and so are cityId, address
        // and creator below; an empty value still gives a pair such as "secCategoryId=&".
        sb.append("firCategoryId").append(paramsEqualsString).append(encode(firCategoryId)).append(paramsChargeString);
        sb.append("secCategoryId").append(paramsEqualsString).append(encode(secCategoryId)).append(paramsChargeString);
        if (!isEmpty(thrCategoryId)) {
            sb.append("thrCategoryId").append(paramsEqualsString).append(encode(thrCategoryId)).append(paramsChargeString);
        }
        if (!isEmpty(provinceId)) {
            sb.append("provinceId").append(paramsEqualsString).append(encode(provinceId)).append(paramsChargeString);
        }
        if (!isEmpty(provinceName)) {
            sb.append("provinceName").append(paramsEqualsString).append(encode(provinceName)).append(paramsChargeString);
        }
        sb.append("cityId").append(paramsEqualsString).append(encode(cityId)).append(paramsChargeString);
        if (!isEmpty(districtId)) {
            sb.append("districtId").append(paramsEqualsString).append(encode(districtId)).append(paramsChargeString);
        }
        if (!isEmpty(brahBizdistrictIda)) {
            sb.append("brahBizdistrictIda").append(paramsEqualsString).append(encode(brahBizdistrictIda)).append(paramsChargeString);
        }

        sb.append("address").append(paramsEqualsString).append(encode(address)).append(paramsChargeString);
        if (!isEmpty(latitude)) {
            sb.append("latitude").append(paramsEqualsString).append(encode(latitude)).append(paramsChargeString);
        }
        if (!isEmpty(longtitude)) {
            sb.append("longtitude").append(paramsEqualsString).append(encode(longtitude)).append(paramsChargeString);
        }
        if (!isEmpty(nearBy)) {
            sb.append("nearBy").append(paramsEqualsString).append(encode(nearBy)).append(paramsChargeString);
        }
        if (!isEmpty(community)) {
            sb.append("community").append(paramsEqualsString).append(encode(community)).append(paramsChargeString);
        }

        if (!isEmpty(phoneNumbera)) {
            sb.append("phoneNumbera").append(paramsEqualsString).append(encode(phoneNumbera)).append(paramsChargeString);
        }
        if (!isEmpty(phoneNumberb)) {
            sb.append("phoneNumberb").append(paramsEqualsString).append(encode(phoneNumberb)).append(paramsChargeString);
        }
        if (!isEmpty(phoneNumberc)) {
            sb.append("phoneNumberc").append(paramsEqualsString).append(encode(phoneNumberc)).append(paramsChargeString);
        }

        // A whitespace-only opening time is skipped too, but a non-blank value is sent untrimmed:
        // " 9:00 " goes out as "+9%3A00+".
        if (openDttm != null && !isEmpty(openDttm.trim())) {
            sb.append("openDttm").append(paramsEqualsString).append(encode(openDttm)).append(paramsChargeString);
        }
        if (!isEmpty(busInfo)) {
            sb.append("busInfo").append(paramsEqualsString).append(encode(busInfo)).append(paramsChargeString);
        }
        if (!isEmpty(parkInfo)) {
            sb.append("parkInfo").append(paramsEqualsString).append(encode(parkInfo)).append(paramsChargeString);
        }
        if (!isEmpty(chainFlag)) {
            sb.append("chainFlag").append(paramsEqualsString).append(encode(chainFlag)).append(paramsChargeString);
        }
        if (!isEmpty(averageCost)) {
            sb.append("averageCost").append(paramsEqualsString).append(encode(averageCost)).append(paramsChargeString);
        }
        sb.append("creator").append(paramsEqualsString).append(encode(creator));
        String dataStr = sb.toString();
        try {
            // After URL encoding the query holds only ASCII characters, so the default charset
            // used by getBytes yields the same bytes under any ASCII-compatible platform encoding.
            byte[] input = dataStr.getBytes();
            // The whole query is encrypted as one block with the password literal and
            // SN_LIFE_SATL, then hex-encoded; the server sees only the "data" pair.
            byte[] data = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
            String hex = FunctionUtils.byte2hex(data);
            nvps.add(new SuningNameValuePair("data", hex));
        } catch (Exception e) {
            LogX.e(this, e.getMessage());
        }
        return nvps;
    }

    /**
     * True only for null or ""; whitespace counts as content, which is why openDttm is trimmed
     * before its check.
     */
    private boolean isEmpty(String jsonStr) {
        return jsonStr == null || "".equals(jsonStr);
    }

    /**
     * UTF-8 URL encoding keeps non-ASCII text, and any "&" or "=" inside a value, from breaking
     * the pair framing; null passes through unchanged. Every JVM supports UTF-8, so the
     * IllegalStateException only wraps the checked exception.
     */
    private String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
