/*
 * Writes queued log text to files on its own thread. Callers enqueue with WriteMsg, which appends
 * under the queue's monitor and wakes the thread. run opens a first file, then pops and writes
 * messages one at a time, and starts a new file once about 2 MiB of characters have gone into the
 * current one. Init must be called once, because it starts the thread. If the first file cannot be
 * opened, m_bError makes every later WriteMsg call drop its text.
 */
package com.garretix.corassist.Utils.klog;

import android.text.TextUtils;

import com.garretix.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

class LogFileWriter extends Thread
{
	/**
	 * 2 * 1024 * 1024 = 2,097,152; it is compared with a count of chars, not encoded bytes.
	 */
	private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;
	private String m_strFileNameBase;
	private String m_strDirectory;
	int m_nWrittenDataSize = 0;
	private volatile boolean m_bError = false;
	private int m_nCacheCount = 0;
	
	private LinkedList<String> m_listMsg = new LinkedList<String>();
	private boolean m_bEnd = false;
	
    private File m_file = null;
    private FileOutputStream m_outputStream = null;
    private OutputStreamWriter m_outputStreamWriter = null;
    private FileChannel m_fileChannel = null;

	private void CloseFile()
    {
    	try
    	{
    		if (m_fileChannel != null)
    		{
    			m_fileChannel.close();
    			m_fileChannel = null;
    		}
    		
	    	if (m_outputStreamWriter != null)
	    	{
	    		m_outputStreamWriter.flush();
	    		m_outputStreamWriter.close();
	    	}
	    	if (m_outputStream != null)
	    	{
	    		m_outputStream.flush();
	    		m_outputStream.close();
	    	}
    	}
    	catch (IOException e)
    	{
    		KLog.e(e);
    	}
    }
    
    private boolean CreateFile()
    {
    	boolean bRet = false;
    	
    	CloseFile();
    	
    	try
    	{
    		m_file = new File(m_strDirectory, NewFileName());
	    	m_outputStream = new FileOutputStream(m_file);
	    	//lock file
	    	m_fileChannel = m_outputStream.getChannel();
	    	// Takes an exclusive lock on the whole file, held until the channel is closed.
	    	m_fileChannel.lock();
	    	
	    	m_outputStreamWriter = new OutputStreamWriter(m_outputStream, "UTF-8");
	    	m_nWrittenDataSize = 0;
	    	bRet = true;
    	}
    	catch(Exception e)
    	{
    		CloseFile();
    	}
    	return bRet;
    }

    private String NewFileName()
    {
        StringBuilder fileName = new StringBuilder();

        if (!TextUtils.isEmpty(m_strFileNameBase))
        {
        	fileName.append(m_strFileNameBase).append("-");        	
        }
        fileName.append(DateUtils.getCurrentTime());
        fileName.append(".log");
        return fileName.toString();
    }
    
    private String PopMsg()
    {
    	synchronized (m_listMsg)
    	{
	    	try
			{
				// only block when nothing is queued, so queued messages are not left behind
				if (m_listMsg.isEmpty())
					m_listMsg.wait();
			}
			catch (InterruptedException e)
			{
				return null;
			}
			// Returns null on interrupt, or when woken with an empty queue; run treats null as its
			// only chance to stop.
			return m_listMsg.pollFirst();
    	}
    }
    
    private void WriteMsg2File(String strMsg)
    {
    	try
    	{
    		// The size is counted before rotation and CreateFile resets it to 0, so the message
    		// that triggers a new file is not counted in that file.
    		m_nWrittenDataSize += strMsg.length();
    		if (m_nWrittenDataSize >= MAX_FILE_SIZE)
			{
				CreateFile();
			}
    		
    		m_outputStreamWriter.write(strMsg);
    		
    		//flush after every 7 writes
    		m_nCacheCount++;
    		// Flushes on every seventh write; up to six writes can sit in the writer's buffer
    		// until then or until CloseFile runs.
    		if (m_nCacheCount > 6)
    		{
    			m_outputStreamWriter.flush();
    			m_outputStream.flush();
    			m_nCacheCount = 0;
    		}
    	}
    	catch (IOException e)
    	{
    		KLog.e(e);
    	}
    }
    
	public void Close()
	{
		// Takes effect only once PopMsg returns null, since run checks m_bEnd only then.
		m_bEnd = true;
	}
	
	public LogFileWriter()
	{
	}
	
	public void Init(String strDirectory, String strFileNameBase)
	{
		m_strDirectory = strDirectory;
		m_strFileNameBase = strFileNameBase;
		
		File file = new File(m_strDirectory);
		if (!file.exists())
		{
			file.mkdirs(); // 创建目录
		}

		start();
	}
	
	public void WriteMsg(String strMsg)
	{
		if (m_bError)
			return;

		synchronized (m_listMsg)
		{
			m_listMsg.addLast(strMsg);
			m_listMsg.notify();
		}
	}
	
	@Override
	public void run()
	{
		super.run();
		
		if (!CreateFile())
		{
			m_bError = true;
			return;
		}
		while (true)
		{
			String strMsg = PopMsg();
			if (strMsg == null)
			{
				if (m_bEnd)
					break;
			}
			else
			{
				WriteMsg2File(strMsg);
			}
		}
		
		CloseFile();
	}
}
