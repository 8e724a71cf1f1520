package jus.aor.printing;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

import jus.util.Formule;

/**
 * Prints the jobs that it is given one at a time, in order of arrival, on a thread of its own.
 * A job is the size of a file, and its print time is given by the formula.
 */
public class Spooler extends Thread {
	protected Logger log = Logger.getLogger("Jus.Aor.Printing.Spooler");
	protected BlockingQueue<Integer> jobs = new LinkedBlockingQueue<>();
	protected volatile Formule impressionTime;

	public void add(int size) {
		jobs.add(size);
	}

	/** The formula counts for the jobs printed after this call. */
	public void impressionTimeOfSize(Formule f) {
		impressionTime = f;
	}

	public void run() {
		try {
			while (true) {
				imprimer(jobs.take());
			}
		} catch (InterruptedException e) {
			// interrupted: the spooler ends
		}
	}

	protected void imprimer(int size) throws InterruptedException {
		try {
			long time = ((Number) impressionTime.eval(size)).longValue();
			log.info("Début d'impression : " + size + " octets, " + time + " ms");
			Thread.sleep(time);
			log.info("Fin d'impression : " + size + " octets");
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			// a failing formula, or a negative time that sleep refuses, costs this job only
			log.severe("Formule en échec pour un fichier de " + size + " octets : " + e);
		}
	}
}
