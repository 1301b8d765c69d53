/*
 * Checks the generated protobuf LogMsg: building without a required field fails, a full message
 * round-trips through bytes and through a length-delimited stream, and Level maps to and from its
 * wire numbers.
 */
package com.lorralio.log.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.google.protobuf.UninitializedMessageException;

public class LogMessageTest {
	/**
	 * Only the id and the level vary, so two calls with the same arguments build equal messages,
	 * which the stream test relies on.
	 */
	static LogMessage.LogMsg message(long id, LogMessage.Level level) {
		return LogMessage.LogMsg.newBuilder().setTime(1234567890123L).setLevel(level).setThread("main")
				.setLogger("spades").setMsg("dealt").setId(id).build();
	}

	@Test
	public void messageWithEveryRequiredFieldParsesBackEqual() throws Exception {
		assertThrows("msg is missing", UninitializedMessageException.class, () -> LogMessage.LogMsg.newBuilder()
				.setTime(1L).setLevel(LogMessage.Level.INFO_INT).setThread("main").setLogger("spades").build());
		LogMessage.LogMsg msg = message(7, LogMessage.Level.WARN_INT);
		LogMessage.LogMsg parsed = LogMessage.LogMsg.parseFrom(msg.toByteArray());
		assertEquals(msg, parsed);
		assertEquals(LogMessage.Level.WARN_INT, parsed.getLevel());
		assertEquals("dealt", parsed.getMsg());
	}

	@Test
	public void delimitedStreamKeepsMessagesApart() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// writeDelimitedTo puts a varint length before each message, so parseDelimitedFrom reads
		// exactly one message per call and gives null at the end of the stream.
		message(1, LogMessage.Level.ERROR_INT).writeDelimitedTo(out);
		message(2, LogMessage.Level.TRACE_INT).writeDelimitedTo(out);
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals(message(1, LogMessage.Level.ERROR_INT), LogMessage.LogMsg.parseDelimitedFrom(in));
		assertEquals(message(2, LogMessage.Level.TRACE_INT), LogMessage.LogMsg.parseDelimitedFrom(in));
		assertNull(LogMessage.LogMsg.parseDelimitedFrom(in));
	}

	@Test
	public void levelsMapByWireNumber() {
		assertEquals(40, LogMessage.Level.ERROR_INT.getNumber());
		assertEquals(LogMessage.Level.DEBUG_INT, LogMessage.Level.valueOf(10));
		// valueOf(int) gives null for a number that no level has.
		assertNull(LogMessage.Level.valueOf(41));
	}
}
