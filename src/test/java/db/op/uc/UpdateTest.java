package db.op.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import db.op.Phone;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The update check and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * Builds a phone with or without wifi but starts no server, then opens UpdateActivity.
	 */
	private Activity startUpdate(boolean network) throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, network);
		return phone.start(new Intent(Phone.context(), UpdateActivity.class));
	}

	private File apk() throws Exception {
		File apk = File.createTempFile("dbop", ".apk");
		// 100000 zero bytes; the downloaded copy on the card must match them byte for byte.
		Files.write(apk.toPath(), new byte[100000]);
		return apk;
	}

	@Test
	public void updateDownloadsTheApkAndStartsItsInstall() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		File apk = apk();
		phone.startServer("2.0", apk, false);
		UpdateActivity update = (UpdateActivity) phone.start(new Intent(Phone.context(), UpdateActivity.class));
		// The installed version reads 1.0 against the offered 2.0.
		assertEquals("软件更新 | 当前版本:1.0, 发现新版本:2.0, 是否更新? | [更新] [暂不更新]", Phone.describe(phone.waiting()));
		phone.press("更新");
		File downloaded = new File(Phone.card(), "dbopUpgrade.apk");
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
		// After the download, progress reads 100, a completion toast shows, and a view intent with
		// the package-archive MIME type is handed out for the downloaded file.
		assertEquals(100, update.progressDialog.getProgress());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.seen.contains("intent: " + Intent.ACTION_VIEW + " file://" + downloaded.getPath()
				+ " application/vnd.android.package-archive"));
	}

	@Test
	public void forcedUpdateOffersNoSkipAndCannotBeCancelled() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		// A forced update shows only the update button, and the dialog cannot be cancelled.
		phone.startServer("2.0", apk(), true);
		phone.start(new Intent(Phone.context(), UpdateActivity.class));
		assertEquals("软件更新 | 当前版本:1.0, 发现新版本:2.0, 是否更新? | [更新]", Phone.describe(phone.waiting()));
		assertFalse(shadowOf(phone.waiting()).isCancelable());
	}

	@Test
	public void skippingTheUpdateOpensTheGame() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		phone.startServer("2.0", apk(), false);
		phone.start(new Intent(Phone.context(), UpdateActivity.class));
		assertTrue(phone.press("暂不更新") instanceof OP);
	}

	@Test
	public void unreachableServerOpensTheGame() throws Exception {
		// With no server started the check fails, and the app still moves on to OP.
		assertTrue(startUpdate(true) instanceof OP);
	}

	@Test
	public void backKeyCancelKeepsTheScreenAndConfirmEndsTheApp() throws Exception {
		phone = new Phone(null, 1024 * Phone.MB, true);
		phone.startServer("2.0", apk(), true);
		Activity update = phone.start(new Intent(Phone.context(), UpdateActivity.class));
		// Back shows the exit confirmation. Cancel leaves the screen and process alive, while
		// confirm finishes the screen and kills the process.
		phone.back();
		assertEquals("提示 | 确定要退出吗? | [确认] [取消]", Phone.describe(phone.waiting()));
		phone.press("取消");
		assertFalse(update.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		phone.back();
		phone.press("确认");
		assertTrue(update.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noNetworkOffersSettingsOrQuit() throws Exception {
		// Without a network the settings prompt appears. Choosing settings hands out the wireless
		// settings action and kills the process.
		startUpdate(false);
		assertEquals("网络设置提示 | 网络连接不可用,是否进行设置? | [设置] [退出游戏]", Phone.describe(phone.waiting()));
		phone.press("设置");
		assertTrue(phone.seen.contains("intent: " + Settings.ACTION_WIRELESS_SETTINGS + " null null"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
