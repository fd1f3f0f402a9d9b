/*
 * Tests Intro's download and unpacking of the language pack against a local HTTP server that
 * answers every path with the bytes in pack. Each test starts with gmc.root deleted, so Intro
 * finds no zip, and then waits for the work to end by polling the main looper through Start.until.
 * The cases cover a normal download, no network followed by refresh, an entry whose path leaves
 * the folder, a zip already on disk but not unpacked, and a connection dropped halfway followed by
 * refresh.
 */
package com.cyvinex.recharge_zain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import frags.Rec_Camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackTest {

	/**
	 * The toast Intro shows after a successful unpack; tests that expect failure assert it was
	 * never shown.
	 */
	static final String EXTRACTED = "Zip extracted successfully";
	HttpServer server;
	/** What the server answers. */
	byte[] pack;
	/** When set, the connection drops halfway through the pack. */
	boolean drop;
	/**
	 * Lets tests remove or restore the active network through its shadow.
	 */
	ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Before
	public void noPackYet() throws Exception {
		// Deleting gmc.root removes any zip and extracted pack left by an earlier test, so Intro
		// has to download again.
		FileUtils.deleteDirectory(new File(gmc.root));
		new File(gmc.SD).mkdirs();
		// Port 0 lets the system choose a free port, which intro() reads back to build the pack's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 makes HttpServer send a chunked body, and throwing before close cuts
			// it off after half the bytes, so the client's read fails partway.
			exchange.sendResponseHeaders(200, drop ? 0 : pack.length);
			exchange.getResponseBody().write(pack, 0, drop ? pack.length / 2 : pack.length);
			if (drop) {
				exchange.getResponseBody().flush();
				throw new IOException("dropped");
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** A zip of one file entry, followed by the directory entries dirs. */
	static byte[] zip(String entry, String text, String... dirs) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
			for (String dir : dirs)
				zip.putNextEntry(new ZipEntry(dir));
		}
		return bytes.toByteArray();
	}

	Intro intro() {
		ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class);
		// The link is set before setup because Intro starts fetching the pack while it is being
		// created.
		intro.get().language_pack_link = "http://127.0.0.1:" + server.getAddress().getPort() + "/tesseract-ocr.zip";
		return intro.setup().get();
	}

	static void unzipped(Intro intro) throws InterruptedException {
		// Waits until the progress dialog exists and has closed, whether the unpack succeeded or
		// not.
		Start.until(() -> intro.myProgress != null && !intro.myProgress.isShowing());
	}

	@Test
	public void firstStartDownloadsAndUnpacksThePack() throws Exception {
		pack = zip("tesseract-ocr/tessdata/eng.traineddata", "tessdata");
		Intro intro = intro();
		unzipped(intro);
		// The downloaded zip is kept next to the extracted files, and all dialogs shown during the
		// work are closed at the end.
		assertTrue(new File(gmc.root + "tesseract-ocr.zip").exists());
		assertEquals("tessdata", FileUtils.readFileToString(
				new File(gmc.extracted + "tessdata/eng.traineddata"), StandardCharsets.UTF_8));
		assertFalse(ShadowDialog.getShownDialogs().isEmpty());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		assertEquals(EXTRACTED, ShadowToast.getTextOfLatestToast());
		assertTrue(JobsTest.shown(intro) instanceof Rec_Camera);
	}

	@Test
	public void withoutNetworkRefreshTriesAgain() throws Exception {
		pack = zip("tesseract-ocr/tessdata/eng.traineddata", "tessdata");
		// Without a network Intro only shows the refresh button and hides the menu; restoring the
		// network and clicking refresh downloads and unpacks the pack.
		shadowOf(network).setActiveNetworkInfo(null);
		Intro intro = intro();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network is needed"));
		assertEquals(View.VISIBLE, intro.btn_refresh.getVisibility());
		assertEquals(View.GONE, intro.rlv_menu.getVisibility());

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		intro.btn_refresh.performClick();
		unzipped(intro);
		assertEquals(EXTRACTED, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, intro.btn_refresh.getVisibility());
		assertEquals(View.VISIBLE, intro.rlv_menu.getVisibility());
	}

	@Test
	public void entryThatEscapesTheFolderIsRefused() throws Exception {
		// An entry named "../x" would land at gmc.root/x; the test expects it not to be written
		// and no success toast.
		pack = zip("../x", "outside");
		unzipped(intro());
		assertFalse(new File(gmc.root, "x").exists());
		assertFalse(ShadowToast.showedToast(EXTRACTED));
	}

	@Test
	public void zipLeftUnextractedIsExtracted() throws Exception {
		// Its directory entry comes after the file that the entry's directory holds.
		FileUtils.writeByteArrayToFile(new File(gmc.root + "tesseract-ocr.zip"),
				zip("tesseract-ocr/tessdata/eng.traineddata", "tessdata", "tesseract-ocr/tessdata/"));
		// A zip found on disk is unpacked without a download, even when a folder entry comes after
		// its file.
		unzipped(intro());
		assertEquals("tessdata", FileUtils.readFileToString(
				new File(gmc.extracted + "tessdata/eng.traineddata"), StandardCharsets.UTF_8));
		assertEquals(EXTRACTED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadEndsWithoutSuccessAndRefreshTriesAgain() throws Exception {
		pack = zip("tesseract-ocr/tessdata/eng.traineddata", "tessdata");
		// After a dropped download no partial zip is left at gmc.root, and only refresh is
		// offered.
		drop = true;
		Intro intro = intro();
		Start.until(() -> intro.btn_refresh.isShown());
		assertFalse(new File(gmc.root + "tesseract-ocr.zip").exists());
		assertFalse(ShadowToast.showedToast(EXTRACTED));
		assertEquals(View.GONE, intro.rlv_menu.getVisibility());

		// Refresh makes the folders that onCreate could not, as before storage access is granted.
		FileUtils.deleteDirectory(new File(gmc.root));
		drop = false;
		intro.btn_refresh.performClick();
		unzipped(intro);
		assertEquals(EXTRACTED, ShadowToast.getTextOfLatestToast());
	}
}
