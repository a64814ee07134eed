/*
 * Checks that starting STGame fills in Global from its onCreate and from the engine activity. Also
 * checks that the engine handler turns dialog messages into an alert dialog and an edit-box
 * dialog. Messages are only queued by sendMessage; each is followed by idling the main looper so
 * that the dialog exists before it is inspected.
 */
package com.alsalin.superwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alsalin.common.Global;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class STGameTest {
	@Test
	public void startsAndWiresGlobal() {
		// Sends log output to stdout so the printed start line and any logs appear in the test
		// output.
		ShadowLog.stream = System.out;
		STGame game = Robolectric.buildActivity(STGame.class).setup().get();
		System.out.println("started " + game.getClass().getName() + " in package " + game.getPackageName());

		assertEquals("com.fenvarel.warofnorth.en", game.getPackageName());
		assertSame(game, Global.superwar);
		assertNotNull(Global.context);
		// Global.context and Global.activity must be one and the same object.
		assertSame(Global.context, Global.activity);
		assertEquals(VideoActivity.class.getName(), Global.intent.getComponent().getClassName());
	}

	@Test
	public void showsEngineDialogs() {
		STGame game = Robolectric.buildActivity(STGame.class).setup().get();
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new Cocos2dxHandler.DialogMessage("Title", "Message");
		game.getHandler().sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(alert).getTitle());
		assertEquals("Message", shadowOf(alert).getMessage());
		// The button text is supplied by the handler, since the message carries only the title and
		// message.
		assertEquals("Ok", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		// The last argument is the maximum length: with 4, only the first four characters of the
		// content stay in the field.
		msg.obj = new Cocos2dxHandler.EditBoxMessage("Name", "Lancelot", 0, 0, 0, 4);
		game.getHandler().sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog editBox = ShadowDialog.getLatestDialog();
		assertEquals("Name", shadowOf(editBox).getTitle());
		// The EditText is the dialog's content view, so it is the only child of
		// android.R.id.content.
		EditText edit = (EditText) ((ViewGroup) editBox.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Lanc", edit.getText().toString());
	}
}
