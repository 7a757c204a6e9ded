/*
 * Collects free-text feedback and mails it. Typing toggles the submit button. Submitting dismisses
 * the dialog and starts a background send, while the host activity shows a progress dialog and
 * then a success or failure toast. The constructor casts the context to SuningLifeActivity, so any
 * other context fails with a ClassCastException; that cast is what gives access to the activity's
 * progress dialog methods. onCreate sets the layout and the window width, then fills the view
 * fields before wiring the listeners, which use those fields.
 */
package com.mivaro.mobile.life.ui.more.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.ui.more.mail.MultiMailsender;

public class FeedBackDialog extends Dialog{

	private EditText feedBackEt;
	private Button submitBtn;
	private Button cancelBtn;
	/**
	 * Used for resources, toasts and the progress dialog; only a SuningLifeActivity context gets
	 * past the cast in the constructor.
	 */
	private SuningLifeActivity mContext;
	
	public FeedBackDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = (SuningLifeActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_dialog);
		
		WindowManager wm = getWindow().getWindowManager();
        Display d = wm.getDefaultDisplay(); //为获取屏幕宽、高 

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值 
        // With a 1080-pixel-wide display this gives 972 pixels; the attributes only take effect
        // once passed back through setAttributes.
        p.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        getWindow().setAttributes(p);     //设置生效

		initView();
		
		initListener();
	}

	private void initView() {
		feedBackEt = (EditText)findViewById(R.id.feedBackEt);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
	}

	private void initListener() {
		
		feedBackEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field rather than s. Only an empty string disables and greys the
				// button; any other text, whitespace included, enables it.
				String content = feedBackEt.getText().toString();
				if( "".equals(content)){
					submitBtn.setBackgroundResource(R.drawable.popwin_btn_disable);
					submitBtn.setTextColor(mContext.getResources().getColor(R.color.graycolor));
					submitBtn.setEnabled(false);
				}else {
					submitBtn.setBackgroundResource(R.drawable.btn_green);
					submitBtn.setTextColor(mContext.getResources().getColor(R.color.black));
					submitBtn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackDialog.this.dismiss();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read here on the UI thread and handed in as a final String, because
				// the background task runs after the dialog is gone.
				FeedBackDialog.this.dismiss();
				sendMail(feedBackEt.getText().toString());
			}
		});
	}
	
	/**
	 * 发送邮件
	 * @param content
	 */
	public void sendMail(final String content) {
		
		// onPreExecute and onPostExecute run on the UI thread around doInBackground, which does
		// the network send off the main thread; each call creates and runs a new task.
		new AsyncTask<Void, Void, Boolean>() {
			
			protected void onPreExecute() {
				mContext.displayProgressDialog("正在发送反馈意见...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Only the mail body comes from the argument; the server, authentication, sender,
				// recipient and subject are all fixed here.
				MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo(); 
			    mailInfo.setMailServerHost("smtp.163.com"); 
			    mailInfo.setMailServerPort("25"); 
			    mailInfo.setValidate(true); 
			    mailInfo.setUserName("app-sender@mail.example"); 
			    mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码 
			    mailInfo.setFromAddress("app-sender@mail.example"); 
			    mailInfo.setToAddress("feedback-inbox@company.example"); 
			    mailInfo.setSubject("意见反馈"); 
			    mailInfo.setContent(content); 
			       //这个类主要来发送邮件 
			      MultiMailsender sms = new MultiMailsender(); 
			       //发送文体格式 
			    boolean result = sms.sendTextMail(mailInfo);
				return result;
			}
			
			protected void onPostExecute(Boolean result) {
				// The progress dialog is hidden on both outcomes, before the toast is shown.
				mContext.hideProgressDialog();
				if(result){
					Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
		
	}
}
