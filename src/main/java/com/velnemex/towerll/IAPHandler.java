/*
 * Forwards messages posted to this handler to the Towerll activity it was built with. An
 * InitFinish message shows its String payload and then dismisses the progress dialog.
 */
package com.velnemex.towerll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler {
	private Towerll context;

	public IAPHandler(Context mContext) {
		this.context = (Towerll) mContext;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case IAPListener.InitFinish:
			context.initShow((String) msg.obj);
			context.dismissProgressDialog();
			break;
		}
	}
}
