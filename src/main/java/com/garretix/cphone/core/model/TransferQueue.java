/*
 * List of SessionInfo entries with lookups by session id or by package path and a size total.
 * Every lookup scans in list order and acts on the first match.
 */
package com.garretix.cphone.core.model;

import com.garretix.cphone.api.PackNameUtils;
import com.garretix.cphone.api.collection.ArrayBackedList;

public class TransferQueue extends ArrayBackedList<SessionInfo> {

	/**
	 * Finds the first entry whose sessionId equals serial, removes it at the index counted in j
	 * and returns it, or returns null when nothing matches. The break right after the removal
	 * stops the loop before it advances over the changed list.
	 */
	public SessionInfo removeByName(String serial)
	{
		SessionInfo removed = null;
		if (items != null)
		{
			int j = 0;
			for (SessionInfo one : items)
			{
				if (one.sessionId.equals(serial))
				{
					removed = items.remove(j);
					break;
				}
				
				j += 1;
			}
		}
		
		return removed;
	}
	
	/**
	 * Adds an entry with the given package name, label and priority value, and status 100.
	 */
	public void addEntry(String path, String label, int size)
	{
		SessionInfo entry = new SessionInfo();
		entry.packageName = path;
	    entry.appName = label;
		entry.priorityValue = size;
		entry.status = 100;
		add(entry);
	}
	
	/**
	 * Compares names after stripSuffix on both sides, so two paths that differ only in what
	 * stripSuffix removes match the same entry. Returns null for an empty queue or no match.
	 */
	public SessionInfo findByPath(String name)
	{
		SessionInfo found = null;
		if (!isEmpty())
		{
			String base = PackNameUtils.stripSuffix(name);
			for (SessionInfo one : items)
			{
				if (PackNameUtils.stripSuffix(one.packageName).equals(base))
				{
					found = one;
					break;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Returns the first entry whose sessionId equals sessionId, or null when there is none.
	 */
	public SessionInfo findSession(String sessionId)
	{
		if (!isEmpty())
		{
			for (SessionInfo one : items)
			{
				if (one.sessionId.equals(sessionId))
				{
					return one;
				}
			}
		}
		return null;
	}

	/**
	 * Sums priorityValue over the entries that are finished or in ready status. For example, a
	 * finished entry of 10, a ready one of 5 and any other one of 7 give 15.
	 */
	public int totalSize()
	{
		int total = 0;
		if (!isEmpty())
		{
			for (SessionInfo one : this)
			{
				if (one.isFinished() || one.isReadyStatus())
				{
					total += one.priorityValue;
				}
			}
		}
		
		return total;
	}
}
