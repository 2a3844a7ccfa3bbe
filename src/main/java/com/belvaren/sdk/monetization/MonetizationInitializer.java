/*
 * Minimal entry point. It fails with PromotionIdException unless a promotion ID can be resolved,
 * and it discards the ID. It replaces the static PayPalHandler, which has no listener. It then
 * starts the tariff-update and transaction-log threads regardless of
 * MonetizationCore.updatesDisabled.
 */
package com.belvaren.sdk.monetization;

import android.content.Context;

import com.belvaren.sdk.monetization.exception.PromotionIdException;
import com.belvaren.sdk.monetization.paypal.PayPalHandler;

/**
 * Monetization entry point facade
 */
public final class MonetizationInitializer {
	static PayPalHandler paymentService;



	public MonetizationInitializer (Context context) throws PromotionIdException {
		super();

		// get promotionId
		MonetizationSettings settings = new MonetizationSettings(context);
		settings.getPromotionId();

		MonetizationInitializer.paymentService = new PayPalHandler (context, null);

		new InitializerTariffUpdateThread(this, context).start();
		new InitializerTransactionLogThread(this, context).start();
	} 
}
