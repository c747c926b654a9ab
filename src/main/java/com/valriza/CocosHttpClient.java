package com.valriza;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Maps command types to endpoint paths on one async client; results reach the caller only through
 * its response handler.
 */
public class CocosHttpClient {
	/**
	 * Sent as the uptype parameter, which tells apart the five commands that share /upload.
	 */
	private static final int m_UPLOAD_TYPE_LOG = 0;
	private static final int m_UPLOAD_TYPE_UID = 1;
	private static final int m_UPLOAD_TYPE_ACTIVE_USER = 2;
	private static final int m_UPLOAD_TYPE_FIRST_ACTIVE = 3;
	private static final int m_UPLOAD_TYPE_ERROR = 4;
	
	private final ConfigXmlParser parser;
	
	private AsyncHttpClient client;
	
	public CocosHttpClient(Context context, int maxConnections, int timeout) {
		if (client == null)
			client = new AsyncHttpClient();
		client.setMaxConnections(maxConnections);
		client.setTimeout(timeout);
		parser = new ConfigXmlParser(context, ConfigXmlParser.FILENAME);
	}
	
	public void post(int commandType, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {
        	// Parameters are logged only when test_mode reads "true"; a missing value parses as
        	// false.
        	if (Boolean.parseBoolean(parser.getTestMode()))
        		LogTag.verbose("post[%d]: { %s }", commandType, params);
        } catch (Exception e) {/*** Ignored */}
		// An unknown command type sends no request, and the handler is never called.
		switch (commandType) {
		case NetConstants.COMMAND_GET_SDK:
			client.post(getAbsoluteUrl("/config"), params, responseHandler);
			break;
		case NetConstants.COMMAND_GET_PAY_ID:
			client.post(getAbsoluteUrl("/order"), params, responseHandler);
			break;
		case NetConstants.COMMAND_GET_PAY_RESULT:
			client.post(getAbsoluteUrl("/status"), params, responseHandler);
			break;
		case NetConstants.COMMAND_GET_SDK_SWITCH_TIME:
			client.post(getAbsoluteUrl("/switchtime"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_SDK_SWITCH_RESULT:
			client.post(getAbsoluteUrl("/switchresult"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_LOG:
			// The caller's params object is modified in place and keeps the uptype entry.
			params.put("uptype", String.valueOf(m_UPLOAD_TYPE_LOG));
			client.post(getAbsoluteUrl("/upload"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_UID:
			params.put("uptype", String.valueOf(m_UPLOAD_TYPE_UID));
			client.post(getAbsoluteUrl("/upload"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_ACTIVEUSER:
			params.put("uptype", String.valueOf(m_UPLOAD_TYPE_ACTIVE_USER));
			client.post(getAbsoluteUrl("/upload"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_SERVICE_UPDATE_RESULT:
			client.post(getAbsoluteUrl("/updateresult"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_FIRST_ACTIVE:
			params.put("uptype", String.valueOf(m_UPLOAD_TYPE_FIRST_ACTIVE));
			client.post(getAbsoluteUrl("/upload"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_ERROR_LOG:
			params.put("uptype", String.valueOf(m_UPLOAD_TYPE_ERROR));
			client.post(getAbsoluteUrl("/upload"), params, responseHandler);
			break;
		case NetConstants.COMMAND_GET_CUSTOM_THEME:
			client.post(getAbsoluteUrl("/customtheme"), params, responseHandler);
			break;
		case NetConstants.COMMAND_SYNC_SDK_INFO:
			client.post(getAbsoluteUrl("/syncSdkInfo"), params, responseHandler);
			break;
		case NetConstants.COMMAND_POST_PAY_TYPE:
			client.post(getAbsoluteUrl("/postPayType"), params, responseHandler);
			break;
		case NetConstants.COMMAND_UPLOAD_CRASH_INFO:
			client.post(getAbsoluteUrl("/uploadCrashInfo"), params, responseHandler);
			break;
		}
	}

	private String getAbsoluteUrl(String relativeUrl) {
		try {
			if (Boolean.parseBoolean(parser.getTestMode()) && !TextUtils.isEmpty(parser.getTestServer())) {
				LogTag.verbose("absolute url: " + parser.getTestServer() + relativeUrl);
				return parser.getTestServer() + relativeUrl;
			}
		} catch (Exception e) {/*** Ignored */}
		try {
			if (Boolean.parseBoolean(parser.getTestMode())) {
				LogTag.verbose("absolute url: https://payment.example/api/sdk" + relativeUrl);
			}
		} catch (Exception e) {/*** Ignored */}
		return "https://payment.example/api/sdk" + relativeUrl;
	}
}
