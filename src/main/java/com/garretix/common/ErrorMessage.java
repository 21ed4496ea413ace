/*
 * Turns a status code from RequestStatusCode into a localized string and shows it as a toast on
 * the given activity. Codes without a case keep the generic unknown-error text.
 * DEVICE_TOKEN_NOT_FOUND_ERROR also starts the login screen through the LOGIN action and finishes
 * the calling activity before the toast.
 */
package com.garretix.common;

import android.app.Activity;
import android.content.Intent;

import com.garretix.R;
import com.garretix.tools.CommonTool;

public class ErrorMessage {
	/**
	 * A null activity makes the call a no-op with no toast. For example, 20007 matches
	 * WRONG_PASS_ERROR and shows that string, while 10001 (PARAMETER_ERROR) has no case and shows
	 * UNKNOWN_ERROR.
	 */
	public static void doError(Activity context,int protocolCode) {
		if (context != null) {
			// Set before the switch so that the default branch and every unmatched code fall back
			// to it.
			String msg = context.getResources().getString(R.string.UNKNOWN_ERROR);
		    switch (protocolCode) {
		    case RequestStatusCode.NETWORK_INVALID_ERROR:
		    	msg = context.getResources().getString(R.string.NETWORK_INVALID_ERROR);
		    	break;
		    case RequestStatusCode.SYSTEM_ERROR:
		    	msg = context.getResources().getString(R.string.SYSTEM_ERROR);
		    	break;
		    case RequestStatusCode.TIMEOUT_ERROR:
		        msg = context.getResources().getString(R.string.TIMEOUT_ERROR);
		    	break;    	
		    case RequestStatusCode.VERIFY_TOO_OFFEN_ERROR:
		    	msg = context.getResources().getString(R.string.VERIFY_TOO_OFFEN_ERROR);
		    	break;
		    case RequestStatusCode.VERIFY_INVALID_ERROR:
		    	msg = context.getResources().getString(R.string.VERIFY_INVALID_ERROR);
		    	break;
		    case RequestStatusCode.NAME_IS_EXIST_ERROR:
		    	msg = context.getResources().getString(R.string.NAME_IS_EXIST_ERROR);
		    	break;
		    case RequestStatusCode.NAME_INVALID_ERROR:
		    	msg = context.getResources().getString(R.string.NAME_INVALID_ERROR);
		    	break;
		    case RequestStatusCode.ACCOUNT_NOT_EXIST_ERROR:
		    	msg = context.getResources().getString(R.string.ACCOUNT_NOT_EXIST_ERROR);
		        break; 
		    case RequestStatusCode.WRONG_PASS_ERROR:
		    	msg = context.getResources().getString(R.string.WRONG_PASS_ERROR);
		        break; 
		    case RequestStatusCode.WRONG_OLD_PASS_ERROR:
		    	msg = context.getResources().getString(R.string.WRONG_OLD_PASS_ERROR);
		        break; 
		    case RequestStatusCode.HAS_NO_PERMISSION_DELETE_ERROR:
		    	msg = context.getResources().getString(R.string.HAS_NO_PERMISSION_DELETE_ERROR);
		        break;  
		    case RequestStatusCode.HAS_NO_PERMISSION_COMMENT_ERROR:
		    	msg = context.getResources().getString(R.string.HAS_NO_PERMISSION_COMMENT_ERROR);
		        break; 
		    case RequestStatusCode.RELATION_NOT_EXIST_ERROR:
		    	msg = context.getResources().getString(R.string.RELATION_NOT_EXIST_ERROR);
		        break;  
		    case RequestStatusCode.REFUSE_STRANGER_ERROR:
		    	msg = context.getResources().getString(R.string.REFUSE_STRANGER_ERROR);
		        break;  
		    case RequestStatusCode.USER_NOT_EXIST_ERROR:
		    	msg = context.getResources().getString(R.string.USER_NOT_EXIST_ERROR);
		        break;  
		    case RequestStatusCode.STATUS_NOT_EXIST_ERROR:
		    	msg = context.getResources().getString(R.string.STATUS_NOT_EXIST_ERROR);
		        break;  
		    case RequestStatusCode.USER_PHONE_EXIST_ERROR:
		    	msg = context.getResources().getString(R.string.USER_PHONE_EXIST_ERROR);
		        break;  
		    // This case has no string of its own and reuses the system-error text.
		    case RequestStatusCode.CAN_NOT_GET_ACCESS_TOKEN_ERROR:
		    	msg = context.getResources().getString(R.string.SYSTEM_ERROR);
		        break;  
		    case RequestStatusCode.DEVICE_TOKEN_NOT_FOUND_ERROR:
		    	// The login screen is started before finish so the user lands there rather than on
		    	// the previous activity. finish only schedules the end of the activity, so the
		    	// toast below still gets a usable context.
		    	Intent i = new Intent(ActivityActions.LOGIN);
				context.startActivity(i);
		    	msg = context.getResources().getString(R.string.SYSTEM_ERROR);
		    	context.finish();
		        break;  
		    case RequestStatusCode.HAS_NO_REPORT_USER_ERROR:
		    	msg = context.getResources().getString(R.string.HAS_NO_REPORT_USER_ERROR);
		        break;  
		    default:break;
		    }
		    CommonTool.showToast(context, msg);
		}
	}
}
