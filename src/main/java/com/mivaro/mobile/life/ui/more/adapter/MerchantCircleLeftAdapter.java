package com.mivaro.mobile.life.ui.more.adapter;

import android.content.Context;

/**
 * Left-hand list of parent districts: the same rows as the category picker's left list.
 */
public class MerchantCircleLeftAdapter extends MerchantClassLeftAdapter {

	public MerchantCircleLeftAdapter(Context context) {
		super(context);
	}
}
