/*
 * Plain stand-in for the ad wall SDK's credit record: the SDK broadcasts ACTION_INTEGRAL with
 * the credit's type and amount as extras; parse reads them back.
 */
package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;

public class QihooIntegralInfo {
	public static final String ACTION_INTEGRAL = "com.qihoo.gamead.action.INTEGRAL";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CREDIT = "credit";

	private final int type;
	private final int credit;

	private QihooIntegralInfo(int type, int credit) {
		this.type = type;
		this.credit = credit;
	}

	/** Returns null unless the intent carries a credit. */
	public static QihooIntegralInfo parse(Context ctx, Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_CREDIT)) {
			return null;
		}
		return new QihooIntegralInfo(intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_CREDIT, 0));
	}

	public void displayInfo() {
		System.out.println("integral type:" + type + " credit:" + credit);
	}

	public int getType() {
		return type;
	}

	public int getCredit() {
		return credit;
	}
}
