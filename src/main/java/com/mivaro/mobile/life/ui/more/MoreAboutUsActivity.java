/*
 * Shows the about-us page inside the sliding activity frame, titled from a string resource.
 * initView makes the back button visible and wires it to finish the activity, returning to the
 * screen that started it.
 */
package com.mivaro.mobile.life.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;

/**
 * 关于我们页面
 * @category  更多
 *
 */
public class MoreAboutUsActivity extends SuningLifeSlidingActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_aboutus);
        setSubPageTitle(R.string.more_aboutus_title);
        initView();
    }

    private void initView() {
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
                
            }});
    }
    
}
