/*
 * Declares a result type that holds no fields or methods.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

public class HometownRewardStatusBean {
}
