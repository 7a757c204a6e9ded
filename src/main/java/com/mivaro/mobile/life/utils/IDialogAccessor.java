/*
 * Lifecycle of one dialog: fill getBundle, call updateDialogInfos, then create and prepare;
 * saveState and restoreState persist state per index.
 */
package com.mivaro.mobile.life.utils;

import android.app.Dialog;
import android.os.Bundle;

public interface IDialogAccessor {
	
	public Dialog create();
	
	public void prepare(Dialog dialog);
	
	public void restoreState(Bundle bundle, int index);

	public void saveState(Bundle bundle, int index);
	
	public Bundle getBundle(); 
	
	public void updateDialogInfos();
	
}
