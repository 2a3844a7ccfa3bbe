/*
 * Sends a single install event for a package named by the caller, without reading any transaction
 * store. The constructor rejects a null context or an empty package name; run builds one query
 * string from the context and device identifiers and sends it to the event URL. The reply is only
 * logged, and run returns null in every case.
 */
package com.beltetor.sdk.rewards;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.transaction.AppConfig;
import com.beltetor.sdk.transaction.ClientParams;
import com.beltetor.sdk.transaction.HttpClient;
import com.beltetor.sdk.transaction.Logger;
import com.beltetor.sdk.transaction.StringUtil;
import com.beltetor.sdk.transaction.Transaction;

import java.net.URLEncoder;

public class LogNonSDKEvent extends Transaction{
	private String packageName = null;
	private Logger logger      = null;
	private SdkContext gjContext = null;
	public LogNonSDKEvent(final SdkContext context, final String packageName) {
		this.logger = new Logger(this);
		
		if (context == null) {
			throw new IllegalArgumentException("'gjContext' can not be null");
		}
		
		if (StringUtil.isEmpty(packageName)) {
			throw new IllegalArgumentException("'packageName' can not be null or empty");
		}
		
		this.gjContext = context;
		this.packageName = packageName;
		
		this.logger.debug("LogNonSDKEvent constructor");
	}
	
	@Override
	public StringBuffer run() {
		StringBuffer result = null;
		try {
			final String androidId = AppConfig.getAndroidId(gjContext.getContext());
			final String gjClientInstallationId = AppConfig.getUniqueUserId(gjContext.getContext());
			
			// The unique user id is sent twice, as uniqueUserId and as gjClientInstallationID, and
			// a null Android id becomes an empty androidID value instead of reaching URLEncoder.
			String convEventParams = String.format("eventType=INSTALL&eventTimestamp=%1$d&uniqueUserId=%2$s&packageName=%3$s&status=INSTALL&gjsrc=%4$s&androidID=%5$s&gjClientInstallationID=%6$s",
					System.currentTimeMillis(),
					URLEncoder.encode(gjClientInstallationId, "UTF-8"),
					URLEncoder.encode(packageName, "UTF-8"),
					URLEncoder.encode(this.gjContext.getSource(), "UTF-8"),
					URLEncoder.encode(((androidId == null) ? "" : androidId), "UTF-8"),
					URLEncoder.encode(gjClientInstallationId, "UTF-8")
			);

			String eventUrl = ClientParams.getEventUrl();
			String sourceTag = "GJ20111101-" + this.gjContext.getInstallId();
			String requestURL = eventUrl + "?" + convEventParams;
			this.logger.debug(String.format("Logging to ELS with: '%1$s'", requestURL));
			result = HttpClient.send(requestURL, ClientParams.getUserAgent(gjContext.getContext()), sourceTag);
            logger.debug("response:"+result);
		} catch (Throwable exception) {
			// Any failure, such as a null source or user id reaching URLEncoder, is logged here
			// and no request is sent.
			this.logger.errorThrowable(exception);
		}
		
		return null;
	}
	
}
