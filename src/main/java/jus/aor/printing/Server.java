package jus.aor.printing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import jus.util.Formule;

/**
 * The print server. Its master socket accepts the connections on a thread of its own and hands
 * each to a slave. A slave reads the file that the client sends until the client closes its
 * side, and hands a job of its size to the spooler.
 */
public class Server {
	protected Logger log = Logger.getLogger("Jus.Aor.Printing.Server");
	protected Spooler spooler;
	protected int port, backlog, poolSize;
	protected ServerSocket master;

	public Server(Spooler spooler) {
		this.spooler = spooler;
	}

	public void setport(int port) {
		this.port = port;
	}

	public void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public void impressionTimeOfSize(Formule f) {
		spooler.impressionTimeOfSize(f);
	}

	public void start() {
		ServerSocket socket;
		try {
			socket = new ServerSocket(port, backlog);
		} catch (IOException e) {
			log.severe("Impossible d'ouvrir le port " + port + " : " + e.getMessage());
			return;
		}
		master = socket;
		ThreadPoolExecutor esclaves;
		if (poolSize > 0) {
			// poolSize slaves built now, waiting for connections
			esclaves = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
			esclaves.prestartAllCoreThreads();
		} else {
			// a slave made for each connection, which ends with it
			esclaves = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0, TimeUnit.SECONDS, new SynchronousQueue<>());
		}
		new Thread(() -> {
			try {
				while (true) {
					Socket client = socket.accept();
					esclaves.execute(() -> servir(client));
				}
			} catch (IOException e) {
				// stop closed the master socket: the slaves end with it
				esclaves.shutdownNow();
			}
		}).start();
		log.info("Serveur à l'écoute sur le port " + port + " (backlog " + backlog + ", pool " + poolSize + ")");
	}

	protected void servir(Socket client) {
		try (client) {
			int size = (int) client.getInputStream().transferTo(OutputStream.nullOutputStream());
			log.info("Requête de " + client.getInetAddress().getHostAddress() + " : fichier de " + size + " octets");
			spooler.add(size);
		} catch (IOException e) {
			log.warning("Requête de " + client.getInetAddress().getHostAddress() + " interrompue : " + e.getMessage());
		}
	}

	public void stop() {
		if (master == null) {
			return;
		}
		try {
			master.close();
		} catch (IOException e) {
			log.warning("Fermeture de la master socket : " + e.getMessage());
		}
		master = null;
		log.info("Serveur arrêté");
	}
}
