package com.mivaro.mobile.life.ui.mylife.adapter;

import android.content.Context;

import com.mivaro.mobile.life.R;

/**
 * 我的消息: the reply tab. Each row shows one reply text.
 */
public class MyReplyAdapter extends MyNoticeAdapter {

    public MyReplyAdapter(Context context) {
        super(context, R.layout.list_my_reply, R.id.reply_review_content);
    }
}
