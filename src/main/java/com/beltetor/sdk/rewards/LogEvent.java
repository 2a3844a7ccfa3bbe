/*
 * Reports install events for stored transactions that have not yet been logged. run opens the
 * transaction store and the app data adapter, sends one GET request per unlogged transaction of
 * the current package, and marks a transaction logged only when the reply is exactly "200". Both
 * stores are closed in the finally block whatever happens, and run itself always returns null.
 */
package com.beltetor.sdk.rewards;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.transaction.AppConfig;
import com.beltetor.sdk.transaction.ClientParams;
import com.beltetor.sdk.transaction.HttpClient;
import com.beltetor.sdk.transaction.Logger;
import com.beltetor.sdk.rewards.storage.TransactionRecord;
import com.beltetor.sdk.rewards.storage.TransactionDatabase;

import java.net.URLEncoder;

/**
 * 
 * Class to record and report install events from the SDK to the event server.
 *
 */
public class LogEvent  extends com.beltetor.sdk.transaction.Transaction{
	private Logger logger = null;

	private SdkContext gjContext = null;
	
	public  LogEvent(final SdkContext context) {
		this.logger = new Logger(this);
		if (context == null) {
			throw new IllegalArgumentException("'gjContext' can not be null");
		}
		this.gjContext = context;
		logger.debug("logEvent constructor:");
	}
	
	@Override
	public StringBuffer run() {
		logger.debug("run");
		TransactionDatabase trdb = new TransactionDatabase(this.gjContext.getContext());
		DBAdapterAppData dbadapter = new DBAdapterAppData(this.gjContext.getContext());
		try {
			logger.debug("load transaction from:"+this.gjContext.getContext().getPackageName());
			// This statement and the loop below only write each stored transaction's name and
			// logged flag to the debug log.
			logger.debug("all transaction size:"+trdb.getTransactions().size());
			for (TransactionRecord transaction : trdb.getTransactions()) {
				logger.debug("transaction name:"+transaction.getPackageNameOrProductId());
				logger.debug("sync :"+transaction.getLogged());
			}
			for (TransactionRecord transaction : trdb.getUnloggedTransactions(this.gjContext.getContext().getPackageName()))
			{
				logger.debug("in loop");
				// Assemble the download parameters for the event request
				String reportDownload = ClientParams.buildDownloadArgs(dbadapter, transaction.getPackageNameOrProductId());
				logger.debug("download args:"+reportDownload);
				// Transactions whose download arguments are null or at most one character long are
				// skipped without being marked.
				if (reportDownload == null || reportDownload.length() <= 1) {
					continue;
				}
				
				String eventParams = String.format("&eventType=INSTALL&eventTimestamp=%1$d&uniqueUserId=%2$s&",
						System.currentTimeMillis(),
						URLEncoder.encode(AppConfig.getUniqueUserId(gjContext.getContext()), "UTF-8"));
				String convEventParams = String.format("packageName=%1$s&status=INSTALL",
						URLEncoder.encode(transaction.getPackageNameOrProductId(), "UTF-8")
				);
				String eventUrl = ClientParams.getEventUrl();
				String sourceTag = "GJ20111101-" + gjContext.getInstallId();
				// The URL joins, in order, the event endpoint, the shared query string, the event
				// parameters ending in '&', the download arguments, the package name and status,
				// and the sandbox flag.
				String requestURL = eventUrl + "?" + ClientParams.buildQueryString(gjContext) + eventParams + reportDownload + convEventParams + "&sandboxMode=" + AppConfig.getSandboxMode(gjContext.getContext());
	            logger.debug("url:"+requestURL);
				StringBuffer result = HttpClient.send(requestURL, ClientParams.getUserAgent(gjContext.getContext()), sourceTag);
	            logger.debug("response:"+result);
	            // Any reply other than the exact text "200", including null, leaves the
	            // transaction unmarked and only logs the URL.
	            if (result != null && result.toString().equals("200"))
	            {
	            	logger.debug("response:"+result);
	            	trdb.markLogged(transaction);
	            }
	            else
	            {
	            	String errorString = String.format("GET failed for event logging [%1$s]", requestURL);
	                logger.debug(errorString);
	            }
			}
		} catch (Throwable exception) {
			// A throwable from any step ends the whole loop; transactions already marked stay
			// marked.
			this.logger.errorThrowable(exception);
		}  finally {
		    dbadapter.close();
		    trdb.close();
		}
		
		return null;
	}
	
	/**
	 * Both overrides only delegate to the parent.
	 */
	@Override
	public void processResponse(StringBuffer response)
	{
		super.processResponse(response);
	}
	
	@Override
	public void onResponseComplete()
	{
		super.onResponseComplete();
		
		return;
		
	}	
}
