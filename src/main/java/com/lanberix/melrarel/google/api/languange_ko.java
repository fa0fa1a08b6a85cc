/*
 * Constant English texts for payment progress, failure, success and resend messages, plus a dialog
 * title.
 */
package com.lanberix.melrarel.google.api;

public class languange_ko {
	public static final String L_ChargeLoading = "Loading payment, please hold on...";
	public static final String L_ChargeBuLoading = "Resending order, please hold on...";
	public static final String L_chargeFauilure = "Payment failed, please check it.";
	public static final String L_chargeSuccess = "Payment completed";
	public static final String L_ChargeBu_tishi = "Payment failed, click OK to resend order!";
	public static final String L_ChargeBuMax_mess = "Poor connection, payment failed.";
	public static final String L_chargeBuSuccess = "Payment re-sent!";
	public static final String L_Title_tishi = "Hint";
}
