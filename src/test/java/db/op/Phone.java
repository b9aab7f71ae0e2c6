package db.op;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;

import control.ControlServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of a phone under Robolectric (a card, free space, a network, the control-server
 * stand-in), and a user who follows the app from screen to screen, printing each screen, dialog and
 * outside intent as it appears.
 */
public class Phone {
	/**
	 * Bytes in a megabyte: 1,048,576.
	 */
	public static final long MB = 1024 * 1024;

	public ControlServer server;
	public Activity screen;
	public final List<String> seen = new ArrayList<String>();
	/**
	 * Kept by identity so each dialog instance is printed once, whatever its equals does.
	 */
	private final Set<Dialog> printed = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

	/** Mounts the card (in cardDir where given) with that much free space, and connects the wifi. */
	public Phone(File cardDir, long freeBytes, boolean network) {
		// With null the card stays at Robolectric's own directory.
		if (cardDir != null) {
			cardDir.mkdirs();
			ShadowEnvironment.setExternalStorageDirectory(cardDir.toPath());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Free space in whole blocks; with 4096-byte blocks, 10 MB gives 2,560 and 1024 MB gives
		// 262,144.
		int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
		// Total, free and available are equal, as for an empty card.
		ShadowStatFs.registerStats(card(), blocks, blocks, blocks);
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo is how "no network" is reported.
		NetworkInfo wifi = network
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null;
		// Both the active network and the per-type entries are set, since the app may ask either
		// way; mobile is always absent.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static File card() {
		return Environment.getExternalStorageDirectory();
	}

	/** Starts the control-server stand-in on set.cfg's port. */
	public ControlServer startServer(String latest, File apk, boolean must) throws Exception {
		server = new ControlServer(ControlServer.PORT, latest, apk, must);
		return server;
	}

	public void stop() {
		// Null when startServer was never called.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the manifest's MAIN/LAUNCHER activity and follows the app. */
	public Activity launch() throws Exception {
		return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	public Activity start(Intent intent) throws Exception {
		// The intent must name a component class that is an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		print("screen: " + type.getSimpleName());
		// setup runs create, start, post-create and resume.
		screen = Robolectric.buildActivity(type, intent).setup().get();
		return follow();
	}

	/**
	 * Lets the app run, starting each screen it opens, until it reaches the game screen, or has been
	 * quiet for a second after handing an intent to another app or with no progress dialog up.
	 */
	public Activity follow() throws Exception {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		boolean left = false;
		while (System.currentTimeMillis() < end) {
			// Runs what is queued on the main looper; background threads advance during the sleep
			// below.
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = printDialogs();
			// Each call takes one started intent off the queue, so every intent is seen once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(context().getPackageName())) {
				// An intent for this app's own screen is followed from that screen, and its result
				// is returned.
				return start(next);
			}
			// Any other intent counts as leaving the app.
			if (next != null) {
				print("intent: " + next.getAction() + " " + next.getData() + " " + next.getType());
				changed = left = true;
			}
			// Checked after the intents, so an intent sent just before the process ends is still
			// printed.
			if (ShadowProcess.wasKilled(Process.myPid())) {
				print("the app has ended its process");
				return screen;
			}
			if (changed) {
				quietSince = System.currentTimeMillis();
			}
			// The game screen ends the wait at once; otherwise a second with nothing new is
			// needed, and while a progress dialog is up only leaving the app ends it early.
			if (screen.getClass().getSimpleName().equals("OP")
					|| ((left || !working()) && System.currentTimeMillis() - quietSince > 1000)) {
				return screen;
			}
			Thread.sleep(20);
		}
		print("still running after 20 s");
		return screen;
	}

	/** Whether a progress dialog is up. */
	private static boolean working() {
		// Only the latest dialog counts; an older one under it is ignored.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	/** The latest dialog, if it is showing and waits for a button. */
	public AlertDialog waiting() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it must be excluded by name.
		if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
			return (AlertDialog) dialog;
		}
		return null;
	}

	/** Presses the back key on the current screen and follows the app. */
	public Activity back() throws Exception {
		print("press: back key");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return follow();
	}

	/** Presses the waiting dialog's button with that text and follows the app. */
	public Activity press(String text) throws Exception {
		// Needs a waiting dialog; with none, getButton is called on null.
		AlertDialog dialog = waiting();
		print("press: " + text);
		// Only the positive and negative buttons are searched.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == Button.VISIBLE && text.equals(button.getText().toString())) {
				button.performClick();
				return follow();
			}
		}
		throw new IllegalStateException("no button " + text);
	}

	private boolean printDialogs() {
		boolean changed = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// add is false for a dialog already printed; progress dialogs are AlertDialogs, so
			// they print too, with no buttons.
			if (printed.add(dialog) && dialog instanceof AlertDialog) {
				print("dialog: " + describe((AlertDialog) dialog));
				changed = true;
			}
		}
		return changed;
	}

	/** Title | message | [buttons] */
	public static String describe(AlertDialog dialog) {
		StringBuilder text = new StringBuilder();
		text.append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage()).append(" |");
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == Button.VISIBLE) {
				text.append(" [").append(button.getText()).append("]");
			}
		}
		return text.toString();
	}

	private void print(String line) {
		// Kept so tests can assert on the lines in order.
		seen.add(line);
		System.out.println("[phone] " + line);
	}
}
