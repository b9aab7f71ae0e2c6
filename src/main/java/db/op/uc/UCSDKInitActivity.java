/*
 * Initializes the UC game SDK at launch and, once it reports success, moves on to InitActivity.
 * initPlatform fills the shared OPManager before onCreate reads its IDs back as integers for
 * GameParamInfo. Orientation and login UI are configured before initSDK is called.
 */
package db.op.uc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;

import db.op.OPManager;
import db.op.lib.Config;
import db.op.lib.DBUtility;

/**     
 * SDK初始化接口  
 */  
public class UCSDKInitActivity extends Activity {

	public void initPlatform() {
		OPManager op = OPManager.getOPManager();

		op.setName("android");
		op.setAppID("501005");
		op.setCpID("23082");
		op.setServerID("1441");
		op.setLogin_url("UCLogin") ;
	
		op.setNeedBackKey(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first so the parses below read these values.
		initPlatform();
		super.onCreate(savedInstanceState);
		
		OPManager op = OPManager.getOPManager();
		try {
			GameParamInfo gpi = new GameParamInfo();
			// A non-numeric ID throws NumberFormatException, caught by the generic handler,
			// leaving this activity open without starting the SDK.
			gpi.setCpId(Integer.parseInt(op.getCpID()));
			gpi.setGameId(Integer.parseInt(op.getAppID()));
			gpi.setServerId(Integer.parseInt(op.getServerID()));
			gpi.setFeatureSwitch(new FeatureSwitch(true,false));
		    

			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			UCGameSDK.defaultSDK().initSDK(this, UCLogLevel.DEBUG,
					Config.IS_DEBUG, gpi, new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							Log.e("UCGameSDK",
									"UCGameSDK初始化接口返回数据 msg:" + msg + ",code:"
											+ code + ",debug:"
											+ Config.IS_DEBUG+"\n");
							// Only code 0 advances; other codes are just logged and the activity
							// stays on screen.
							switch(code){
							case 0: // init succeeded
								Intent intent = new Intent();
								intent.setClass(UCSDKInitActivity.this, InitActivity.class);
								DBUtility.s_isHasInitSDK = true;
								UCSDKInitActivity.this.startActivity(intent);
								// Finishing removes this activity from the back stack.
								UCSDKInitActivity.this.finish();
								break;
								
							};
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
