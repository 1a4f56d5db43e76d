/*
 * Turns files, byte arrays and strings into lowercase hex digests with the JDK MessageDigest,
 * using MD5 everywhere except getSha1, which uses SHA-1. Every digest method passes its raw bytes
 * through toHexString, so all results share one format, and failures come back as an empty string
 * rather than an exception.
 */
package com.garretix.sak;

import com.garretix.corassist.Utils.klog.KLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil
{
	public static String getFileMd5(String strFile)
	{
		String value = "";
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(strFile);
			// Reads 1 KB at a time; read returns -1 at end of file, which ends the loop, and a
			// count of 0 is skipped.
			byte[] buffer = new byte[1024 * 1];
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (numRead != -1)
			{
				numRead = in.read(buffer);
				if (numRead > 0)
				{
					md5.update(buffer, 0, numRead);
				}
			}
			byte[] array = md5.digest();
			value = toHexString(array);
		}
		catch (Exception e)
		{
			// A missing file, a read error or an unavailable algorithm all yield an empty string.
			value = "";
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					KLog.e(e);
				}
			}
		}
		return value;
	}

    public static String getMd5(byte[] val)
    {
        String md5 = "";
        if (val == null)
        {
            return md5;
        }

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val);
            byte byteData[] = md.digest();
            md5 = toHexString(byteData);

        }
        catch (NoSuchAlgorithmException ex)
        {

        }

        return md5;
    }

	public static String getMd5(String strVal)
	{
		String s = "";
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			return s;
		}

		// getBytes uses the platform default charset, and a null strVal throws
		// NullPointerException here.
		md5.update(strVal.getBytes());
		byte[] m = md5.digest();
		s = toHexString(m);

		return s;
	}

	public static String toHexString(byte[] b)
	{
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++)
		{
			// Masking with 0xFF makes the byte unsigned: -1 becomes 255 and prints "ff", while 10
			// prints "a" and is padded to "0a", so each byte always gives two chars.
			String strTemp = Integer.toString(b[i] & 0xFF, 16);
			if (strTemp.length() == 1)
				strTemp = "0" + strTemp;
			sb.append(strTemp);
		}

		return sb.toString().toLowerCase();
	}

	public static String getSha1(byte[] val)
	{
		String s = "";
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			return s;
		}

		md5.update(val);
		byte[] m = md5.digest();
		s = toHexString(m);

		return s;
	}


}
