/* Stand-in for the Google Play Billing client: it answers from a local catalogue instead of the Play Store. */
package com.android.billingclient.api;

/** A product of the catalogue; tests add them with BillingClient.addProduct. */
public class SkuDetails {
    private final String m_sku;
    private final String m_type;
    private final String m_title;
    private final String m_price;
    private final String m_currencyCode;
    private final long m_priceAmountMicros;

    SkuDetails(String sku, String type, String title, String price, String currencyCode, long priceAmountMicros) {
        m_sku = sku;
        m_type = type;
        m_title = title;
        m_price = price;
        m_currencyCode = currencyCode;
        m_priceAmountMicros = priceAmountMicros;
    }

    public String getSku() { return m_sku; }

    public String getType() { return m_type; }

    public String getTitle() { return m_title; }

    public String getPrice() { return m_price; }

    public String getPriceCurrencyCode() { return m_currencyCode; }

    public long getPriceAmountMicros() { return m_priceAmountMicros; }
}
