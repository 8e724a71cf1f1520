package jus.aor.printing;

import java.io.PrintWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Log handler that writes each record, formatted, to the writer of a WriterArea.
 */
public class WriterAreaHandler extends Handler {
	protected PrintWriter out;

	public WriterAreaHandler(PrintWriter out) {
		this.out = out;
		setFormatter(new SimpleFormatter());
	}

	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			out.print(getFormatter().format(record));
			flush();
		}
	}

	public void flush() {
		out.flush();
	}

	/** The writer belongs to its area, which stays open. */
	public void close() {
		flush();
	}
}
