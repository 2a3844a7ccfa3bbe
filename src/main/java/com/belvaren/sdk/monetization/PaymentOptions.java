/*
 * Holder for one tariff result returned by MonetizationCore.queryTariff: price as text, currency
 * code, description and tariff id. Values are set and read through accessors, and the
 * package-private fields can also be written directly within this package.
 */
package com.belvaren.sdk.monetization;

/**
 * Payment options of a tariff: price, currency code, description and tariff id.
 */
public final class PaymentOptions {

	String price;
	String currencyCode;

	String description;
	Integer tariffId;

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final void setTariffId(Integer tariffId) {
		this.tariffId = tariffId;
	}

	public final void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public final Integer getTariffId() {
		return tariffId;
	}

	public final void setPrice(String price) {
		this.price = price;
	}

	public final String getPrice() {
		return price;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}

}
