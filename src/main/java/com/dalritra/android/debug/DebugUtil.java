/*
 * Static logging helpers. Messages go to Logcat under one fixed tag, and error paths can also
 * queue text in NativeLog for its file writer. sendError broadcasts a report that
 * ErrorSendReceiver mails and uploads, and toast shows a short popup.
 */
package com.dalritra.android.debug;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class DebugUtil {
    
    public static final boolean debug=true;

    private static final String TAG = "UltraME";    

    public static final String D="D";

    public static final String E="E";

    public static void debug(String msg){
        Log.d(TAG, msg);
    }

    /**
     * Unlike e(String), this always forwards to NativeLog regardless of nativeLogAble; the first
     * such call creates NativeLog and starts its writer thread.
     */
    public static void error(String error){
        Log.e(TAG, error);
        NativeLog.getInstence().log(TAG, E, error);
    }

    public static void sendError(String s,Context mContext){
        Intent intent = new Intent(ErrorSendReceiver.ERROR);
        intent.putExtra("error", s);
        mContext.sendBroadcast(intent);
    }

    /**
     * Stack frames are appended straight after the message with no separator, and a null message
     * is appended as the text "null".
     */
    public static void sendError(Exception ex,Context mContext){
        StackTraceElement[] stack = ex.getStackTrace();
        String message = ex.getMessage();
        StringBuffer sb = new StringBuffer();
        sb.append(message);
        for(int i=0;i<stack.length;i++){
            sb.append(stack[i]);
        }
        sendError(sb.toString(), mContext);
    }

    public static void toast(Context context,String content){
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * The file copy is only queued when nativeLogAble is true, which it is not by default.
     */
    public static void e(Exception ex){
        Log.e(TAG, ex.getMessage(),ex);
        if(nativeLogAble){
            NativeLog.getInstence().log(TAG, E, ex);
        }
    }
    
    public static void e(String msg){
        Log.e(TAG, msg);
        if(nativeLogAble){
            NativeLog.getInstence().log(TAG, E, msg);
        }
    }
    
    public static boolean nativeLogAble = false;

    /**
     * A null message skips all logging, even the stack. A blank message is left out, but each
     * frame still gets its own line.
     */
    public static void error(Exception e){
		StackTraceElement[] stack = e.getStackTrace();
		String message = e.getMessage();
		if(null != message) {
			StringBuffer sb = new StringBuffer();
			if(message.trim().length()!=0){
				sb.append(message).append("\n");
			}
			for(int i=0;i<stack.length;i++){
				sb.append(stack[i]).append("\n");
			}
			Log.e(TAG, sb.toString());
			NativeLog.getInstence().log(TAG, E, sb.toString());
		}
	}

}
