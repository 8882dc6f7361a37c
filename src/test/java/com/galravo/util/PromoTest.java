/*
 * Tests the rules that choose, show and count promoted apps in the two interstitial dialogs, plus
 * Helper's image cache and control resizing. Promo data goes into the PrApps_JellyPop preferences
 * as image and link fields joined by @__@. A click count is stored under the link, used as both
 * file and key. show() opens one dialog of each kind and reads the link each chose by reflection,
 * so repeated calls sample the random choice. Images come from the stub PNGs by file: URI.
 */
package com.galravo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.galravo.jellypop.GameHelper;

import com.galravo.jellypop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The promo rules under the exit and in-game interstitials. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	static final String COOKIE = "id=com.galravo.cookiestar";
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	static String img(String name) {
		// A file: URI, so images load from the stub folder without a server.
		return new File("stubs/promo/" + name + ".png").toURI().toString();
	}

	void data(String d) {
		a.getSharedPreferences("PrApps_JellyPop", 0).edit().putString(InternalPrDialog.PR_DATA_INTERSTITIAL, d).commit();
	}

	void click(String link, int n) {
		a.getSharedPreferences(link, 0).edit().putInt(link, n).commit();
	}

	/** Shows one dialog of each kind; returns the links they chose (null: not shown). */
	String[] show() throws Exception {
		Object[] dialogs = { new InterstitialPrDialog(a), new InterstitialInsideDialog(a) };
		String[] links = new String[2];
		for (int i = 0; i < 2; i++) {
			Object d = dialogs[i];
			// The method returns whether the dialog was shown; prLink is private, hence the
			// reflection.
			boolean shown = (Boolean) d.getClass().getMethod("ShowDialogInterstitialExit").invoke(d);
			Field f = d.getClass().getDeclaredField("prLink");
			f.setAccessible(true);
			links[i] = shown ? (String) f.get(d) : null;
		}
		return links;
	}

	String tapPromo() {
		ShadowDialog.getLatestDialog().findViewById(R.id.imgPrGame).performClick();
		// Returns the data URI of the store intent the tap started.
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	@Test
	public void prLinkAvailableUnlessClickedOrOwnPackage() {
		assertTrue(Helper.isPrLinkAvailable(a, "id=com.galravo.fresh"));
		// A stored count of 0 still counts as not clicked, 1 blocks the link, and the game's own
		// package is not offered.
		click("id=com.galravo.zero", 0);
		assertTrue(Helper.isPrLinkAvailable(a, "id=com.galravo.zero"));
		click("id=com.galravo.clicked", 1);
		assertFalse(Helper.isPrLinkAvailable(a, "id=com.galravo.clicked"));
		assertFalse(Helper.isPrLinkAvailable(a, "id=com.galravo.jellypop"));
	}

	@Test
	public void availablePromosWeightedFirstTwoThreeTimesTheRest() throws Exception {
		// Four entries, one the game itself, so only a, b and c can be chosen.
		data(img("candyline") + "@__@id=a@__@" + img("jellypop") + "@__@id=com.galravo.jellypop@__@" + img("petrescue")
				+ "@__@id=b@__@" + img("blockpuzzle") + "@__@id=c");
		// With weights 3:3:1, a and b expect about 64 of 150 and c about 21; equal weights would
		// give 50 each, so the bounds of 42 and 37.5 tell the two apart.
		int n = 150;
		List<Map<String, Integer>> counts = Arrays.asList(new HashMap<String, Integer>(), new HashMap<String, Integer>());
		for (int i = 0; i < n; i++) {
			String[] links = show();
			for (int k = 0; k < 2; k++)
				counts.get(k).merge(links[k], 1, Integer::sum);
		}
		for (Map<String, Integer> count : counts) {
			assertEquals(count.toString(), 3, count.size());
			assertTrue(count.toString(), count.get("id=a") > 0.28 * n && count.get("id=b") > 0.28 * n);
			assertTrue(count.toString(), count.get("id=c") < 0.25 * n); // 3:3:1, not 1:1:1
		}
	}

	@Test
	public void noDataOddDataNoAvailableLinkOrMissingImageFallBackToCookieStar() throws Exception {
		// Empty data, an odd field count, only the own package, and an image that does not exist:
		// each falls back to the cookie star.
		for (String d : new String[] { "", img("candyline") + "@__@id=a@__@" + img("petrescue"),
				img("jellypop") + "@__@id=com.galravo.jellypop", "file:/missing.png@__@id=a" }) {
			data(d);
			assertArrayEquals(d, new String[] { COOKIE, COOKIE }, show());
			ImageView promo = ShadowDialog.getLatestDialog().findViewById(R.id.imgPrGame);
			assertNull(promo.getDrawable());
			// The fallback shows its bundled drawable as the background, with no loaded image.
			assertEquals(R.drawable.pr_cookie_star, shadowOf(promo.getBackground()).getCreatedFromResId());
		}
		// Tapping opens the fallback's store page and marks it clicked.
		assertEquals("market://details?" + COOKIE, tapPromo());
		assertArrayEquals(new String[2], show()); // the fallback clicked, no logo: not shown
	}

	@Test
	public void promoTapsCountedWhileOnlineAndClickedLinkNotOfferedAgain() throws Exception {
		data(img("candyline") + "@__@id=a");
		assertEquals("id=a", show()[1]);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline, the tap still opens the store but is not counted, so the link stays available.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("market://details?id=a", tapPromo());
		assertTrue(Helper.isPrLinkAvailable(a, "id=a"));
		shadowOf(cm).setActiveNetworkInfo(online);
		tapPromo();
		tapPromo();
		// Back online, two taps count 2; the clicked link is then skipped and the fallback comes
		// back.
		assertEquals(2, a.getSharedPreferences("id=a", 0).getInt("id=a", -1));
		assertArrayEquals(new String[] { COOKIE, COOKIE }, show());
	}

	@Test
	public void resizeControlsKeepMatchParentAndWrapContent() {
		View v = new View(a);
		// The negative MATCH_PARENT and WRAP_CONTENT constants must survive scaling unchanged.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Helper.resizeControls(Arrays.asList(v), a);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, v.getLayoutParams().height);
		// 1280 by 1920 is twice the design size, so real sizes would double while these two flags
		// stay.
		Gdx.graphics = new MockGraphics() { // twice the design size
			public int getWidth() {
				return 1280;
			}

			public int getHeight() {
				return 1920;
			}
		};
		GameHelper.resizeControls(Arrays.asList(v), a);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, v.getLayoutParams().height);
	}

	static int openFiles() {
		// Counts this process's open file descriptors through the Linux proc filesystem.
		return new File("/proc/self/fd").list().length;
	}

	@Test
	public void imageCacheClosesItsFilesAndKeepsNoTruncatedDownload() throws Exception {
		File cache = a.getCacheDir();
		byte[] png = Files.readAllBytes(new File("stubs/promo/candyline.png").toPath());
		// Backlog 1 on loopback; the thread below answers every request with a broken download.
		try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					for (;;)
						try (Socket s = dropping.accept()) {
							BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
							// Reads request headers up to the blank line that ends them.
							while (!request.readLine().isEmpty())
								continue;
							OutputStream out = s.getOutputStream();
							// The chunk header promises the whole PNG but only half is sent before
							// the socket closes, so the client sees a truncated body.
							out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(png.length) + "\r\n").getBytes());
							out.write(png, 0, png.length / 2); // the connection drops halfway
						}
				} catch (IOException e) {
				}
			}).start();
			String url = "http://127.0.0.1:" + dropping.getLocalPort() + "/icon.png";
			assertNotNull(Helper.getBitmapFromUrl(cache, img("candyline")));
			// A truncated download yields null.
			assertNull(Helper.getBitmapFromUrl(cache, url));
			int open = openFiles();
			// Twenty more rounds of a cached hit and a failed download may leave at most four more
			// descriptors open than before.
			for (int i = 0; i < 20; i++) {
				assertNotNull(Helper.getBitmapFromUrl(cache, img("candyline"))); // from the cache
				assertNull(Helper.getBitmapFromUrl(cache, url));
			}
			// No cache file is left under the URL's hash code with the minus sign removed.
			assertFalse(new File(cache, String.valueOf(url.hashCode()).replace("-", "")).exists());
			assertTrue(openFiles() < open + 5);
		}
	}
}
