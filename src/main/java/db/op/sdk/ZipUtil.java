/*
 * Extracts a zip archive into a directory, reports progress through UcSdkManager.progress, and
 * deletes the archive afterwards. unzip walks the entries in order and rejects any entry whose
 * path has a .. segment, using checkEntryName. It maps each file entry to a target through
 * resolveEntryFile, which creates the parent folders and re-decodes each name segment as GB2312.
 */
package db.op.sdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip
 */
public final class ZipUtil {

	static LinkedList pendingEntries = new LinkedList();

	/**
	 * 解压文件
	 * 
	 * @param zipFile
	 * @param destDirPath
	 * @return
	 * @throws IOException
	 */
	public static int unzip(final File zipFile, final String destDirPath)
			throws IOException {

		// Progress is the compressed size of the entries written so far as a share of the archive
		// file size, e.g. 300 of 1200 bytes gives 25. It is forced to 100 at the end.
		float currentLength = 0;
		final float zipFileSize = zipFile.length();
		ZipFile zfile = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			while (zList.hasMoreElements()) {
				ze = zList.nextElement();
				checkEntryName(ze.getName());

				if (ze.isDirectory()) {
					// destDirPath is joined directly to the entry name, so it must end with a
					// separator. mkdir creates only the last level of the path.
					String dirPath = destDirPath + ze.getName();
					File f = new File(dirPath);
					f.mkdir();
				} else {
					OutputStream os = new BufferedOutputStream(new FileOutputStream(
							resolveEntryFile(destDirPath, ze.getName())));
					InputStream is = null;
					try {
						is = new BufferedInputStream(zfile.getInputStream(ze));
						int readLen = 0;
						while ((readLen = is.read(buf, 0, 1024)) != -1) {
							os.write(buf, 0, readLen);
						}
					} finally {
						if (is != null) {
							is.close();
						}
						// Both streams are closed even when copying fails, and the archive itself
						// is closed in the outer finally.
						os.close();
					}
					currentLength += ze.getCompressedSize();
					UcSdkManager.progress = currentLength / zipFileSize * 100;
				}

			}
		} finally {
			zfile.close();
		}
		UcSdkManager.progress = 100;
		System.out.println("!!!!!!!!!!!! Finished Unzipping  !!!!!!!!!!!!!!!!");
		// The zip is deleted only after every entry has been extracted. A failed delete is only
		// logged, and the method still returns 0.
		if (zipFile.delete())
			System.out
					.println("!!!!!!!!! OK deleted zip file -- " + zipFile.getName());
		else
			System.out.println("!!!!!!!!! Failed to delete zip file -- "
					+ zipFile.getName());

		return 0;
	}

	private static void checkEntryName(final String entryName)
			throws IOException {
		// Splits on both slash and backslash so that neither separator can hide a .. segment.
		for (String part : entryName.split("[/\\\\]")) {
			if (part.equals("..")) {
				throw new IOException("Invalid zip entry: " + entryName);
			}
		}
	}

	public static File resolveEntryFile(final String dir,
			final String entryName) {

		// Only forward slashes split here. Every segment except the last becomes a directory, e.g.
		// a/b/c.txt creates dir/a/b and returns dir/a/b/c.txt.
		String[] dirs = entryName.split("/");
		File zf = new File(dir);
		String convertDir;
		if (dirs.length > 1) {
			for (int i = 0; i < (dirs.length - 1); ++i) {

				try {
					// Reinterprets the segment's ISO-8859-1 bytes as GB2312. If either charset is
					// unsupported, the raw segment is used instead.
					convertDir = new String(dirs[i].getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					convertDir = dirs[i];
					e.printStackTrace();
				}
				zf = new File(zf, convertDir);
			}

			if (false == zf.exists()) {
				zf.mkdirs();
			}
		}

		try {
			convertDir = new String(
					dirs[(dirs.length - 1)].getBytes("8859_1"), "GB2312");
		} catch (UnsupportedEncodingException e) {
			convertDir = dirs[(dirs.length - 1)];
			e.printStackTrace();
		}

		zf = new File(zf, convertDir);
		return zf;
	}

	public static void deleteFile(String srcPath) {

		File srcFile = new File(srcPath);
		// A missing file is ignored, and the result of delete is not checked.
		if (srcFile.exists()) {
			srcFile.delete();
		}

	}

}
