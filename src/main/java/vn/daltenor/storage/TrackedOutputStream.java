/*
 * Forwards every write to the wrapped stream and, after each one, reports the running byte count
 * against fileSize to the monitor, if a monitor was given.
 */
package vn.daltenor.storage;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.common.progress.ProgressEvent;

/**
 * Passes bytes through and reports to the monitor how many of the file's bytes have been written.
 */
public class TrackedOutputStream extends FilterOutputStream {
	private IProgressMonitor monitor;
	private long fileSize;
	private long written = 0;

	public TrackedOutputStream(IProgressMonitor monitor, OutputStream out) {
		super(out);
		this.monitor = monitor;
	}

	/**
	 * Set this before writing: while fileSize is 0, every report reads 0 of 0, because the count
	 * is capped at fileSize.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		progressed(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Overridden so that a block is forwarded in one call and counted once;
		// FilterOutputStream's own version would go byte by byte through write(int).
		out.write(b, off, len);
		progressed(len);
	}

	private void progressed(int count) {
		written += count;
		if (monitor != null) {
			// The count is capped at fileSize: with a fileSize of 1000 and 1200 bytes written, the
			// report shows 1000 of 1000.
			monitor.onProgress(new ProgressEvent(null, (int) fileSize, (int) Math.min(written, fileSize), null));
		}
	}
}
