// Stand-in for the Spigot server (not part of the plug-in): copies System.out/err into a buffer while a verb runs.
package host;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

final class Output extends OutputStream {

	private static PrintStream realOut;
	private static PrintStream realErr;
	private static ByteArrayOutputStream capture;

	private final OutputStream target;

	private Output(OutputStream target) {
		this.target = target;
	}

	/** Routes System.out and System.err through the capture (once). */
	static synchronized void install() {
		if (realOut == null) {
			realOut = System.out;
			realErr = System.err;
			System.setOut(new PrintStream(new Output(realOut), true, StandardCharsets.UTF_8));
			System.setErr(new PrintStream(new Output(realErr), true, StandardCharsets.UTF_8));
		}
	}

	/** Puts the original streams back. */
	static synchronized void uninstall() {
		if (realOut != null) {
			System.out.flush();
			System.err.flush();
			System.setOut(realOut);
			System.setErr(realErr);
			realOut = null;
			realErr = null;
		}
	}

	static synchronized void startCapture() {
		capture = new ByteArrayOutputStream();
	}

	/** Everything printed since startCapture. */
	static synchronized String stopCapture() {
		System.out.flush();
		System.err.flush();
		String text = capture == null ? "" : capture.toString(StandardCharsets.UTF_8);
		capture = null;
		return text;
	}

	@Override
	public void write(int b) {
		synchronized (Output.class) {
			try {
				target.write(b);
			} catch (java.io.IOException e) {
				// the real stream is gone; keep capturing
			}
			if (capture != null) {
				capture.write(b);
			}
		}
	}

	@Override
	public void write(byte[] b, int off, int len) {
		synchronized (Output.class) {
			try {
				target.write(b, off, len);
			} catch (java.io.IOException e) {
				// the real stream is gone; keep capturing
			}
			if (capture != null) {
				capture.write(b, off, len);
			}
		}
	}

	@Override
	public void flush() {
		try {
			target.flush();
		} catch (java.io.IOException e) {
			// nothing to flush to
		}
	}
}
