/*
 * Drives Server and Spooler through ServerGUI and SpoolerGUI, which receive the same spooler, by
 * typing into their fields and clicking their buttons. It then polls the log areas named mouchard
 * for the messages that Server and Spooler log. Each test gets a fresh spooler, fresh windows and
 * a port that was free a moment before. Each test that starts the server clicks Stop before it
 * ends.
 */
package jus.aor.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the windows joined as ServerGUI.main joins them, on a free port. */
class ServerTest {
	Spooler spooler;
	SpoolerGUI spoolerGUI;
	ServerGUI serverGUI;
	int port;

	@BeforeEach
	void start() throws IOException {
		// The spooler thread is started here, so jobs queued by the server print without any
		// further call.
		spooler = new Spooler();
		spoolerGUI = new SpoolerGUI(spooler);
		serverGUI = new ServerGUI(new Server(spooler));
		spooler.start();
		// Port 0 lets the system choose a free port; closing the socket at once lets the server
		// bind that number later.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		enter(serverGUI.portWidget, "" + port);
	}

	static void enter(JTextField field, String text) {
		field.setText(text);
		// Fires the field's action listeners as pressing Enter would, so the window takes the new
		// value.
		field.postActionEvent();
	}

	Socket connect(int size) throws IOException {
		Socket socket = new Socket("localhost", port);
		// The socket is left open: the server's read ends only when the caller closes it, and only
		// then is the job logged and queued.
		socket.getOutputStream().write(new byte[size]);
		return socket;
	}

	/** Waits until the area holds the text, and returns where it stands. */
	static int waitFor(JTextArea area, String text) throws InterruptedException {
		// Polls for about ten seconds, 500 times 20 ms, because the messages come from other
		// threads and reach the area through invokeLater.
		for (int i = 0; i < 500 && !area.getText().contains(text); i++) {
			Thread.sleep(20);
		}
		assertTrue(area.getText().contains(text), () -> "missing: " + text + " in\n" + area.getText());
		return area.getText().indexOf(text);
	}

	@Test
	void printsFilesInOrderWithTheFormulaTimes() throws Exception {
		serverGUI.Start.doClick();
		waitFor(serverGUI.mouchard, "port " + port);
		connect(1024).close();
		waitFor(serverGUI.mouchard, "fichier de 1024 octets");
		connect(3000).close();
		waitFor(serverGUI.mouchard, "fichier de 3000 octets");
		// the default formula, sent when the window is made: max(100, 10*log2(size))
		int first = waitFor(spoolerGUI.mouchard, "Début d'impression : 1024 octets, 100 ms");
		int second = waitFor(spoolerGUI.mouchard, "Début d'impression : 3000 octets, 115 ms");
		assertTrue(first < second);
		waitFor(spoolerGUI.mouchard, "Fin d'impression : 3000 octets");

		enter(serverGUI.FormuleTimeSize, "size/10");
		connect(5000).close();
		// With the new formula, 5000 / 10 gives 500 ms.
		waitFor(spoolerGUI.mouchard, "Début d'impression : 5000 octets, 500 ms");

		spoolerGUI.Clear.doClick();
		assertEquals("", spoolerGUI.mouchard.getText());
		serverGUI.Stop.doClick();
		waitFor(serverGUI.mouchard, "Serveur arrêté");
		// Stop closed the master socket, so the connection is refused.
		assertThrows(IOException.class, () -> new Socket("localhost", port));
	}

	@Test
	void poolServesTwoClientsAtOnce() throws Exception {
		enter(serverGUI.PoolSizeWidget, "2");
		serverGUI.Start.doClick();
		// Socket a stays open, so one slave of the pool of two is blocked reading it, and b needs
		// the second slave.
		try (Socket a = connect(111); Socket b = connect(222)) {
			// b is served while a is still sending
			b.close();
			waitFor(serverGUI.mouchard, "fichier de 222 octets");
			assertTrue(!serverGUI.mouchard.getText().contains("fichier de 111 octets"));
		}
		waitFor(serverGUI.mouchard, "fichier de 111 octets");
		serverGUI.Stop.doClick();
	}

	@Test
	void portInUseIsLoggedAndTheServerGoesOn() throws Exception {
		// Holding the port makes the ServerSocket constructor in start fail, so start logs and
		// returns with master left null.
		try (ServerSocket taken = new ServerSocket(port)) {
			serverGUI.Start.doClick();
			waitFor(serverGUI.mouchard, "Impossible d'ouvrir le port " + port);
			serverGUI.Stop.doClick();
		}
		assertTrue(serverGUI.Start.isEnabled());
		serverGUI.Start.doClick();
		connect(10).close();
		waitFor(serverGUI.mouchard, "fichier de 10 octets");
		serverGUI.Stop.doClick();
	}

	@Test
	void failingFormulaIsLoggedAndTheNextJobPrints() throws Exception {
		enter(serverGUI.FormuleTimeSize, "100/size");
		serverGUI.Start.doClick();
		// With 100/size, a 0-byte file divides by zero; the next job gives 100 / 5 = 20 ms.
		connect(0).close();
		waitFor(spoolerGUI.mouchard, "Formule en échec pour un fichier de 0 octets");
		connect(5).close();
		waitFor(spoolerGUI.mouchard, "Début d'impression : 5 octets, 20 ms");
		serverGUI.Stop.doClick();
	}
}
