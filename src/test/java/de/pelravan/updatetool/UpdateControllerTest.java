/*
 * Checks UpdateController's checksum result codes on temporary files: 3 without an .md5 file, 1
 * when its hash matches, 2 when it differs, 4 for a missing firmware and 5 for a directory that
 * can't be read, then the header reading.
 */
package de.pelravan.updatetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
	}

	@Test
	public void checksumCodesAndHeader() throws Exception {
		UpdateController controller = new Ep2UpdateController();
		String fw = folder.newFile("fw.bin").getPath();
		write(new File(fw), "type=\"epv3\" version=\"3.1.0\"\n\001\002image");
		assertEquals(3, controller.compareMD5Checksum(fw));
		write(new File(fw + ".md5"), "0fe47cd3055a4f4da1ee9ac290fc1944  fw.bin\n");
		assertEquals(1, controller.compareMD5Checksum(fw));
		write(new File(fw + ".md5"), "0fe47cd3055a4f4da1ee9ac290fc1945  fw.bin\n");
		assertEquals(2, controller.compareMD5Checksum(fw));
		assertEquals(4, controller.compareMD5Checksum(fw + ".missing"));
		// a folder can't be read: no checksum
		String dir = folder.newFolder("dir.bin").getPath();
		write(new File(dir + ".md5"), "0fe47cd3055a4f4da1ee9ac290fc1944  dir.bin\n");
		assertEquals(5, controller.compareMD5Checksum(dir));

		// getTypeAndVersion yields the file's first line without its newline, and null when the
		// file doesn't exist.
		assertEquals("type=\"epv3\" version=\"3.1.0\"", controller.getTypeAndVersion(fw));
		assertNull(controller.getTypeAndVersion(fw + ".missing"));
	}
}
