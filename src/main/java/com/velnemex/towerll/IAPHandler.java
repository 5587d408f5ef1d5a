package com.velnemex.towerll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	private Towerll context;

	public IAPHandler(Context mContext) {
		this.context = (Towerll) mContext;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case INIT_FINISH:
			context.initShow((String) msg.obj);
			context.dismissProgressDialog();
			break;
		}
	}
}
