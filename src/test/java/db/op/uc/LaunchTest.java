package db.op.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import db.op.OPManager;
import db.op.Phone;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import control.ControlServer;

/** Launch, first-run resource preparation, the game screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Every test assigns this before anything else, because the After method calls stop on it.
	 */
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	private Activity startInit() throws Exception {
		return phone.start(new Intent(Phone.context(), InitActivity.class));
	}

	/**
	 * Files under DBOP/Resources on the card; an empty name gives the folder itself.
	 */
	private File resources(String name) {
		return new File(Phone.card(), "DBOP/Resources/" + name);
	}

	/**
	 * Writes a UserDefault.xml on the card whose root element wraps the given version tags, so the
	 * next start reads them as the card's current versions.
	 */
	private void writeCardUserDefault(String body) throws Exception {
		resources("").mkdirs();
		FileWriter w = new FileWriter(resources("UserDefault.xml"));
		w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><userDefaultRoot>" + body + "</userDefaultRoot>");
		w.close();
	}

	/**
	 * The preparing-data progress dialog, printed with no buttons, appears only on the copy path,
	 * so its line in seen marks a copy.
	 */
	private boolean copied() {
		return phone.seen.contains("dialog: 正在准备数据 | 请稍候... |");
	}

	@Test
	public void launcherFillsPlatformSettingsAndOpensInitActivity() {
		// No free space or server is needed, because the launcher only fills OPManager and starts
		// InitActivity before finishing.
		phone = new Phone(null, 0, true);
		Activity launcher = Robolectric.buildActivity(UCSDKInitActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertEquals("23082", OPManager.getOPManager().getCpID());
	}

	@Test
	public void firstRunCopiesResourcesAndTellsTheServerThenSecondRunGoesStraightOn() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		ControlServer server = phone.startServer(null, null, false);
		startInit();
		assertTrue(phone.seen.contains("screen: UpdateActivity"));
		assertTrue(copied());
		assertTrue(new File(Phone.card(), "DBOP/.nomedia").exists());
		assertTrue(resources("UserDefault.xml").length() > 0);
		assertTrue(resources("set.cfg").length() > 0);
		List<String> notices = server.notices;
		for (int i = 0; i < 100 && notices.size() < 2; i++) {
			Thread.sleep(50); // the notices are sent on their own threads
		}
		// The first run sends two notices: type 1003, then type 1004 carrying old_version 1.1 and
		// Robolectric's device model.
		assertEquals(2, notices.size());
		assertEquals("1003", ControlServer.params(notices.get(0)).get("type"));
		assertEquals("1004", ControlServer.params(notices.get(1)).get("type"));
		assertEquals("1.1", ControlServer.params(notices.get(1)).get("old_version"));
		assertEquals("robolectric", ControlServer.params(notices.get(1)).get("mobile"));

		// The second start on the same card makes no copy and sends no further notices.
		phone.seen.clear();
		startInit();
		assertFalse(copied());
		assertTrue(phone.seen.contains("screen: UpdateActivity"));
		assertEquals(2, notices.size());
	}

	@Test
	public void gameScreenHoldsWakeLockAndShowsTheEngineView() throws Exception {
		// Starting at UpdateActivity with no newer version offered goes straight on to OP, which
		// holds the wake lock and shows the engine views.
		phone = new Phone(null, 1024 * Phone.MB, true);
		phone.startServer(null, null, false);
		Activity op = phone.start(new Intent(Phone.context(), UpdateActivity.class));
		assertTrue(op instanceof OP);
		assertTrue(new File(Phone.card(), "DBOP").isDirectory());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(op.findViewById(R.id.test_demo_gl_surfaceview).isShown());
		assertTrue(op.findViewById(R.id.textField).isShown());
	}

	@Test
	public void secondVersionIsComparedBeforeTheFirst() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		// A res_v2 of 0 decides the comparison despite a res_v of 9, so the copy still runs.
		writeCardUserDefault("<res_v>9</res_v><res_v2>0</res_v2>");
		startInit();
		assertTrue(copied());
	}

	@Test
	public void storedVersionStandsInForAMissingCardVersionOnlyBesideSetCfg() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		startInit();
		assertTrue(copied());
		// A card file with res_v2 but no res_v is accepted on the next start, with no copy, while
		// set.cfg sits beside it.
		writeCardUserDefault("<res_v2>1</res_v2>");

		phone.seen.clear();
		startInit();
		assertFalse(copied());

		// Without set.cfg beside it, the same file no longer stands for installed resources, and
		// the next start copies again.
		resources("set.cfg").delete();
		phone.seen.clear();
		startInit();
		assertTrue(copied());
	}

	@Test
	public void freeSpaceEqualToTheNeedIsRefusedAndRetryGoesOn() throws Exception {
		// 10 MB free against a 10.0 M need is refused, so the insufficient-space dialog is the
		// last printed line.
		phone = new Phone(null, 10 * Phone.MB, true);
		startInit();
		assertEquals("dialog: 提示 | 存储设备空间不足（SD卡内存不足，请在SD卡中为游戏预留足够的资源空间。）本次安装大约还需要10.0 M磁盘空间！ | [重试] [退出]",
				phone.seen.get(phone.seen.size() - 1));
		// 10000 blocks of 4096 bytes is 40960000 bytes, about 39 MB, which is enough for the retry
		// to go on.
		ShadowStatFs.registerStats(Phone.card(), 10000, 10000, 10000);
		phone.press("重试");
		assertTrue(phone.seen.contains("screen: UpdateActivity"));
	}

	@Test
	public void failedCopyAsksToRetryAndRetryGoesOn() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		resources("UserDefault.xml").mkdirs(); // a folder where the copy must write a file
		startInit();
		// Writing onto the folder fails, so the resource-extraction-failed dialog with retry and
		// quit is the last line.
		assertEquals("dialog: 解压失败 | 资源解压失败，请重试。 | [重试] [退出]", phone.seen.get(phone.seen.size() - 1));
		// Removing the blocking folder before the retry lets the copy write a real file.
		resources("UserDefault.xml").delete();
		phone.press("重试");
		assertTrue(resources("UserDefault.xml").isFile());
		assertTrue(phone.seen.contains("screen: UpdateActivity"));
	}

	@Test
	public void noCardAsksToRetryOrQuit() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		// With the card reported removed, the no-card dialog appears, and pressing quit finishes
		// InitActivity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity init = startInit();
		assertEquals("dialog: 没有SD卡 | 未检测到SD卡，请插入SD卡后重试。 | [重试] [退出]", phone.seen.get(phone.seen.size() - 1));
		phone.press("退出");
		assertTrue(init.isFinishing());
	}

	@Test
	public void folderThatCannotBeMadeAsksToRetry() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		File dbop = new File(Phone.card(), "DBOP");
		// A plain file named DBOP blocks making the folder. Once it is deleted, the retry proceeds
		// to UpdateActivity.
		dbop.createNewFile();
		startInit();
		assertEquals("dialog: 无法写入SD卡 | 无法在SD卡上创建游戏文件夹，请检查SD卡后重试。 | [重试] [退出]", phone.seen.get(phone.seen.size() - 1));
		dbop.delete();
		phone.press("重试");
		assertTrue(phone.seen.contains("screen: UpdateActivity"));
	}
}
