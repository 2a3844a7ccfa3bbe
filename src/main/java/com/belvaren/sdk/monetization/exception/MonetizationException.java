package com.belvaren.sdk.monetization.exception;

public class MonetizationException extends Exception{
	public MonetizationException(String message) {
		super(message);
	}
}
