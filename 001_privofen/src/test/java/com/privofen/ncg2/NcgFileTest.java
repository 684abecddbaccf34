/*
 * Tests protected content at the file level. It covers recognising a packed file and reading its
 * header from disk, over HTTP and through a master and media HLS playlist whose key is a packed
 * file. It also covers decrypting with read, seek and an InputStream, and refusing plain files and
 * missing or spent licences. The last tests cover SD-card bound content licensed by a seed and the
 * two packPallycon marking types. All content is the base class's 5000 random bytes behind a
 * 1024-byte header.
 */
package com.privofen.ncg2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NcgFileTest extends AgentTestBase {

	@Test
	public void headerOfAProtectedFile() throws Exception {
		File file = pack(CID);
		assertTrue(agent.isNcgContent(file.getPath()));
		Ncg2Agent.HeaderInformation header = agent.getHeaderInfo(file.getPath());
		assertEquals(CID, header.contentID);
		assertEquals(SID, header.siteID);
		assertEquals(URL, header.acquisitionURL);
		// A regular pack reports binding "none"; packSdCardBound below reports "sdcard".
		assertEquals("none", header.binding);

		File plainFile = new File(context.getFilesDir(), "plain.mp4");
		Files.write(plainFile.toPath(), plain);
		assertFalse(agent.isNcgContent(plainFile.getPath()));
	}

	@Test
	public void headerOverHttpAndFromAPlaylistKey() throws Exception {
		pack(CID);
		// key.ncg is a byte copy of the packed file, so the playlist key carries CID's header.
		Files.write(new File(context.getFilesDir(), "key.ncg").toPath(), Files.readAllBytes(new File(context.getFilesDir(), CID + ".ncg").toPath()));
		Files.write(new File(context.getFilesDir(), "media.m3u8").toPath(),
				"#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.ncg\"\n#EXTINF:10,\nseg0.ts\n".getBytes());
		Files.write(new File(context.getFilesDir(), "master.m3u8").toPath(), "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nmedia.m3u8\n".getBytes());
		FileServer server = new FileServer(context.getFilesDir());
		try {
			String url = server.url(CID + ".ncg");
			assertTrue(agent.isNcgContent(url));
			assertEquals(CID, agent.getHeaderInfo(url).contentID);
			Files.write(new File(context.getFilesDir(), "short.txt").toPath(), "plain".getBytes());
			assertFalse(agent.isNcgContent(server.url("short.txt")));
			// For plain HTTP content getHeaderInfo still returns an object, with a null contentID.
			assertEquals(null, agent.getHeaderInfo(server.url("short.txt")).contentID);
			String master = server.url("master.m3u8");
			// The master playlist leads to media.m3u8 and then to its key, and that is how CID is
			// found.
			assertTrue(agent.isNcgContent(master));
			assertEquals(CID, agent.getHeaderInfo(master).contentID);
			assertEquals(Ncg2Agent.LicenseValidation.NotExistLicense, agent.checkLicenseValid(master));
			agent.addLicense(CID, CEK);
			assertEquals(Ncg2Agent.LicenseValidation.ValidLicense, agent.checkLicenseValid(url));
			assertEquals(Ncg2Agent.LicenseValidation.ValidLicense, agent.checkLicenseValid(new File(context.getFilesDir(), "media.m3u8").getPath()));
			assertTrue(agent.isLicenseValid(master));
			assertTrue(agent.isNcgContent(url));
			server.stop();
			// The expectation holds with the server stopped, so this answer cannot come from a new
			// request.
			assertTrue(agent.isNcgContent(url));
		} finally {
			server.stop();
		}
	}

	@Test
	public void decryptsReadSeekAndStream() throws Exception {
		File file = pack(CID);
		agent.addLicense(CID, CEK);
		Ncg2Agent.NcgFile ncgFile = agent.createNcgFile();
		ncgFile.open(file.getPath());
		// 1024 header bytes sit before the content; read, seek and the pointer below all use
		// plain-content positions.
		assertEquals(1024, ncgFile.getHeaderSize());

		byte[] buffer = new byte[1000];
		assertEquals(1000, ncgFile.read(buffer, 1000));
		assertArrayEquals(Arrays.copyOfRange(plain, 0, 1000), buffer);

		ncgFile.seek(4001, Ncg2Agent.NcgFile.SeekMethod.Begin);
		// Seeking to 4001 of 5000 leaves 999 bytes, so the 1000-byte read returns 999 and leaves
		// the pointer at 5000.
		assertEquals(999, ncgFile.read(buffer, 1000));
		assertArrayEquals(Arrays.copyOfRange(plain, 4001, 5000), Arrays.copyOf(buffer, 999));
		assertEquals(5000, ncgFile.getCurrentFilePointer());
		// End with -100 gives 4900, then Current with +50 gives 4950.
		ncgFile.seek(-100, Ncg2Agent.NcgFile.SeekMethod.End);
		ncgFile.seek(50, Ncg2Agent.NcgFile.SeekMethod.Current);
		assertEquals(4950, ncgFile.getCurrentFilePointer());

		ncgFile.seek(17, Ncg2Agent.NcgFile.SeekMethod.Begin);
		// The stream reads from the file's current pointer: after seeking to 17 it yields plain
		// 17..49, and a later seek to 4000 also moves the stream.
		InputStream stream = ncgFile.getInputStream();
		byte[] streamed = new byte[33];
		assertEquals(33, stream.read(streamed));
		assertArrayEquals(Arrays.copyOfRange(plain, 17, 50), streamed);
		ncgFile.seek(4000, Ncg2Agent.NcgFile.SeekMethod.Begin);
		for (int i = 4000; i < plain.length; i++)
			assertEquals(plain[i] & 0xFF, stream.read());
		// At the end, both forms of read return -1.
		assertEquals(-1, stream.read());
		assertEquals(-1, stream.read(streamed));
		stream.close();
	}

	@Test
	public void plainFileAndMissingLicenceAreRefused() throws Exception {
		File plainFile = new File(context.getFilesDir(), "plain.mp4");
		Files.write(plainFile.toPath(), plain);
		try {
			agent.createNcgFile().open(plainFile.getPath());
			fail();
		} catch (Ncg2InvalidNcgFileException expected) {
		}
		try {
			agent.createNcgFile().open(pack(CID).getPath());
			fail();
		} catch (Ncg2InvalidLicenseException e) {
			// A missing licence and a spent play count (below) give different error codes on open.
			assertEquals(0xF0000416, e.getErrorCode());
		}
	}

	@Test
	public void playCountIsSpentByDecreasePlayCount() throws Exception {
		File file = pack(CID);
		// The play count is 2 and each decreasePlayCount spends one; at zero the check reports
		// ExceededPlayCount and open is refused.
		agent.addLicense(CID, CEK, "", "", 0, -1, 2, false);
		agent.decreasePlayCount(file.getPath());
		assertEquals(1, agent.getLicenseInfo(file.getPath()).playRemainCount);
		agent.decreasePlayCount(file.getPath());
		assertEquals(Ncg2Agent.LicenseValidation.ExceededPlayCount, agent.checkLicenseValid(file.getPath()));
		try {
			agent.createNcgFile().open(file.getPath());
			fail();
		} catch (Ncg2InvalidLicenseException e) {
			assertEquals(0xF0000613, e.getErrorCode());
		}
	}

	@Test
	public void sdCardBoundContentGetsItsLicenceFromTheSeed() throws Exception {
		File file = new File(context.getFilesDir(), "sd.ncg");
		// This content is bound to a seed, not a key; processAfterDownload with the matching seed
		// is what creates its licence.
		com.privofen.ncg.jni.NcgPackager.packSdCardBound(file, plain, "seed-1234", SID, URL);
		assertEquals("sdcard", agent.getHeaderInfo(file.getPath()).binding);
		try {
			// A different seed is refused with "is not matched" in the message, and no licence is
			// added.
			agent.processAfterDownload(file.getPath(), "other-seed");
			fail();
		} catch (Ncg2Exception e) {
			assertTrue(e.getMessage().contains("is not matched"));
		}
		assertFalse(agent.isLicenseValid(file.getPath()));
		agent.processAfterDownload(file.getPath(), "seed-1234");
		assertTrue(agent.isLicenseValid(file.getPath()));
	}

	@Test
	public void pallyconMarkingTypeAAndB() throws Exception {
		File a = new File(context.getFilesDir(), "a.ncg");
		File b = new File(context.getFilesDir(), "b.ncg");
		// Type A carries both an internal info string and an info string; the type B file gets an
		// empty internal info.
		com.privofen.ncg.jni.NcgPackager.packPallycon(a, plain, CID, SID, URL, CEK, "A", "internal-a", "info-a");
		com.privofen.ncg.jni.NcgPackager.packPallycon(b, plain, "CIDB", SID, URL, CEK, "B", "", "info-b");
		// isPallyconFile is false for a regular pack.
		assertFalse(agent.isPallyconFile(pack("PLAIN").getPath()));
		assertTrue(agent.isPallyconFile(a.getPath()));
		assertTrue(agent.checkMethodTypeA(a.getPath()));
		assertEquals("internal-a", agent.readPallyconInternalInfoTypeA());
		assertEquals("info-a", agent.readPallyconInfoTypeA());
		// Checking b also changes what the read methods return: b's type B info, and an empty type
		// A info.
		assertFalse(agent.checkMethodTypeA(b.getPath()));
		assertEquals("info-b", agent.readPallyconInfoTypeB());
		assertEquals("", agent.readPallyconInfoTypeA());
		FileServer server = new FileServer(context.getFilesDir());
		try {
			// The same check works over HTTP and again loads a's type A info.
			assertTrue(agent.checkMethodTypeA(server.url("a.ncg")));
			assertEquals("info-a", agent.readPallyconInfoTypeA());
		} finally {
			server.stop();
		}
	}
}
