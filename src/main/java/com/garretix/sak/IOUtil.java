/*
 * Reads and writes text and bytes through streams, files and app assets, returning "" or false
 * instead of throwing. The file helpers open a stream, hand it to readStreamText, writeStreamText
 * or transferStream, and release it in a finally block through the null-tolerant close overloads.
 * Text is written as UTF-8 but read in the platform default charset. deleteDir removes a directory
 * tree recursively.
 */
package com.garretix.sak;

import com.garretix.util.AppContext;

import com.garretix.corassist.Utils.klog.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

//这里是文件操作
public class IOUtil
{
	/**
	 * Reads in the platform default charset, 256 chars at a time, stopping at end of stream.
	 * Closing the reader also closes inputStream. Returns
	 * "" on IOException.
	 */
	public static String readStreamText(InputStream inputStream)
	{
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		try
		{
			StringBuffer builder = new StringBuffer();
			char[] data = new char[256];
			while (true)
			{
				int nReadCount = -1;
				try
				{
					nReadCount = streamReader.read(data, 0, data.length);
				}
				catch (IndexOutOfBoundsException e)
				{
				}
				// A read that throws IndexOutOfBoundsException leaves the count at -1, which ends
				// the loop the same way end of stream does.
				if (nReadCount > 0)
				{
					builder.append(data, 0, nReadCount);
				}
				else
				{
					break;
				}
			}

			streamReader.close();
			return builder.toString();
		}
		catch (IOException e)
		{

		}
		return "";
	}

	//写完自动关闭stream对象
	public static boolean writeStreamText(OutputStream outputStream, String text)
	{
		try
		{
			// Closing the writer also closes outputStream, so the caller cannot write to it
			// afterwards.
			OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, Charset.forName("UTF-8"));
			streamWriter.write(text);
			streamWriter.flush();
			streamWriter.close();
			return true;
		}
		catch (IOException e)
		{
		}
		return false;
	}

	/**
	 * Opens the named asset through AppContext.appContext; returns "" if it cannot be opened.
	 */
	public static String readAssetFileString(String strFileName)
	{
		String strResult = "";
		try
		{
			InputStream inputStream = AppContext.appContext.getAssets().open(strFileName);
			strResult = readStreamText(inputStream);
			// readStreamText has already closed this stream through its reader before this call.
			inputStream.close();
		}
		catch (IOException e)
		{

		}

		return strResult;
	}

	/**
	 * Returns "" when the file cannot be opened; read errors are already turned into "" inside
	 * readStreamText.
	 */
	public static String readFileString(String strFilePath)
	{
		String strResult = "";

		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(new File(strFilePath));
			strResult = IOUtil.readStreamText(inputStream);
		}
		catch (FileNotFoundException e)
		{
			KLog.e(e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					KLog.e(e);
				}
			}
		}
		return strResult;
	}

	/**
	 * Copies until read returns 0 or -1, then flushes; neither stream is closed, so the caller
	 * keeps ownership of both.
	 */
	public static boolean transferStream(InputStream inputStream, OutputStream outputStream)
	{
		try
		{
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = inputStream.read(buf)) > 0)
			{
				outputStream.write(buf, 0, bytesRead);
			}
			outputStream.flush();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean writeFileString(String strFilePath, String strData)
	{
		boolean bRet = false;
		FileOutputStream outputStream = null;
		try
		{
			outputStream = new FileOutputStream(new File(strFilePath));
			bRet = IOUtil.writeStreamText(outputStream, strData);
		}
		catch (FileNotFoundException e)
		{
			KLog.e(e);
		}
		finally
		{
			// This close matters when the FileOutputStream opened but writing failed, because
			// writeStreamText closes it only on success.
			close(outputStream);
		}
		return bRet;
	}

	public static boolean writeFileStream(String strFilePath, InputStream inStream)
	{
        boolean bRet = false;
		FileOutputStream outputStream = null;
        try
        {
        	outputStream = new FileOutputStream(new File(strFilePath));
            bRet = IOUtil.transferStream(inStream, outputStream);
        }
        catch (FileNotFoundException e)
        {
			KLog.e(e);
         }
		finally
		{
			close(outputStream);
		}
		return bRet;
	}

	/**
	 * The destination is created or truncated before copying starts; if it cannot be opened, the
	 * finally block still closes the source that is already open.
	 */
	public static boolean copyFile(String strSrcFilePath, String strDestFilePath)
	{
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		boolean bRet = false;

		try
		{
			inputStream = new FileInputStream(strSrcFilePath);
			outputStream = new FileOutputStream(strDestFilePath);
			bRet = transferStream(inputStream, outputStream);
		}
		catch (FileNotFoundException e)
		{
		}
		finally
		{
			close(inputStream);
			close(outputStream);
		}
		return bRet;
	}

	public static boolean deleteDir(String strDirPath)
	{
		File dirFile = new File(strDirPath);
		String[] subFileList = dirFile.list();
		// list returns null when the path is not a directory or cannot be read, so a plain file
		// passed here is not deleted.
		if (subFileList == null)
			return false;
		for (String subFilePath : subFileList)
		{
			File subFile = new File(strDirPath, subFilePath);
			if (subFile.isDirectory())
				deleteDir(subFile.getPath());
			else
				subFile.delete();
		}

		// The results of deleting the children are ignored; if any child survives, this final
		// delete fails and the method reports false.
		return dirFile.delete();
	}

	public static void close(InputStream inputStream)
	{
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				KLog.e(e);
			}
		}
	}

	public static void close(OutputStream outputStream)
	{
		if (outputStream != null)
		{
			try
			{
				outputStream.close();
			}
			catch (IOException e)
			{
				KLog.e(e);
			}
		}
	}
}
