/*
 * Routes leveled log calls to logcat, to a log file, or to both, and prefixes each message with
 * the caller's file, line and method. Every logging method passes its arguments to printLog.
 * printLog uses wrapperContent to find the caller on the stack and measureContent to turn the
 * arguments into text. init picks the outputs from a bit flag; for file output it starts a FileLog
 * writer and an optional Uploader. setLogDir and setFileBaseName only take effect if they are
 * called before init. All shared state lives in static fields with no synchronization.
 */
package com.garretix.corassist.Utils.klog;

import android.content.Context;
import android.os.Environment;

import com.garretix.sak.PathFileUtil;
import com.garretix.util.log.JsonLogPrinter;
import com.garretix.util.log.LogChunkPrinter;

public class KLog
{
    /**
     * A single object is wrapped into a one-element array, so even a null argument prints "null"
     * rather than NULL_TIPS. A lone String such as d("x") binds here too, so it becomes the
     * message, not the tag.
     */
    public static void d(Object object)
    {
        printLog(D, null, object);
    }

    public static void d(String tag, Object... objects)
    {
        printLog(D, tag, objects);
    }

    public static void d()
    {
        printLog(D, null, DEFAULT_MESSAGE);
    }

    public static void e(Object object)
    {
        printLog(E, null, object);
    }

    public static void e(String tag, Object... objects)
    {
        printLog(E, tag, objects);
    }

    public static void e()
    {
        printLog(E, null, DEFAULT_MESSAGE);
    }

    public static void w(Object object)
    {
        printLog(W, null, object);
    }

    public static void w(String tag, Object... objects)
    {
        printLog(W, tag, objects);
    }

    public static void w()
    {
        printLog(W, null, DEFAULT_MESSAGE);
    }

    public static void i(Object object)
    {
        printLog(I, null, object);
    }

    public static void i(String tag, Object... objects)
    {
        printLog(I, tag, objects);
    }

    public static void i()
    {
        printLog(I, null, DEFAULT_MESSAGE);
    }

    public static void v(Object object)
    {
        printLog(V, null, object);
    }

    public static void v(String tag, Object... objects)
    {
        printLog(V, tag, objects);
    }

    public static void v()
    {
        printLog(V, null, DEFAULT_MESSAGE);
    }

    public static void a(Object object)
    {
        printLog(A, null, object);
    }

    public static void a(String tag, Object... objects)
    {
        printLog(A, tag, objects);
    }

    public static void a()
    {
        printLog(A, null, DEFAULT_MESSAGE);
    }

    public static void json(String jsonFormat)
    {
        printLog(JSON, null, jsonFormat);
    }

    public static void json(String tag, String jsonFormat)
    {
        printLog(JSON, tag, jsonFormat);
    }

    /**
     * LOG_ENABLE is checked before String.format so nothing is formatted while logging is off; the
     * formatted text then travels as a single element and is printed as is.
     */
    public static void fa(String tag, String format, Object... args)
    {
        if (LOG_ENABLE)
            printLog(A, tag, String.format(format, args));
    }

    public static void fd(String tag, String format, Object... args)
    {
        if (LOG_ENABLE)
            printLog(D, tag, String.format(format, args));
    }

    public static void fe(String tag, String format, Object... args)
    {
        if (LOG_ENABLE)
            printLog(E, tag, String.format(format, args));
    }

    public static void fi(String tag, String format, Object... args)
    {
        if (LOG_ENABLE)
            printLog(I, tag, String.format(format, args));
    }

    public static void fv(String tag, String format, Object... args)
    {
        if (LOG_ENABLE)
            printLog(V, tag, String.format(format, args));
    }

    public static void fw(String tag, String format, Object... args)
    {
        if (LOG_ENABLE)
            printLog(W, tag, String.format(format, args));
    }

    public static final int JSON_INDENT = 4;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String NULL_TIPS = "Log with null object";
    public static final String DEFAULT_MESSAGE = "execute";
    public static final String PARAM = "Param";
    public static final String NULL = "null";

    private static String DefaultLogTag = "KLog";

    /**
     * The level code is passed unchanged to LogChunkPrinter.printChunked; JSON is not a level but
     * selects JsonLogPrinter, and JSON output never reaches the file.
     */
    public static final int V = 0x1;
    public static final int D = 0x2;
    public static final int I = 0x3;
    public static final int W = 0x4;
    public static final int E = 0x5;
    public static final int A = 0x6;
    
    public static final int JSON = 0x7;
    

    /**
     * These are bits: FLAG_LOGCAT | FLAG_FILE = 3 enables both outputs.
     */
    public static final int FLAG_LOGCAT= 0x1;			//flag for logcat
    public static final int FLAG_FILE = 0x2;			//flag for file    

    /**
     * Once init clears this, no code here sets it back, so a later init with a nonzero flag still
     * logs nothing.
     */
    private static boolean LOG_ENABLE = true;
    private static boolean IS_WRITE_LOGCAT = true;
    private static boolean IS_WRITE_FILE = false;
    
    private static Uploader m_uploader = null;
    /**
     * Stays null until setLogDir or init sets it; init only builds its default path while it is
     * still null.
     */
    private static String m_strLogDir = null;
    private static String FileBaseName = "";
    
    public static void setLogDir(String strLogDir)
    {
    	m_strLogDir = strLogDir;
    }
    
    public static void init(Context context, int flag, UploadProcessor uploadProcessor)
    {
    	// A flag of 0 leaves both false and turns logging off; a flag of 2 writes only to the
    	// file.
    	IS_WRITE_LOGCAT = ((flag & FLAG_LOGCAT) != 0);
    	IS_WRITE_FILE = ((flag & FLAG_FILE) != 0);
        if (!IS_WRITE_FILE && !IS_WRITE_LOGCAT)
        {
    		LOG_ENABLE = false;
    		return;
    	}
        if (IS_WRITE_FILE)
        {
        	if (m_strLogDir == null)
        	{
        		// The default is <external storage>/<package name>/log, with each directory level
        		// created before the next is appended.
        		m_strLogDir = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
                PathFileUtil.checkDirExist(m_strLogDir);
                m_strLogDir += "/log";
                PathFileUtil.checkDirExist(m_strLogDir);
        	}

        	FileLog.Init(m_strLogDir, FileBaseName);
            // The uploader exists only when file output is on and a processor is given; otherwise
            // Upload does nothing.
            if (uploadProcessor != null)
                {
                    m_uploader = new Uploader();
                    m_uploader.Init(m_strLogDir, uploadProcessor);
            }
        }
    }
    
    public static void Upload(Context context)
    {
    	if (m_uploader != null)
    		m_uploader.Upload(context);
    }

    public static void setDefaultLogTag(String tag)
    {
        DefaultLogTag = tag;
    }

    public static void setFileBaseName(String baseName)
    {
    	FileBaseName = baseName;
    }
    
    private static void printLog(int type, String tagStr, Object... objects)
    {
    	if (!LOG_ENABLE)
    		return;
        // A null tag falls back to DefaultLogTag; the varargs array is passed on intact.
        String[] contents = wrapperContent(tagStr == null ? DefaultLogTag : tagStr, objects);
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];
        
        switch (type)
        {
            case V:
            case D:
            case I:
            case W:
            case E:
            case A:
            	// Levels V to A go to logcat in chunks and, if file output is on, to the file with
            	// head and message kept separate.
            	if (IS_WRITE_LOGCAT)
            		LogChunkPrinter.printChunked(type, tag, headString + msg);
            	if (IS_WRITE_FILE)
            		FileLog.printFile(tag, headString, msg);
                break;
            case JSON:
            	if (IS_WRITE_LOGCAT)
            		JsonLogPrinter.printJson(tag, msg, headString);
                break;
                
            default:
            	break;
        }
    }

    private static String[] wrapperContent(String tagStr, Object... objects)
    {
        String tag = tagStr;
        // Index 5 is meant to be the frame of the code that called a public KLog method; beneath
        // it lie the frames of getStackTrace itself, wrapperContent, printLog and that one public
        // method. Adding another layer between callers and printLog would shift the reported
        // location.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        final int stackIndex = 5;
        String className = stacks[stackIndex].getFileName();
        String methodName = stacks[stackIndex].getMethodName();
        int lineNumber = stacks[stackIndex].getLineNumber();
        // For example, onCreate becomes OnCreate.
        methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);

        StringBuilder stringBuilder = new StringBuilder();
        
        // The head looks like "[ (MainActivity.java:42)#OnCreate ] ".
        stringBuilder.append("[ " )
        .append("(")
        .append(className)
        .append(":")
        .append(lineNumber)
        .append(")")
        .append("#")
        .append(methodName)
        .append(" ] ");

        String msg = measureContent(objects);
        // This is only reached when DefaultLogTag was set to null; the caller's file name then
        // becomes the tag.
        if (tag == null)
        	tag = className;
        return new String[]{tag, msg, stringBuilder.toString()};
    }

    /**
     * A null array yields NULL_TIPS. More than one element yields a leading newline and Param[i]
     * lines. Otherwise only the first element is used; no elements give an empty string.
     */
    private static String measureContent(Object... objects)
    {
        String msg = NULL_TIPS;
        if (objects == null)
        {
            msg = NULL_TIPS;
        }
        else if (objects.length > 1)
        {
            // For example, ("a", null) gives "\nParam[0] = a\nParam[1] = null\n".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n");
            int index = 0;
            for (Object object : objects)
            {
                if (object == null)
                {
                    stringBuilder.append(PARAM).append("[").append(index).append("]").append(" = ").append(NULL).append("\n");
                }
                else
                {
                    stringBuilder.append(PARAM).append("[").append(index).append("]").append(" = ").append(object.toString()).append("\n");
                }
                index++;
            }
            msg = stringBuilder.toString();
        }
        else
        {
            // A single null element prints as "null", unlike a null array, which gives NULL_TIPS.
            Object object = objects.length == 0 ? "" : objects[0];
            msg = object == null ? NULL : object.toString();
        }
        return msg;
    }
}
