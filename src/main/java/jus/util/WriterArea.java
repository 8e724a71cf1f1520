package jus.util;

import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Read-only text area. What is written to out is appended to the area, from any thread.
 */
public class WriterArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	public final PrintWriter out = new PrintWriter(new Writer() {
		public void write(char[] cbuf, int off, int len) {
			String text = new String(cbuf, off, len);
			// The area is changed on the event thread only.
			SwingUtilities.invokeLater(() -> WriterArea.this.append(text));
		}
		public void flush() {}
		public void close() {}
	});

	public WriterArea() {
		setEditable(false);
	}
}
