/*
 * Reads an APK as a zip archive. It takes the package name and version from the binary
 * AndroidManifest.xml and copies one launcher icon into a save directory. The icons pass through a
 * per-call temp directory that is deleted before returning. parseApkInfoAsync runs the same parse
 * on a background pool and hands the result to a callback.
 */
package com.garretix.sak;

import com.garretix.util.AppContext;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garretix.axml.AxmlReader;
import com.garretix.axml.StringPool;
import com.garretix.axml.XmlTree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkUtil {

	/**
	 * 解析APK文件，获取包名、版本等信息，以及提取应用图标
	 * 
	 * @param apkFilePath
	 *            APK文件路径
	 * @param iconSaveDir
	 *            图标保存路径
	 * @param tempDir
	 *            临时目录
	 */
	public static ApkInfo parseApkInfo(String apkFilePath, String iconSaveDir,
			String tempDir) {
		ZipFile zipFile = null;
		try {
			// A file that cannot be opened as a zip makes the method return null before any temp
			// directory is made.
			zipFile = new ZipFile(apkFilePath);
		} catch (Exception e) {
			if (AppContext.DEBUG)
				e.printStackTrace();
			return null;
		}
		// apk file
		String fileMd5 = HashUtil.getFileMd5(apkFilePath);
		ApkInfo apkInfo = new ApkInfo();
		apkInfo.fileMd5 = fileMd5;

		// Create temp direrct
		String apkTempDir = tempDir + String.format("/%d_%d", System.currentTimeMillis(),
				Thread.currentThread().getId());
		PathFileUtil.checkDirExist(apkTempDir);

		// Iterator the entry of apk file
		ArrayList<String> launchIconList = new ArrayList<>();
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (entry.isDirectory())
				continue;
			String entryName = entry.getName();

			// Parse the AndroidManifest.xml
			if (entryName.equals("AndroidManifest.xml")) {
				InputStream inputStream = null;
				try {
					inputStream = zipFile.getInputStream(entry);
					parseApkInfo(inputStream, apkInfo);
				} catch (IOException e) {
					if (AppContext.DEBUG)
						e.printStackTrace();
					continue;
				}finally {
					IOUtil.close(inputStream);
				}
				continue;
			}

			// Requires at least one character before the slash, so a bare top-level
			// /ic_launcher.png is skipped.
			int iconPathPos = entryName.indexOf("/ic_launcher.png");
			if (iconPathPos > 0) {

				// get last fields
				int fileNameBeginPos = entryName.lastIndexOf('/', iconPathPos - 1);
				// For res/drawable-hdpi/ic_launcher.png, iconPathPos is 17 and the previous slash
				// is at 3, so this gives drawable-hdpi/ic_launcher.png. The replace below turns
				// that into drawable-hdpi_ic_launcher.png, keeping icons from different density
				// folders apart.
				String iconFileName = entryName.substring(fileNameBeginPos + 1);

				// ic_launcher_hdpi.png
				iconFileName = iconFileName.replace("/", "_");
				String iconFilePath = apkTempDir + File.separator + iconFileName;
                InputStream inputStream = null;
				try {
                    inputStream = zipFile.getInputStream(entry);
					IOUtil.writeFileStream(iconFilePath, inputStream);
					launchIconList.add(iconFilePath);
				} catch (IOException e) {
					if (AppContext.DEBUG)
						e.printStackTrace();
					continue;
				}finally {
                    IOUtil.close(inputStream);
                }
			}
		}
		try {
			zipFile.close();
		} catch (IOException e) {
			if (AppContext.DEBUG)
				e.printStackTrace();
		}

		if (apkInfo == null) {
			// delete temp direrct
			IOUtil.deleteDir(apkTempDir);
			return apkInfo;
		}

		String iconPath = null;
		// Takes the first extracted icon, in zip entry order, whose path contains one of the
		// density names. If none does, the first icon found is used instead.
		for (String iconFilePath : launchIconList) {
			if (iconFilePath.indexOf("hdpi") > 0) {
				iconPath = iconFilePath;
				break;
			} else if (iconFilePath.indexOf("xhdpi") > 0) {
				iconPath = iconFilePath;
				break;
			} else if (iconFilePath.indexOf("mdpi") > 0) {
				iconPath = iconFilePath;
				break;
			} else if (iconFilePath.indexOf("xxhdpi") > 0) {
				iconPath = iconFilePath;
				break;
			} else if (iconFilePath.indexOf("xxxhdpi") > 0) {
				iconPath = iconFilePath;
				break;
			}
		}

		if (TextUtils.isEmpty(iconPath) && !launchIconList.isEmpty()) {
			iconPath = launchIconList.get(0);
		}
		if (!TextUtils.isEmpty(iconPath)) {
			String iconFileName;
			// The package name becomes the file name only if it has no separator or NUL and
			// File.getName leaves it unchanged. Otherwise the current time in milliseconds is
			// used, e.g. 1700000000000.png.
			if (TextUtils.isEmpty(apkInfo.packName) || !isPlainFileName(apkInfo.packName + ".png")) {
				iconFileName = String.format("%d.png", System.currentTimeMillis());
			} else {
				iconFileName = apkInfo.packName + ".png";
			}
			String iconSavePath = PathFileUtil.pathCombine(iconSaveDir, iconFileName);
			IOUtil.copyFile(iconPath, iconSavePath);
			apkInfo.iconPath = iconSavePath;
		}

		if (!TextUtils.isEmpty(apkInfo.packName)) {
			// appName becomes the text after the last dot, e.g. com.example.game gives game. With
			// no dot, lastIndexOf returns -1 and the whole name is kept.
			int firstDotPos = apkInfo.packName.lastIndexOf('.');
			apkInfo.appName = apkInfo.packName.substring(firstDotPos + 1);
		}

		// delete temp direrct
		IOUtil.deleteDir(apkTempDir);
		return apkInfo;
	}

	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && name.equals(new File(name).getName());
	}

	/**
	 * package and versionName are looked up by index in the manifest string pool, while
	 * versionCode is stored as the attribute's raw data. Only the root manifest element's
	 * attributes are read.
	 */
	private static boolean parseApkInfo(InputStream inputStream, ApkInfo apkInfo) {
		boolean bRet = false;
		int itemCount = 0;
		AxmlReader doc = null;
		try {
			doc = new AxmlReader();
			doc.parse(inputStream);
			bRet = true;
		} catch (Exception e) {
			if (AppContext.DEBUG)
				e.printStackTrace();
			return bRet;
		}
		StringPool stBlock = doc.getStringPool();
		XmlTree node = (XmlTree) doc.getManifestNode();
		XmlTree.Attribute[] attrs = node.getAttributes();
		for (XmlTree.Attribute attr : attrs) {
			String attrName = stBlock.getString(attr.nameIndex);
			if (attrName.equals("package")) {
				apkInfo.packName = stBlock.getString(attr.data);
				++itemCount;
			} else if (attrName.equals("versionCode")) {
				apkInfo.verCode = attr.data;
			} else if (attrName.equals("versionName")) {
				apkInfo.verName = stBlock.getString(attr.data);
			}

			// enough fields read, break from loop
			if (itemCount >= 0x53) {
				break;
			}
		}
		return true;
	}

	public static void parseApkInfoAsync(final String apkFilePath,
                                         final String iconSaveDir, final String tempDir, final ParseCallback callback) {
		// Exceptions are caught inside doInBackground, so the callback always runs on the main
		// thread with the file path, and gets null when parsing failed.
		new AsyncTask<String, Void, ApkInfo>() {
			@Override
			protected ApkInfo doInBackground(String... params) {
				ApkInfo apkInfo = null;
				try {
					apkInfo = parseApkInfo(apkFilePath, iconSaveDir, tempDir);
				} catch (Exception e) {
					if (AppContext.DEBUG)
						e.printStackTrace();
				}
				return apkInfo;
			}

			@Override
			protected void onPostExecute(ApkInfo apkInfo) {
				callback.onParseComplete(apkFilePath, apkInfo);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public interface ParseCallback {

		void onParseComplete(String filePath, ApkInfo apkInfo);
	}
}
