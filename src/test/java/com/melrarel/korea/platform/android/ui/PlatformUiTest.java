/*
 * Checks the SDK's dialogs and web pages as the game sees them. It covers the URL each
 * DefaultWebViewDialog loads, the notice after login, and the floating view that hides on pause
 * and opens the user center. It also covers the exit banner with its fallback, and checks that
 * initNotice fetches its data once. URLs are read from the WebView shadow's last loaded URL, so no
 * page is rendered.
 */
package com.melrarel.korea.platform.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dravalix.PlatformInterface;
import com.dravalix.PluginTestCase;
import com.lanberix.joycell.sdk.util.HWUtils;
import com.lanberix.joycell.sdk.util.RUtils;
import com.melrarel.korea.platform.android.MelrarelSDK;
import com.melrarel.korea.platform.android.NoticeCallBack;
import com.melrarel.korea.platform.android.mode.ExitMode;
import com.melrarel.korea.platform.android.mode.NoticeMode;
import com.melrarel.korea.platform.android.net.MelrarelClient;

import org.junit.Test;

public class PlatformUiTest extends PluginTestCase {
	/**
	 * Every page URL asserted below begins with this base.
	 */
	private static final String SDK = "https://channel-sdk.game-sdk.example";

	private static WebView web(Dialog dialog) {
		assertTrue(dialog instanceof DefaultWebViewDialog && dialog.isShowing());
		// The WebView is taken as the content frame's first child; any other layout gives the
		// wrong view or a ClassCastException.
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String url(Dialog dialog) {
		return shadowOf(web(dialog)).getLastLoadedUrl();
	}

	private static View view(Dialog dialog, String id) {
		return dialog.findViewById(RUtils.id(dialog.getContext(), id));
	}

	@Test
	public void loginShowsTheNotice() {
		start();
		loginWithGoogle();
		device.settle();
		assertTrue(dialog() instanceof NoticeWebViewDialog);
		assertTrue(dialog().isShowing());
	}

	@Test
	public void floatViewFollowsTheGameAndOpensTheUserCenterWhoseChangeUserLogsOut() {
		start();
		loginWithGoogle();
		// Assumes the floating view is the first child of the game's content frame.
		View floatView = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		device.controller.pause();
		device.settle();
		assertEquals(View.GONE, floatView.getVisibility());
		device.controller.resume();
		device.settle();
		assertEquals(View.VISIBLE, floatView.getVisibility());

		floatView.performClick();
		Dialog center = dialog();
		assertTrue(url(center).startsWith(SDK + "/member?"));
		WebView page = web(center);
		page.getWebViewClient().shouldOverrideUrlLoading(page, "funcell://change_user");
		device.settle();
		assertEquals(1, received("PlatformToGameLogoutNormal").size());
		assertFalse(center.isShowing());
	}

	@Test
	public void clientPagesOpenOnTheirUrls() {
		start();
		PlatformInterface.doLogin();
		device.settle();
		view(dialog(), "policy_terms").performClick();
		assertEquals(SDK + "/terms/index/page/terms_18217705_ko_kr", url(dialog()));

		MelrarelClient.getInstance().findPwd(game);
		// The sign is recomputed with the same HWUtils MD5 helper instead of being a fixed digest.
		assertEquals(SDK + "/member/forgetpassword?cp_id=1001&sign="
				+ HWUtils.stringTo32LowerCaseMD5("cp_id=1001#a3f9c2e17b"), url(dialog()));

		// The role's server s1 is set before the feedback call so it appears in the URL; only the
		// prefix is checked because more parameters follow.
		PlatformInterface.setRoleInfo("7", "Hero", "s1");
		MelrarelClient.getInstance().problemFeedback(game);
		assertTrue(url(dialog()).startsWith(SDK + "/service/index?game=1001&platform=funcell&server=s1&"));
	}

	@Test
	public void exitDialogShowsTheServerBannerAndCloses() {
		start();
		PlatformInterface.exitGame();
		device.settle();
		Dialog exit = dialog();
		assertTrue(exit instanceof ExitDialog);
		assertEquals(View.GONE, view(exit, "bannerSpinner").getVisibility());
		assertEquals(0xFF2E7D32, banner(exit).getPixel(5, 5));
		view(exit, "buttonClose").performClick();
		assertFalse(exit.isShowing());
	}

	private static Bitmap banner(Dialog exit) {
		return ((BitmapDrawable) ((ImageView) view(exit, "bannerView")).getDrawable()).getBitmap();
	}

	@Test
	public void bannerFallsBackToTheConfiguredDrawableWhenItCannotBeFetched() {
		start();
		// Stopping the server before exitGame makes the banner fetch fail, so the drawable named
		// in resources is shown with its spinner hidden.
		device.server.stop();
		PlatformInterface.exitGame();
		device.settle();
		Dialog exit = dialog();
		assertEquals(View.GONE, view(exit, "bannerSpinner").getVisibility());
		assertTrue(banner(exit).sameAs(BitmapFactory.decodeResource(game.getResources(),
				RUtils.drawable(game, "dialog_exit_promotion_banner"))));

		// With exitDialogBanner at 0 and the server still stopped, a new dialog keeps its spinner
		// visible.
		MelrarelSDK.Option.exitDialogBanner = 0;
		exit = new ExitDialog(game);
		exit.show();
		device.settle();
		assertEquals(View.VISIBLE, view(exit, "bannerSpinner").getVisibility());
	}

	@Test
	public void eachNoticeTypeIsStoredOnce() throws Exception {
		start();
		set(MelrarelClient.class, "mInstance", null);
		// A one-element array lets the lambdas count calls, since they can only capture
		// effectively final locals.
		final int[] runs = {0};
		MelrarelSDK.getInstance().initNotice(game, (NoticeCallBack) () -> runs[0]++);
		assertTrue(device.until(() -> runs[0] == 1));
		NoticeMode notice = NoticeMode.getInstance().getNotice();
		ExitMode exit = ExitMode.getInstance().getExitMode();
		// A second initNotice neither runs its callback nor replaces the stored NoticeMode and
		// ExitMode.
		MelrarelSDK.getInstance().initNotice(game, (NoticeCallBack) () -> runs[0]++);
		device.settle();
		assertEquals(1, runs[0]);
		assertSame(notice, NoticeMode.getInstance().getNotice());
		assertSame(exit, ExitMode.getInstance().getExitMode());
	}
}
