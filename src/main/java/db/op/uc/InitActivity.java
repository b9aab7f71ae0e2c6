/*
 * On update, marks the SDK initialized, opens UpdateActivity and finishes itself so back
 * navigation skips it.
 */
package db.op.uc;

import android.content.Intent;

import db.op.act.EnterActivity;
import db.op.lib.DBUtility;

public class InitActivity  extends EnterActivity {
	@Override
	public void toUpdate() {
		Intent intent = new Intent();
		intent.setClass(this, UpdateActivity.class);
		DBUtility.s_isHasInitSDK = true;
		this.startActivity(intent);
		this.finish();
	}
}
