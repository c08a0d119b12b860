/*
 * Stand-in for the SSH server of an evbeLor device (see README): SFTP on the device tree (its
 * root is the tree's root) for the user root, who logs in with the key pair the device makes at
 * start. The private key, encrypted with the IP-Control string (setting ipControl) in OpenSSH
 * form, is what the BMX service hands out on cmd 123. Its host key is the tree's
 * /etc/ssh_host_key (shipped in stubs/device), the same at every start, as a device keeps its own.
 * Part of DeviceStandIn.
 */
package de.pelravan.stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SshService implements Closeable {

	private SshServer server;
	private byte[] privateKey;

	/**
	 * Erzeugt das Schlüsselpaar für root und öffnet den SSH-Port des Geräts.
	 */
	public SshService(DeviceStandIn device) throws IOException {
		final KeyPair keyPair;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keyPair = generator.generateKeyPair();
			OpenSSHKeyEncryptionContext encryption = new OpenSSHKeyEncryptionContext();
			encryption.setPassword(device.get("ipControl", "IPC-1234"));
			encryption.setCipherType("256");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(keyPair, "root", encryption, out);
			privateKey = out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		server = SshServer.setUpDefaultServer();
		server.setPort(device.getInt("sshPort", 2222));
		// der Host-Schlüssel liegt wie auf dem Gerät in seinem Baum und bleibt über Neustarts gleich
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(device.file("etc/ssh_host_key").toPath()));
		server.setPublickeyAuthenticator(new PublickeyAuthenticator() {
			public boolean authenticate(String username, PublicKey key, ServerSession session) {
				return "root".equals(username) && KeyUtils.compareKeys(keyPair.getPublic(), key);
			}
		});
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(device.file("").toPath()));
		server.start();
	}

	/**
	 * @return der private Schlüssel von root, verschlüsselt mit dem IP-Control String
	 */
	byte[] privateKey() {
		return privateKey;
	}

	@Override
	public void close() throws IOException {
		server.stop(true);
	}
}
