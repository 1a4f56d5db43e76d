/*
 * Thin java.io.File helpers for existence checks, splitting and joining paths, deletion and file
 * size.
 */
package com.garretix.sak;

import java.io.File;

/** dir path control
 *
 * 文件与路径管理
 *
 */
public class PathFileUtil
{
	public static boolean exists(String strPath)
	{
		File file = new File(strPath);
		return file.exists();
	}

	public static void checkDirExist(String strPath)
	{
		File file = new File(strPath);
		if (!file.exists())
		{
			// mkdir creates only the last path level and its result is ignored, so if a parent is
			// missing no directory is created.
			file.mkdir();
		}
	}

	public static String getDirPath(String strFullPath)
	{
		int pos = strFullPath.lastIndexOf('/');
		// "a/b.txt" gives "a", while "/b.txt" (slash at index 0) and "b.txt" both give "".
		return pos > 0 ? strFullPath.substring(0, pos) : "";
	}

	/**
	 * "a/b.txt" and "/b.txt" give "b.txt"; a path with no '/' is returned whole.
	 */
	public static String getFileName(String strFullPath)
	{
		int pos = strFullPath.lastIndexOf('/');
		return pos >= 0 ? strFullPath.substring(pos + 1, strFullPath.length()) : strFullPath;
	}

	public static String pathCombine(String strDir, String strFileName)
	{
		File file = new File(strDir, strFileName);
		return file.getAbsolutePath();
	}

	public static boolean deleteFile(String strPath)
	{
		try
		{
			File file = new File(strPath);
			if (file.exists())
			{
				file.delete();
			}

			// Returns true even if the delete failed; it returns false only when File throws, for
			// example on a null path.
			return  true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public static boolean deleteFile(String strDirPath, String strFileName)
	{
		try
		{
			File file = new File(strDirPath, strFileName);
			if (file.exists())
			{
				file.delete();
			}

			return  true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public static long getFileSize(String strPath)
	{
		File file = new File(strPath);
		// File.length gives 0 for a missing file, so a result of 0 does not prove the file is
		// empty.
		return file.length();
	}
}
