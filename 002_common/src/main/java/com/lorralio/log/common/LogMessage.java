/*
 * Defines a log record message (time, level, thread, logger, message text, id) and its severity
 * enum, with builder-based construction, binary wire serialization and parsing. A Builder collects
 * field values and presence bits; buildPartial copies them into an immutable LogMsg, while build
 * and buildParsed also reject any record missing one of the five fields checked by isInitialized
 * (every field except id). String fields are held as either String or ByteString and converted
 * lazily in whichever direction a caller needs. The static block at the end builds the file
 * descriptor and field accessor table, which the reflective getDescriptor and
 * internalGetFieldAccessorTable methods return.
 */
package com.lorralio.log.common;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class LogMessage {
	private LogMessage() {
	}

	/**
	 * The body is empty, so calling this leaves the given registry unchanged.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Each constant carries its declaration position (index) and a separate wire number; the
	 * numbers descend by 10 from 40 for ERROR_INT to 0 for TRACE_INT, and getNumber returns the
	 * wire number, not the position.
	 */
	public enum Level implements ProtocolMessageEnum {
		ERROR_INT(0, 40), WARN_INT(1, 30), INFO_INT(2, 20), DEBUG_INT(3, 10), TRACE_INT(4, 0);

		public static final int ERROR_INT_VALUE = 40;
		public static final int WARN_INT_VALUE = 30;
		public static final int INFO_INT_VALUE = 20;
		public static final int DEBUG_INT_VALUE = 10;
		public static final int TRACE_INT_VALUE = 0;

		public final int getNumber() {
			return value;
		}

		/**
		 * Maps a wire number back to its constant; any other number, e.g. 25, yields null, which
		 * Builder.mergeFrom(CodedInputStream, ...) uses to keep such values as unknown fields
		 * instead of failing.
		 */
		public static Level valueOf(int value) {
			switch (value) {
			case ERROR_INT_VALUE:
				return ERROR_INT;
			case WARN_INT_VALUE:
				return WARN_INT;
			case INFO_INT_VALUE:
				return INFO_INT;
			case DEBUG_INT_VALUE:
				return DEBUG_INT;
			case TRACE_INT_VALUE:
				return TRACE_INT;
			default:
				return null;
			}
		}

		public static Internal.EnumLiteMap<Level> internalGetValueMap() {
			return internalValueMap;
		}

		/**
		 * Lookup used by protobuf internals; it delegates to valueOf(int) and so also returns null
		 * for numbers outside the five listed.
		 */
		private static Internal.EnumLiteMap<Level> internalValueMap = new Internal.EnumLiteMap<Level>() {
			public Level findValueByNumber(int number) {
				return Level.valueOf(number);
			}
		};

		/**
		 * Looks up by index, not wire number: TRACE_INT has index 4 but number 0, so using the
		 * number would pick the wrong descriptor entry.
		 */
		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			return getDescriptor().getValues().get(this.index);
		}

		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// Takes the first enum type of the file descriptor that the static block at the bottom
			// of this class builds.
			return LogMessage.getDescriptor().getEnumTypes().get(0);
		}

		/**
		 * Ordered by index so that desc.getIndex() in valueOf(EnumValueDescriptor) selects the
		 * matching constant.
		 */
		private static final Level[] VALUES = new Level[] { ERROR_INT, WARN_INT, INFO_INT, DEBUG_INT, TRACE_INT, };

		public static Level valueOf(Descriptors.EnumValueDescriptor desc) {
			// A descriptor from another enum type is rejected, since its index would map onto an
			// unrelated constant here.
			if (desc.getType() != getDescriptor()) {
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			}
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		private Level(int index, int value) {
			this.index = index;
			this.value = value;
		}

	}

	/**
	 * Immutable message whose fields are filled only by Builder.buildPartial; bitField0_ records
	 * which fields were set, with 0x1 time, 0x2 level, 0x4 thread, 0x8 logger, 0x10 msg and 0x20
	 * id.
	 */
	public static final class LogMsg extends GeneratedMessage implements LogMessage.LogMsgOrBuilder {
		private LogMsg(LogMessage.LogMsg.Builder builder) {
			super(builder);
		}

		/**
		 * Used only for the default instance; it bypasses the builder, and its field values come
		 * from initFields in the static block at the end of this class.
		 */
		private LogMsg(boolean noInit) {
		}

		/**
		 * Has no presence bits set, so its isInitialized is false; mergeFrom(LogMsg) recognises it
		 * by identity and skips it.
		 */
		private static final LogMessage.LogMsg defaultInstance = new LogMessage.LogMsg(true);

		public static LogMessage.LogMsg getDefaultInstance() {
			return defaultInstance;
		}

		public LogMessage.LogMsg getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return LogMessage.internal_static_protobuf_LogMsg_descriptor;
		}

		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return LogMessage.internal_static_protobuf_LogMsg_fieldAccessorTable;
		}

		private int bitField0_;
		public static final int TIME_FIELD_NUMBER = 1;
		private long time_;

		public boolean hasTime() {
			return ((this.bitField0_ & 0x1) == 0x1);
		}

		public long getTime() {
			return this.time_;
		}

		public static final int LEVEL_FIELD_NUMBER = 2;
		private LogMessage.Level level_;

		public boolean hasLevel() {
			return ((this.bitField0_ & 0x2) == 0x2);
		}

		public LogMessage.Level getLevel() {
			return this.level_;
		}

		public static final int THREAD_FIELD_NUMBER = 3;
		private Object thread_;

		public boolean hasThread() {
			return ((this.bitField0_ & 0x4) == 0x4);
		}

		/**
		 * When the field holds bytes, they are decoded as UTF-8, and the String is cached only if
		 * the bytes are valid UTF-8; invalid bytes stay stored as-is and are decoded again on each
		 * call, so reserialization writes the original bytes.
		 */
		public String getThread() {
			Object ref = this.thread_;
			if (ref instanceof String) {
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.thread_ = s;
			}
			return s;
		}

		/**
		 * Converts in the other direction and caches the ByteString, which writeTo and
		 * getSerializedSize use; a later getThread then decodes again.
		 */
		private ByteString getThreadBytes() {
			Object ref = this.thread_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.thread_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		public static final int LOGGER_FIELD_NUMBER = 4;
		private Object logger_;

		public boolean hasLogger() {
			return ((this.bitField0_ & 0x8) == 0x8);
		}

		/**
		 * Same lazy String/ByteString caching as getThread, applied to the logger field.
		 */
		public String getLogger() {
			Object ref = this.logger_;
			if (ref instanceof String) {
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.logger_ = s;
			}
			return s;
		}

		private ByteString getLoggerBytes() {
			Object ref = this.logger_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.logger_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		public static final int MSG_FIELD_NUMBER = 5;
		private Object msg_;

		public boolean hasMsg() {
			return ((this.bitField0_ & 0x10) == 0x10);
		}

		/**
		 * Same lazy String/ByteString caching as getThread, applied to the msg field.
		 */
		public String getMsg() {
			Object ref = this.msg_;
			if (ref instanceof String) {
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (Internal.isValidUtf8(bs)) {
				this.msg_ = s;
			}
			return s;
		}

		private ByteString getMsgBytes() {
			Object ref = this.msg_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.msg_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		public static final int ID_FIELD_NUMBER = 6;
		private long id_;

		public boolean hasId() {
			return ((this.bitField0_ & 0x20) == 0x20);
		}

		public long getId() {
			return this.id_;
		}

		/**
		 * Gives the default instance its values: zero numbers, empty strings and ERROR_INT as
		 * level; presence bits stay clear.
		 */
		private void initFields() {
			this.time_ = 0L;
			this.level_ = LogMessage.Level.ERROR_INT;
			this.thread_ = "";
			this.logger_ = "";
			this.msg_ = "";
			this.id_ = 0L;
		}

		/**
		 * -1 means not yet computed, 0 false, 1 true; caching holds because a built message's
		 * presence bits do not change afterwards.
		 */
		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return (isInitialized == 1);
			}
			// The five required fields are checked in field order; id is the only optional field
			// and never affects the result.
			if (!hasTime()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!hasLevel()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!hasThread()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!hasLogger()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!hasMsg()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			// Called first so the size is memoized and the three string fields are converted to
			// ByteString before being written below.
			getSerializedSize();
			// Fields are written in field-number order and only when their presence bit is set.
			if ((this.bitField0_ & 0x1) == 0x1) {
				output.writeInt64(1, this.time_);
			}
			if ((this.bitField0_ & 0x2) == 0x2) {
				// The level goes out as its wire number, e.g. WARN_INT as 30.
				output.writeEnum(2, this.level_.getNumber());
			}
			if ((this.bitField0_ & 0x4) == 0x4) {
				output.writeBytes(3, getThreadBytes());
			}
			if ((this.bitField0_ & 0x8) == 0x8) {
				output.writeBytes(4, getLoggerBytes());
			}
			if ((this.bitField0_ & 0x10) == 0x10) {
				output.writeBytes(5, getMsgBytes());
			}
			if ((this.bitField0_ & 0x20) == 0x20) {
				output.writeInt64(6, this.id_);
			}
			// Unknown fields, including out-of-range level numbers kept by the parser, are written
			// last so they survive a round trip.
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		/**
		 * Sums the encoded size of each present field plus unknown fields. Example: only time = 5
		 * set gives 2 bytes, one tag byte (field 1, varint) and one value byte; a negative time
		 * would take 10 value bytes, 11 in total.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 0x1) == 0x1) {
				size += CodedOutputStream.computeInt64Size(1, this.time_);
			}
			if ((this.bitField0_ & 0x2) == 0x2) {
				size += CodedOutputStream.computeEnumSize(2, this.level_.getNumber());
			}
			if ((this.bitField0_ & 0x4) == 0x4) {
				size += CodedOutputStream.computeBytesSize(3, getThreadBytes());
			}
			if ((this.bitField0_ & 0x8) == 0x8) {
				size += CodedOutputStream.computeBytesSize(4, getLoggerBytes());
			}
			if ((this.bitField0_ & 0x10) == 0x10) {
				size += CodedOutputStream.computeBytesSize(5, getMsgBytes());
			}
			if ((this.bitField0_ & 0x20) == 0x20) {
				size += CodedOutputStream.computeInt64Size(6, this.id_);
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		/**
		 * Every parseFrom variant merges into a fresh builder and finishes with buildParsed, so a
		 * missing required field raises InvalidProtocolBufferException.
		 */
		public static LogMessage.LogMsg parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static LogMessage.LogMsg parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
		}

		public static LogMessage.LogMsg parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static LogMessage.LogMsg parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
		}

		public static LogMessage.LogMsg parseFrom(InputStream input) throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static LogMessage.LogMsg parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
		}

		/**
		 * Reads a varint length prefix and then that many bytes; returns null when
		 * mergeDelimitedFrom reports the stream was already at its end.
		 */
		public static LogMessage.LogMsg parseDelimitedFrom(InputStream input) throws IOException {
			Builder builder = newBuilder();
			if (builder.mergeDelimitedFrom(input)) {
				return builder.buildParsed();
			}
			return null;
		}

		public static LogMessage.LogMsg parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			Builder builder = newBuilder();
			if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
				return builder.buildParsed();
			}
			return null;
		}

		public static LogMessage.LogMsg parseFrom(CodedInputStream input) throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static LogMessage.LogMsg parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
		}

		public static LogMessage.LogMsg.Builder newBuilder() {
			return LogMessage.LogMsg.Builder.create();
		}

		public LogMessage.LogMsg.Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Copies only the fields set on the prototype into a fresh builder.
		 */
		public static LogMessage.LogMsg.Builder newBuilder(LogMessage.LogMsg prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public LogMessage.LogMsg.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Creates a builder tied to a parent builder, which reports its changes to that parent
		 * through onChanged.
		 */
		protected LogMessage.LogMsg.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			LogMessage.LogMsg.Builder builder = new LogMessage.LogMsg.Builder(parent);
			return builder;
		}

		/**
		 * Mutable counterpart of LogMsg with its own presence bits; each setter sets the bit and
		 * calls onChanged, and each clear method clears the bit and restores the default value.
		 */
		public static final class Builder extends GeneratedMessage.Builder<LogMessage.LogMsg.Builder>
				implements LogMessage.LogMsgOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return LogMessage.internal_static_protobuf_LogMsg_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return LogMessage.internal_static_protobuf_LogMsg_fieldAccessorTable;
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (LogMessage.LogMsg.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new LogMessage.LogMsg.Builder();
			}

			/**
			 * Resets every field to its default and clears its bit; level returns to ERROR_INT,
			 * matching initFields.
			 */
			public LogMessage.LogMsg.Builder clear() {
				super.clear();
				this.time_ = 0L;
				this.bitField0_ &= ~0x1;
				this.level_ = LogMessage.Level.ERROR_INT;
				this.bitField0_ &= ~0x2;
				this.thread_ = "";
				this.bitField0_ &= ~0x4;
				this.logger_ = "";
				this.bitField0_ &= ~0x8;
				this.msg_ = "";
				this.bitField0_ &= ~0x10;
				this.id_ = 0L;
				this.bitField0_ &= ~0x20;
				return this;
			}

			/**
			 * Goes through buildPartial rather than build, so a builder still missing required
			 * fields can be cloned without an exception.
			 */
			public LogMessage.LogMsg.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return LogMessage.LogMsg.getDescriptor();
			}

			public LogMessage.LogMsg getDefaultInstanceForType() {
				return LogMessage.LogMsg.getDefaultInstance();
			}

			/**
			 * Throws an UninitializedMessageException when any of the five required fields is
			 * unset.
			 */
			public LogMessage.LogMsg build() {
				LogMessage.LogMsg result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			/**
			 * Same check as build, but the exception is converted so that parse callers receive an
			 * InvalidProtocolBufferException.
			 */
			private LogMessage.LogMsg buildParsed() throws InvalidProtocolBufferException {
				LogMessage.LogMsg result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
				}
				return result;
			}

			/**
			 * Every value is copied whether or not its bit is set, but only set bits reach the
			 * result, so an unset field carries the builder's default value while its has-method
			 * reports false.
			 */
			public LogMessage.LogMsg buildPartial() {
				LogMessage.LogMsg result = new LogMessage.LogMsg(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 0x1) {
					to_bitField0_ |= 0x1;
				}
				result.time_ = this.time_;
				if ((from_bitField0_ & 0x2) == 0x2) {
					to_bitField0_ |= 0x2;
				}
				result.level_ = this.level_;
				if ((from_bitField0_ & 0x4) == 0x4) {
					to_bitField0_ |= 0x4;
				}
				result.thread_ = this.thread_;
				if ((from_bitField0_ & 0x8) == 0x8) {
					to_bitField0_ |= 0x8;
				}
				result.logger_ = this.logger_;
				if ((from_bitField0_ & 0x10) == 0x10) {
					to_bitField0_ |= 0x10;
				}
				result.msg_ = this.msg_;
				if ((from_bitField0_ & 0x20) == 0x20) {
					to_bitField0_ |= 0x20;
				}
				result.id_ = this.id_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			/**
			 * A LogMsg takes the typed path below; any other message type falls through to the
			 * reflective merge in the superclass.
			 */
			public LogMessage.LogMsg.Builder mergeFrom(Message other) {
				if (other instanceof LogMessage.LogMsg) {
					return mergeFrom((LogMessage.LogMsg) other);
				}
				super.mergeFrom(other);
				return this;
			}

			/**
			 * Only fields set on other overwrite this builder's values; unset fields keep what the
			 * builder already holds, and unknown fields are merged in.
			 */
			public LogMessage.LogMsg.Builder mergeFrom(LogMessage.LogMsg other) {
				if (other == LogMessage.LogMsg.getDefaultInstance()) {
					return this;
				}
				if (other.hasTime()) {
					setTime(other.getTime());
				}
				if (other.hasLevel()) {
					setLevel(other.getLevel());
				}
				if (other.hasThread()) {
					setThread(other.getThread());
				}
				if (other.hasLogger()) {
					setLogger(other.getLogger());
				}
				if (other.hasMsg()) {
					setMsg(other.getMsg());
				}
				if (other.hasId()) {
					setId(other.getId());
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			/**
			 * Not memoized, unlike the message version, because a builder's fields keep changing.
			 */
			public final boolean isInitialized() {
				if (!hasTime()) {
					return false;
				}
				if (!hasLevel()) {
					return false;
				}
				if (!hasThread()) {
					return false;
				}
				if (!hasLogger()) {
					return false;
				}
				if (!hasMsg()) {
					return false;
				}
				return true;
			}

			/**
			 * Each tag is (field number << 3) | wire type: 8 is field 1 varint, 26 is field 3
			 * length-delimited (3 << 3 | 2), 48 is field 6 varint. Tag 0 marks end of input; a
			 * field seen twice keeps its last value.
			 */
			public LogMessage.LogMsg.Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry) throws IOException {
				// Starts from the unknown fields already on the builder so that repeated merges
				// accumulate them.
				UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						setUnknownFields(unknownFields.build());
						onChanged();
						return this;
					case 8:
						this.bitField0_ |= 0x1;
						this.time_ = input.readInt64();
						break;
					case 16:
						// An unrecognised number such as 25 is kept as varint field 2 among the
						// unknown fields and the level bit stays clear, so the parsed message can
						// then fail isInitialized.
						int rawValue = input.readEnum();
						LogMessage.Level value = LogMessage.Level.valueOf(rawValue);
						if (value == null) {
							unknownFields.mergeVarintField(2, rawValue);
						} else {
							this.bitField0_ |= 0x2;
							this.level_ = value;
						}
						break;
					case 26:
						this.bitField0_ |= 0x4;
						// String fields are kept as raw bytes here; UTF-8 decoding waits until a
						// getter asks for the String.
						this.thread_ = input.readBytes();
						break;
					case 34:
						this.bitField0_ |= 0x8;
						this.logger_ = input.readBytes();
						break;
					case 42:
						this.bitField0_ |= 0x10;
						this.msg_ = input.readBytes();
						break;
					case 48:
						this.bitField0_ |= 0x20;
						this.id_ = input.readInt64();
						break;
					default:
						// parseUnknownField returns false on an end-group tag, which ends this
						// message like tag 0 does.
						if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
							setUnknownFields(unknownFields.build());
							onChanged();
							return this;
						}
						break;
					}
				}
			}

			private int bitField0_;

			private long time_;

			public boolean hasTime() {
				return ((this.bitField0_ & 0x1) == 0x1);
			}

			public long getTime() {
				return this.time_;
			}

			public LogMessage.LogMsg.Builder setTime(long value) {
				this.bitField0_ |= 0x1;
				this.time_ = value;
				onChanged();
				return this;
			}

			public LogMessage.LogMsg.Builder clearTime() {
				this.bitField0_ &= ~0x1;
				this.time_ = 0L;
				onChanged();
				return this;
			}

			private LogMessage.Level level_ = LogMessage.Level.ERROR_INT;

			public boolean hasLevel() {
				return ((this.bitField0_ & 0x2) == 0x2);
			}

			public LogMessage.Level getLevel() {
				return this.level_;
			}

			/**
			 * Null is rejected with NullPointerException, as in the three String setters below.
			 */
			public LogMessage.LogMsg.Builder setLevel(LogMessage.Level value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x2;
				this.level_ = value;
				onChanged();
				return this;
			}

			public LogMessage.LogMsg.Builder clearLevel() {
				this.bitField0_ &= ~0x2;
				this.level_ = LogMessage.Level.ERROR_INT;
				onChanged();
				return this;
			}

			private Object thread_ = "";

			public boolean hasThread() {
				return ((this.bitField0_ & 0x4) == 0x4);
			}

			/**
			 * Unlike the message getter, this caches the decoded String even for invalid UTF-8, so
			 * a later build serializes the re-encoded text rather than the original bytes.
			 */
			public String getThread() {
				Object ref = this.thread_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.thread_ = s;
					return s;
				}
				return ((String) ref);
			}

			public LogMessage.LogMsg.Builder setThread(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x4;
				this.thread_ = value;
				onChanged();
				return this;
			}

			public LogMessage.LogMsg.Builder clearThread() {
				this.bitField0_ &= ~0x4;
				// Restores the default instance's value, which initFields set to the empty string.
				this.thread_ = LogMessage.LogMsg.getDefaultInstance().getThread();
				onChanged();
				return this;
			}

			/**
			 * Package-private setter that stores raw bytes without decoding them.
			 */
			void setThread(ByteString value) {
				this.bitField0_ |= 0x4;
				this.thread_ = value;
				onChanged();
			}

			private Object logger_ = "";

			public boolean hasLogger() {
				return ((this.bitField0_ & 0x8) == 0x8);
			}

			public String getLogger() {
				Object ref = this.logger_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.logger_ = s;
					return s;
				}
				return ((String) ref);
			}

			public LogMessage.LogMsg.Builder setLogger(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x8;
				this.logger_ = value;
				onChanged();
				return this;
			}

			public LogMessage.LogMsg.Builder clearLogger() {
				this.bitField0_ &= ~0x8;
				this.logger_ = LogMessage.LogMsg.getDefaultInstance().getLogger();
				onChanged();
				return this;
			}

			void setLogger(ByteString value) {
				this.bitField0_ |= 0x8;
				this.logger_ = value;
				onChanged();
			}

			private Object msg_ = "";

			private long id_;

			public boolean hasMsg() {
				return ((this.bitField0_ & 0x10) == 0x10);
			}

			public String getMsg() {
				Object ref = this.msg_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.msg_ = s;
					return s;
				}
				return ((String) ref);
			}

			public LogMessage.LogMsg.Builder setMsg(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x10;
				this.msg_ = value;
				onChanged();
				return this;
			}

			public LogMessage.LogMsg.Builder clearMsg() {
				this.bitField0_ &= ~0x10;
				this.msg_ = LogMessage.LogMsg.getDefaultInstance().getMsg();
				onChanged();
				return this;
			}

			void setMsg(ByteString value) {
				this.bitField0_ |= 0x10;
				this.msg_ = value;
				onChanged();
			}

			public boolean hasId() {
				return ((this.bitField0_ & 0x20) == 0x20);
			}

			public long getId() {
				return this.id_;
			}

			public LogMessage.LogMsg.Builder setId(long value) {
				this.bitField0_ |= 0x20;
				this.id_ = value;
				onChanged();
				return this;
			}

			public LogMessage.LogMsg.Builder clearId() {
				this.bitField0_ &= ~0x20;
				this.id_ = 0L;
				onChanged();
				return this;
			}

		}

		static {
			// Runs after the defaultInstance initializer above, because static initializers
			// execute in textual order, and gives the default instance its field values.
			defaultInstance.initFields();
		}
	}

	/**
	 * Read-only view implemented by both LogMsg and its Builder, so callers can accept either one.
	 */
	public static interface LogMsgOrBuilder extends MessageOrBuilder {
		boolean hasTime();

		long getTime();

		boolean hasLevel();

		LogMessage.Level getLevel();

		boolean hasThread();

		String getThread();

		boolean hasLogger();

		String getLogger();

		boolean hasMsg();

		String getMsg();

		boolean hasId();

		long getId();
	}

	/**
	 * Both stay null until the assigner in the static block below fills them in.
	 */
	private static Descriptors.Descriptor internal_static_protobuf_LogMsg_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_protobuf_LogMsg_fieldAccessorTable;

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptors.FileDescriptor descriptor;
	static {
		// Serialized schema descriptor split across string literals and passed unchanged to
		// internalBuildGeneratedFileFrom.
		String[] descriptorData = {
				"\n(main/resources/protobuf/LogMessage.proto\022\bprotobuf\"|\n\006LogMsg\022\f\n\004time\030\001 \002(\003\022)\n\005level\030\002 \002(\0162\017.protobuf.L"
						+ "evel:\tERROR_INT\022\020\n\006thread\030\003 \002(\t:\0\022\016\n\006logger\030\004 \002(\t\022\013\n\003ms"
						+ "g\030\005 \002(\t\022\n\n\002id\030\006 \001(\003*P\n\005Level\022\r\n\tERROR_INT\020(\022\f\n\bWARN_INT\020\036"
						+ "\022\f\n\bINFO_INT\020\024\022\r\n\tDEBUG_INT\020\n\022\r\n\tTRACE_INT\020\000B \n\022com.pde" + ".log.commonB\nLogMessage" };

		// Callback that stores the built root descriptor, takes its first message type for LogMsg
		// and builds the accessor table; reflection resolves the names listed to accessors such as
		// getTime and setTime.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				LogMessage.descriptor = root;
				LogMessage.internal_static_protobuf_LogMsg_descriptor = getDescriptor()
						.getMessageTypes().get(0);
				LogMessage.internal_static_protobuf_LogMsg_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						LogMessage.internal_static_protobuf_LogMsg_descriptor,
						new String[] { "Time", "Level", "Thread", "Logger", "Msg", "Id", }, LogMsg.class,
						LogMsg.Builder.class);
				// Returning null tells the descriptor builder there are no extensions to register.
				return null;
			}
		};
		// The empty array means the schema depends on no other descriptor files.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0],
				assigner);
	}
}
