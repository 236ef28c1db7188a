// Stand-in for an ELM327 OBD2 adapter (a device): reads commands, each ended by '\r', from one
// stream and answers on another, from an rpm and an engine load that its caller sets.
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Elm327Adapter implements Runnable {
	public static final String VERSION = "ELM327 v1.5";
	public static final String PROTOCOL = "AUTO, ISO 15765-4 (CAN 11/500)";

	private final InputStream commands;
	private final OutputStream replies;
	private volatile int rpm;
	private volatile int load;
	private boolean echo = true;

	public Elm327Adapter(InputStream commands, OutputStream replies) {
		this.commands = commands;
		this.replies = replies;
	}

	public void setRpm(int rpm) {
		this.rpm = rpm;
	}

	/** The engine load in percent. */
	public void setLoad(int load) {
		this.load = load;
	}

	/** Drops the link: the reply stream ends. */
	public void close() throws IOException {
		replies.close();
	}

	/** Answers until the command stream ends, then closes the reply stream: the link is gone. */
	@Override
	public void run() {
		StringBuilder command = new StringBuilder();
		try {
			for (int ch; (ch = commands.read()) != -1;) {
				if (ch != '\r') {
					command.append((char) ch);
					continue;
				}
				String code = command.toString().replace(" ", "").toUpperCase();
				replies.write(((echo ? command + "\r" : "") + answer(code) + "\r>").getBytes());
				replies.flush();
				// ATE0 is still echoed; echo is off from the next command on.
				echo &= !code.equals("ATE0");
				command.setLength(0);
			}
		} catch (IOException e) {
		}
		try {
			replies.close();
		} catch (IOException e) {
		}
	}

	private String answer(String command) {
		if (command.equals("ATZ") || command.equals("ATI")) {
			return VERSION;
		} else if (command.equals("ATDP")) {
			return PROTOCOL;
		} else if (command.startsWith("AT")) {
			return "OK";
		} else if (command.equals("010C")) {
			return String.format("41 0C %02X %02X", (rpm * 4) >> 8 & 0xFF, rpm * 4 & 0xFF);
		} else if (command.equals("0104")) {
			return String.format("41 04 %02X", (load * 255 + 50) / 100);
		}
		return "?";
	}
}
