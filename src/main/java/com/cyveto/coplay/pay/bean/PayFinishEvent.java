/*
 * Empty marker event posted on EventBus after a successful payment.
 */
package com.cyveto.coplay.pay.bean;

public class PayFinishEvent {
}
