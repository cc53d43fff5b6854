/*
 * Watches one file and keeps a committed snapshot of its bytes, telling listeners only after a
 * change has settled. Two probers share one daemon timer: phase 1 polls the modification time
 * every second and, on a change, starts phase 2, which rereads the file and commits only if the
 * timestamp held steady across the read and the read succeeded. Callers read the committed
 * snapshot through getInputStream, which rethrows the stored read failure while nothing is
 * committed.
 */
package com.hp.asd.mpmu.util;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Facility to detect file contents changes.
 */
@SuppressWarnings("unchecked")
public class FileChangeDetector {

	private final File m_AttachedFile;

	public interface Listener {
		/**
		 * Invoked when physical contents of the {@link FileChangeDetector#getAttachedFile attached file}
		 * changed. New contents are completely loaded and available via
		 * {@link FileChangeDetector#getInputStream} at the moment of invocation.
		 */
		void onFileChanged(FileChangeDetector creator);
	}

	/**
	 * Each hasBeenChanged call both compares and records the time, so phase 1 and phase 2 consume
	 * one shared state: a change seen by one is not reported again to the other.
	 */
	private final FileModificationTrigger m_ModificationTrigger;

	/**
	 * The same timer is used by all file detectors.
	 */
	static private final Timer m_ProberTimer = new Timer(true);

	/**
	 * Milliseconds, used as both the initial delay and the repeat period.
	 */
	private static final long PHASE1_PERIOD = 1*1000;
	private static final long PHASE2_PERIOD = 1*1000;

	/**
	 * First phase prober
	 */
	private Prober m_Phase1Prober = new Prober(PHASE1_PERIOD) {
		protected void probe() {
			// Taken on the same monitor as phase 2's schedule and cancel, so phase 2 cannot be
			// started twice or started while dispose cancels it.
			synchronized (m_Phase2Prober) {
				// While phase 2 is pending, phase 1 leaves the timestamp alone so phase 2 sees
				// every further change.
				if (!m_Phase2Prober.isScheduled()) {
					if (m_ModificationTrigger.hasBeenChanged()) {
						m_Phase2Prober.schedule();
					}
				}
			}
		}

	};

	/**
	 * Second phase prober
	 */
	private Prober m_Phase2Prober = new Prober(PHASE2_PERIOD) {
		// Example: if the file is written again within the second before this tick, the first
		// check only records the new time and the read waits for a later tick.
		protected void probe() {
			if (!m_ModificationTrigger.hasBeenChanged()) {
				loadContents();
				if (!m_ModificationTrigger.hasBeenChanged()) {
					if (hasBeenLoadedSuccessfully()) {
						// A failed read leaves phase 2 scheduled, so it retries every period until
						// a read succeeds.
						m_Phase2Prober.cancel();						
						commitContentsChanged();					
					}
				}
			}
		}
	};

    /**
     * Copy of loaded file contents.
	 */
	private byte[] m_LatestContents;

	/**
	 * Volatile because the timer thread writes it and other threads read it; it stays null only
	 * while no read has ever succeeded.
	 */
	private volatile byte[] m_CommittedContents;

	private volatile IOException m_ExceptionWhileReloading;

	private Set m_Listeners = Collections.synchronizedSet(new HashSet());

	/**
	 * If the file shrinks after length() is taken, readFully throws EOFException and the read
	 * counts as a failure; extra bytes appended later are not read.
	 */
	protected void loadContents() {
		try {
			if (m_AttachedFile.length() > Integer.MAX_VALUE) {
				throw new IOException("Files larger than 2GB are not supported: '"+m_AttachedFile.getName()+"'");
			}
			byte[] buffer = new byte[(int)m_AttachedFile.length()];
			FileInputStream input = new FileInputStream(m_AttachedFile);
			try {
				new DataInputStream(input).readFully(buffer);
			} finally {
				input.close();
			}
			m_LatestContents = buffer;
			m_ExceptionWhileReloading = null;
		} catch (java.io.IOException ioe) {
			m_LatestContents = null;
			m_ExceptionWhileReloading = ioe;
		}
	}

	protected boolean hasBeenLoadedSuccessfully() {
		return (null != m_LatestContents);
	}

	protected void commitContentsChanged() {
		Precondition.check(hasBeenLoadedSuccessfully(), "Should be loaded successfully");

		m_CommittedContents = m_LatestContents;

		// Notifies over a copy so listeners may add or remove listeners during the callback.
		Listener[] listeners = (Listener[])m_Listeners.toArray(new Listener[0]);
		for (int nListener=0; nListener<listeners.length; nListener++) {
			try {
				listeners[nListener].onFileChanged(this);
			} catch (RuntimeException e) {
				// the prober timer is shared by all detectors: a failing listener must not stop it
				e.printStackTrace();
			}
		}

	}

	/**
	 * The modification trigger is created before the first read, so a write during that read is
	 * still seen by phase 1.
	 */
	public FileChangeDetector(File aFile) {
		super();
		Precondition.check((null != aFile), "Valid attached file");
		m_AttachedFile = aFile;
		m_ModificationTrigger = new FileModificationTrigger();
		loadContents();
		if (hasBeenLoadedSuccessfully()) {
			m_CommittedContents = m_LatestContents;
		}
		else {
			// A failed first read starts phase 2 directly, to retry without waiting for a
			// timestamp change.
			m_Phase2Prober.schedule();
		}
		m_Phase1Prober.schedule();
	}

	/**
	 * The listener is added after the first load, so it hears only later commits.
	 */
	public FileChangeDetector(File file, Listener listener) {
		this(file);

		Precondition.check((null != listener), "Valid listener");

		boolean success = m_Listeners.add(listener);
		Assertion.check(success, "There shouldn't be any listeners yet");
	}

	public void dispose() {
		m_Listeners.clear();

		Assertion.check(m_Phase1Prober.isScheduled(), "Phase 1 prober should be scheduled");
		m_Phase1Prober.cancel();
		// Same lock as the phase 1 probe, so a phase 2 start cannot slip in after this cancel.
		synchronized (m_Phase2Prober) {
			if( m_Phase2Prober.isScheduled())
				m_Phase2Prober.cancel();
		}
	}

	public void addListener(Listener aListener) {
		Precondition.check(null != aListener, "Valid listener");

		m_Listeners.add(aListener);
	}

	public void removeListener(Listener aListener) {
		Precondition.check(null != aListener, "Valid listener");

		m_Listeners.remove(aListener);
	}

	public InputStream getInputStream() throws IOException {
		if (null == m_CommittedContents) {
			Assertion.check(null != m_ExceptionWhileReloading, "There should be an exception occured while initializing");
			throw m_ExceptionWhileReloading;
		}

		// Each call gets a fresh stream over the committed array, read from its start.
		return new ByteArrayInputStream(m_CommittedContents);
	}

	public File getAttachedFile() {
		return m_AttachedFile;
	}


	/* =================================================================================================================
	 *
	 * INNER CLASSES
	 *
	 */

	protected abstract class Prober {
		private long m_Period;

		/**
		 * Null when not scheduled; a new TimerTask is built each time because a cancelled
		 * TimerTask cannot be scheduled again.
		 */
		private TimerTask m_ScheduledTask;

		/**
		 * @precondition period > 0L
		 */
		public Prober(long period) {
			Precondition.check(period > 0L, "Valid prober period value");

			m_Period = period;
		}

		protected abstract void probe();

		/**
		 *
		 * @precondition !isScheduled() : "Has not been scheduled yet"
		 */
		public synchronized void schedule() {
			Precondition.check(!isScheduled(), "Has not been scheduled yet");

			m_ScheduledTask = new TimerTask() {
				public void run() {
					probe();
				}
			};
			m_ProberTimer.schedule(m_ScheduledTask, m_Period, m_Period);
		}

		/**
		 * @precondition isScheduled() : "Has already been scheduled"
		 */
		public synchronized void cancel() {
			Precondition.check(isScheduled(), "Has already been scheduled");

			m_ScheduledTask.cancel();
			m_ScheduledTask = null;
		}

		public boolean isScheduled() {
			return null != m_ScheduledTask;
		}

	}

	protected class FileModificationTrigger {

		private long m_LastModified;

		protected FileModificationTrigger() {
			m_LastModified = m_AttachedFile.lastModified();
		}

		/**
		 * Example: stored 100, then times 100, 200, 200 give false, true, false.
		 */
		public boolean hasBeenChanged() {
			long currentLastModified = m_AttachedFile.lastModified();
			boolean changed = (m_LastModified != currentLastModified);
			m_LastModified = currentLastModified;
			return changed;
		}
	}

}
