package com.belvaren.sdk.monetization.exception;

public final class PromotionIdException extends MonetizationException {
	public PromotionIdException(String message) {
		super(message);
	}
}
