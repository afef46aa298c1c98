/*
 * Sends ad-wall credit broadcasts through the Robolectric application and checks the toasts that
 * the receiver registered for ACTION_INTEGRAL shows. Only a type 5 credit that carries an amount
 * is acknowledged.
 */
package com.torrerix.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamead.QihooIntegralInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QIntegralReceiverTest {

	private static void broadcast(Intent intent) {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to the receiver before the toast is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent credit(int type, int credit) {
		return new Intent(QihooIntegralInfo.ACTION_INTEGRAL)
				.putExtra(QihooIntegralInfo.EXTRA_TYPE, type)
				.putExtra(QihooIntegralInfo.EXTRA_CREDIT, credit);
	}

	@Test
	public void anActivatedAppIsThanked() {
		broadcast(credit(5, 50));
		assertEquals("亲，您成功激活了一个应用，赠送: 50", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherCreditsAndEmptyBroadcastsShowNothing() {
		broadcast(credit(3, 50));
		// This intent has no credit extra, so parse returns null and no toast follows.
		broadcast(new Intent(QihooIntegralInfo.ACTION_INTEGRAL).putExtra(QihooIntegralInfo.EXTRA_TYPE, 5));
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
