/*
 * Robolectric tests of what the game asks of the Java side while OP runs. They cover login and pay
 * toggling UcSdkManager.busy, the wake lock kept while busy, the SID string, network type codes,
 * free space, and ZipUtil's unzip. The tests share static state such as UcSdkManager.busy and the
 * SDK's paid flag, so each test sets what it reads.
 */
package db.op.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSDK;

import db.op.Phone;
import db.op.lib.Config;
import db.op.lib.DBUtility;
import db.op.sdk.UcSdkManager;
import db.op.sdk.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

/** What the game asks of the Java side while the game screen runs. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	/**
	 * Runs the tasks waiting on the main looper, so posted callbacks have completed before the
	 * next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a temporary zip in which each file entry holds its own name as UTF-8, so an extracted
	 * length equals the name's length. Names ending in / become empty folder entries.
	 */
	private static File zip(String... names) throws IOException {
		File zip = File.createTempFile("res", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.endsWith("/") ? new byte[0] : name.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return zip;
	}

	@Test
	public void gameLogsInPaysAndOpensTheUserCentre() {
		OP op = Robolectric.buildActivity(OP.class).setup().get();
		DBUtility game = new DBUtility(op);
		UcSdkManager sdk = op.sdkManager;

		game.gotoHome();
		idle();
		assertTrue(sdk.loggedIn);
		assertEquals(UCGameSDK.defaultSDK().getSid(), sdk.sid);
		assertTrue(sdk.sid.length() > 0);
		assertTrue(UcSdkManager.busy);

		game.gotoPay("1441-gold-6");
		idle();
		assertFalse(UcSdkManager.busy);

		game.gotoLogin();
		idle();
		assertTrue(UcSdkManager.busy);
		game.gotoHome();
		idle();
		assertFalse(UcSdkManager.busy);

		// The paid flag lives on the SDK singleton, so it is reset in finally to keep it from
		// leaking into other tests.
		UCGameSDK.defaultSDK().setPaid(true);
		try {
			game.gotoPay("1441-gold-6");
			idle();
			assertTrue(UcSdkManager.busy);
		} finally {
			UCGameSDK.defaultSDK().setPaid(false);
		}
	}

	@Test
	public void gameScreenKeepsRunningWhileTheSdkIsUp() {
		ActivityController<OP> op = Robolectric.buildActivity(OP.class).setup();
		// With busy set, pausing OP keeps the wake lock held. Once busy is cleared, the next pause
		// releases it.
		UcSdkManager.busy = true;
		op.pause();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		op.resume();
		UcSdkManager.busy = false;
		op.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void sidStringListsThePairsThenTheLoginAction() {
		// Running the launcher first fills the platform settings that supply the _LoginAction_
		// value appended after the stored pairs.
		Robolectric.buildActivity(UCSDKInitActivity.class).setup();
		DBUtility game = new DBUtility(Phone.context());
		// A LinkedHashMap keeps insertion order, so the expected JSON lists sid first and the
		// login action last.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("sid", "a1");
		game.setSDK_SID(map);
		assertEquals("{\"sid\":\"a1\",\"_LoginAction_\":\"UCLogin\"}", game.getSDK_SID());
	}

	/** Connects one network of that type, or none. */
	private static void connect(Context context, Integer type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		// Both types are cleared before the chosen one is set, so only that type, if any, reports
		// as connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		if (type != null) {
			shadowOf(cm).setNetworkInfo(type, info);
		}
	}

	@Test
	public void networkTypeIsNoneMobileOrWifi() {
		Context context = Phone.context();
		connect(context, null);
		// Expected codes are 0 with no active network, 1 for mobile and 2 for wifi.
		assertEquals(0, UcSdkManager.getNetworkType(context));
		connect(context, ConnectivityManager.TYPE_MOBILE);
		assertEquals(1, UcSdkManager.getNetworkType(context));
		connect(context, ConnectivityManager.TYPE_WIFI);
		assertEquals(2, UcSdkManager.getNetworkType(context));
	}

	@Test
	public void availableSizeAddsTheStoredUnzipSpace() {
		// A Phone with no card folder mounts the default card, and the stats are then
		// re-registered to 1000 free blocks.
		new Phone(null, 0, true);
		ShadowStatFs.registerStats(Phone.card(), 1000, 1000, 1000);
		Config.curActivity = Robolectric.buildActivity(OP.class).setup().get();
		Config.curActivity.getSharedPreferences("SETTING_INFOS", 0).edit().putLong("UNZIP_INFOS", 500000).commit();
		// 1000 blocks of 4096 bytes is 4096000, plus the 500000 stored under UNZIP_INFOS, giving
		// 4596000.
		assertEquals(1000 * 4096 + 500000, DBUtility.getAvailaleSize(), 0);
	}

	@Test
	public void unzipWritesRootAndFolderEntriesAndDeletesTheZip() throws Exception {
		File zip = zip("root.txt", "dir/", "dir/inner.txt");
		File dest = new File(zip.getParentFile(), zip.getName() + ".out");
		dest.mkdirs();
		ZipUtil.unzip(zip, dest.getPath() + File.separator);
		// Lengths follow from zip(): 8 bytes for root.txt and 13 for dir/inner.txt. Progress then
		// reads 100 and the source zip is gone.
		assertEquals(8, new File(dest, "root.txt").length());
		assertEquals(13, new File(dest, "dir/inner.txt").length());
		assertEquals(100, UcSdkManager.getProgress(), 0);
		assertFalse(zip.exists());
	}

	@Test
	public void unzipRefusesAnEntryThatClimbsOut() throws Exception {
		// The only entry, ../evil.txt, resolves outside dest. unzip must throw IOException and
		// leave no file beside the destination folder.
		File zip = zip("../evil.txt");
		File dest = new File(zip.getParentFile(), zip.getName() + ".out");
		dest.mkdirs();
		try {
			ZipUtil.unzip(zip, dest.getPath() + File.separator);
			fail();
		} catch (IOException expected) {
			assertFalse(new File(zip.getParentFile(), "evil.txt").exists());
		}
	}
}
