/*
 * Runs an external command with its arguments through ProcessBuilder, can feed it stdin, and
 * buffers its stdout and stderr fully in memory. execute must be called before reading results;
 * until then the streams are null, the line getters return empty lists and getReturnValue is 0.
 * Two StreamCopier threads drain the output while stdin is written and the process is awaited. I/O
 * errors and interruption are rethrown as RuntimeException.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OsCommandTask implements OsTask {

	private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(OsCommandTask.class.getName());

	private final String command;
	private final InputStream input;
	private final String[] parameters;

	private int returnValue;
	private ByteArrayInputStream stdoutStream;
	private ByteArrayInputStream stderrStream;

	private Map<String, String> environment = null;

	/**
	 * Every line, including the last, is followed by the platform line separator and encoded with
	 * the default charset, so ["a", "b"] becomes a, separator, b, separator.
	 */
	public OsCommandTask(String command, List<String> stdinLines, String... parameters) {
		this.command = command;
		if (stdinLines != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			for (String s : stdinLines) {
				try {
					bao.write(s.getBytes());
					bao.write(System.getProperty("line.separator").getBytes());
				} catch (IOException e) {
					logger.fatal("error creating stdin for process", e);
					throw new RuntimeException("error creating process");
				}
			}
			this.input = new ByteArrayInputStream(bao.toByteArray());
		} else {
			this.input = null;
		}

		this.parameters = parameters;
	}

	public OsCommandTask(String command, InputStream stdin, String... parameters) {
		this.command = command;
		this.input = stdin;

		this.parameters = parameters;
	}

	public OsCommandTask(String command, String... parameters) {
		this(command, (InputStream) null, parameters);
	}

	/**
	 * Created lazily; entries added before execute override or extend the inherited environment of
	 * the child process.
	 */
	public Map<String, String> getEnvironment() {
		if (environment == null) {
			environment = new HashMap<String, String>();
		}

		return environment;
	}

	@Override
	public void execute() {
		Process p;
		// The command comes first, followed by the parameters in the given order.
		List<String> pars = new ArrayList<String>(1 + parameters.length);
		pars.add(command);
		pars.addAll(Arrays.asList(parameters));

		ProcessBuilder dnsTask = new ProcessBuilder(pars);
		if (environment != null && !environment.isEmpty()) {
			for (Map.Entry<String, String> e : environment.entrySet()) {
				dnsTask.environment().put(e.getKey(), e.getValue());
			}
		}

		try {
			logger.debug("executing process: " + pars);
			p = dnsTask.start();

			ByteArrayOutputStream osio = new ByteArrayOutputStream(), osie = new ByteArrayOutputStream();

			StreamCopier stdoutCopier = new StreamCopier(osio, p.getInputStream());
			StreamCopier stderrCopier = new StreamCopier(osie, p.getErrorStream());

			// The copier threads start before stdin is written so the process can never block on a
			// full output pipe while this thread is still writing or waiting.
			Thread t = new Thread(stdoutCopier);
			Thread t2 = new Thread(stderrCopier);

			t.start();
			t2.start();
			OutputStream processIn = p.getOutputStream();
			if (input != null) {
				byte[] b = new byte[8192];
				int br = 0;

				while ((br = input.read(b)) > 0) {
					processIn.write(b, 0, br);
				}
				processIn.flush();
			}
			// stdin is closed even when there is no input, so a command that reads stdin sees end
			// of input instead of waiting.
			processIn.close();
			try {
				// The joins after waitFor ensure both copiers have finished before the buffers are
				// snapshotted below.
				this.returnValue = p.waitFor();
				t.join();
				t2.join();
			} catch (InterruptedException e) {
				logger.debug("error executing command " + pars, e);
				p.destroy();
				// Restores the interrupt flag that catching InterruptedException cleared, so
				// callers can still see it.
				Thread.currentThread().interrupt();
				throw new RuntimeException("error executing command");
			}
			this.stdoutStream = new ByteArrayInputStream(osio.toByteArray());
			this.stderrStream = new ByteArrayInputStream(osie.toByteArray());

		} catch (IOException e) {
			logger.debug("error executing command " + pars, e);
			throw new RuntimeException("error executing command", e);
		}

	}

	public int getReturnValue() {
		return returnValue;
	}

	public ByteArrayInputStream getStdoutInputStream() {
		return this.stdoutStream;
	}

	public ByteArrayInputStream getStderrInputStream() {
		return this.stderrStream;
	}

	public List<String> getStdoutLines() throws PerformanceException {
		if (this.stdoutStream == null) {
			return new ArrayList<String>();
		} else {
			return readLines(this.stdoutStream);
		}
	}

	public List<String> getStderrLines() throws PerformanceException {
		if (this.stderrStream == null) {
			return new ArrayList<String>();
		} else {
			return readLines(this.stderrStream);
		}
	}

	private static List<String> readLines(ByteArrayInputStream bais) throws PerformanceException {
		List<String> list = new ArrayList<String>();
		// Decodes with the platform default charset, the same one used when building stdin.
		BufferedReader r = new BufferedReader(new InputStreamReader(bais));
		String s = null;
		try {
			while ((s = r.readLine()) != null) {
				list.add(s);
			}
		} catch (IOException e) {
			logger.fatal("error converting process output", e);
			throw new PerformanceException("error converting process output", e);
		}

		return list;
	}

	/**
	 * Copies one process stream into a byte buffer on its own thread and closes both streams when
	 * the source ends.
	 */
	final static class StreamCopier implements Runnable {

		private final OutputStream output;
		private final InputStream input;

		public StreamCopier(OutputStream output, InputStream input) {
			this.output = output;
			this.input = input;
		}

		@Override
		public final void run() {

			byte[] b = new byte[8192];
			int br = 0;
			try {
				while ((br = input.read(b)) > 0) {
					output.write(b, 0, br);
				}
				output.close();
				input.close();
			} catch (IOException e) {
				logger.error("error reading input from process", e);
			}
		}
	}
}
