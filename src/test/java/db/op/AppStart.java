package db.op;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on a phone under Robolectric (README): the card in target/sdcard, kept between
 * starts, 1 GB free, wifi (none with -Doffline), and the control-server stand-in, which
 * -Dlatest=VERSION -Dapk=FILE -Dmust=1 give a newer version to offer. Prints each screen and dialog
 * until the game screen or a dialog that waits for the user; -Dpress=TEXT,... presses those
 * buttons (back: the back key) in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The card lives in target/sdcard so its files outlast each run; any -Doffline value, even
		// empty, turns the network off.
		Phone phone = new Phone(new File("target/sdcard").getAbsoluteFile(), 1024 * Phone.MB, System.getProperty("offline") == null);
		String apk = System.getProperty("apk");
		// Forced only when must is exactly "1"; without -Dapk the server gets a null file.
		phone.startServer(System.getProperty("latest"), apk == null ? null : new File(apk), "1".equals(System.getProperty("must")));
		try {
			phone.launch();
			// With no -Dpress the default "" splits into one empty item, which the length check
			// skips.
			for (String text : System.getProperty("press", "").split(",")) {
				// "back" is reserved, so a button with that text cannot be pressed this way.
				if (text.equals("back")) {
					phone.back();
				} else if (text.length() > 0) {
					phone.press(text);
				}
			}
		} finally {
			// Stops the server even when a press fails.
			phone.stop();
		}
	}
}
