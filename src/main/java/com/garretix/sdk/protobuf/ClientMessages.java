package com.garretix.sdk.protobuf;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * client_messages.proto (proto2), the agent connection's payloads; the frame type word tells which:
 * <pre>
 * import "request.proto"; import "common.proto";
 * message TouchRequest      { optional RequestHeader header = 1; optional string server_ip = 2; optional string session_id = 3; optional TouchEvent touch_event = 4; } // 1004
 * message KeepAlive         { optional RequestHeader header = 1; optional string server_ip = 2; optional string device_id = 3; }                                 // 1001
 * message ReportRequest     { optional RequestHeader header = 1; optional string server_ip = 2; optional string session_id = 3; optional KeyEvent key_event = 4; }     // 1003
 * message DeviceInfoRequest { optional RequestHeader header = 1; optional string server_ip = 2; optional string client_id = 3; optional string session_id = 4; } // 1005
 * message HandshakeRequest  { optional RequestHeader header = 1; }                                                                                           // 33791
 * message DeviceStatus      { }
 * message SessionResponse   { optional SessionStatus status = 1; }                                                                                           // 1023
 * message ClientMessage     { optional bytes content = 1; }                                                                                                  // 1022
 * message StatusMessage     { message Result { optional int32 code = 1; } optional Result result = 1; optional bytes message = 2; }                          // 33790
 * message ControlMessage    { }                                                                                                                              // 33773
 * </pre>
 */
public final class ClientMessages {
	private ClientMessages() {
	}

	private static void writeString(CodedOutputStream out, int field, String value) throws IOException {
		if (value != null) {
			out.writeString(field, value);
		}
	}

	private static void writeMessage(CodedOutputStream out, int field, Object value) throws IOException {
		if (value instanceof ProtoMessage) {
			out.writeByteArray(field, ((ProtoMessage) value).toByteArray());
		} else if (value != null) {
			out.writeMessage(field, (com.google.protobuf.MessageLite) value);
		}
	}

	public static final class TouchRequest extends ProtoMessage {
		private RequestProto.RequestHeader header;
		private String serverIp;
		private String sessionId;
		private CommonProto.TouchEvent touchEvent;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
			writeString(out, 2, serverIp);
			writeString(out, 3, sessionId);
			writeMessage(out, 4, touchEvent);
		}

		public static final class Builder {
			private final TouchRequest message = new TouchRequest();

			public Builder setHeader(RequestProto.RequestHeader value) {
				message.header = value;
				return this;
			}

			public Builder setServerIp(String value) {
				message.serverIp = value;
				return this;
			}

			public Builder setSessionId(String value) {
				message.sessionId = value;
				return this;
			}

			public Builder setTouchEvent(CommonProto.TouchEvent value) {
				message.touchEvent = value;
				return this;
			}

			public TouchRequest build() {
				return message.copy();
			}
		}
	}

	public static final class KeepAlive extends ProtoMessage {
		private RequestProto.RequestHeader header;
		private String serverIp;
		private String deviceId;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
			writeString(out, 2, serverIp);
			writeString(out, 3, deviceId);
		}

		public static final class Builder {
			private final KeepAlive message = new KeepAlive();

			public Builder setHeader(RequestProto.RequestHeader value) {
				message.header = value;
				return this;
			}

			public Builder setServerIp(String value) {
				message.serverIp = value;
				return this;
			}

			public Builder setDeviceId(String value) {
				message.deviceId = value;
				return this;
			}

			public KeepAlive build() {
				return message.copy();
			}
		}
	}

	public static final class ReportRequest extends ProtoMessage {
		private RequestProto.RequestHeader header;
		private String serverIp;
		private String sessionId;
		private CommonProto.KeyEvent2 keyEvent;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
			writeString(out, 2, serverIp);
			writeString(out, 3, sessionId);
			writeMessage(out, 4, keyEvent);
		}

		public static final class Builder {
			private final ReportRequest message = new ReportRequest();

			public Builder setHeader(RequestProto.RequestHeader value) {
				message.header = value;
				return this;
			}

			public Builder setServerIp(String value) {
				message.serverIp = value;
				return this;
			}

			public Builder setSessionId(String value) {
				message.sessionId = value;
				return this;
			}

			public Builder setKeyEvent(CommonProto.KeyEvent2 value) {
				message.keyEvent = value;
				return this;
			}

			public ReportRequest build() {
				return message.copy();
			}
		}
	}

	public static final class DeviceInfoRequest extends ProtoMessage {
		private RequestProto.RequestHeader header;
		private String serverIp;
		private String clientId;
		private String sessionId;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
			writeString(out, 2, serverIp);
			writeString(out, 3, clientId);
			writeString(out, 4, sessionId);
		}

		public static final class Builder {
			private final DeviceInfoRequest message = new DeviceInfoRequest();

			public Builder setHeader(RequestProto.RequestHeader value) {
				message.header = value;
				return this;
			}

			public Builder setServerIp(String value) {
				message.serverIp = value;
				return this;
			}

			public Builder setClientId(String value) {
				message.clientId = value;
				return this;
			}

			public Builder setSessionId(String value) {
				message.sessionId = value;
				return this;
			}

			public DeviceInfoRequest build() {
				return message.copy();
			}
		}
	}

	public static final class HandshakeRequest extends ProtoMessage {
		private RequestProto.RequestHeader header;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
		}

		public static final class Builder {
			private final HandshakeRequest message = new HandshakeRequest();

			public Builder setHeader(RequestProto.RequestHeader value) {
				message.header = value;
				return this;
			}

			public HandshakeRequest build() {
				return message.copy();
			}
		}
	}

	public static final class DeviceStatus extends ProtoMessage {
		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) {
		}

		public static final class Builder {
			public DeviceStatus build() {
				return new DeviceStatus();
			}
		}
	}

	public static final class SessionResponse extends ProtoMessage {
		private int status = -1;

		public static SessionResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new SessionResponse(), data);
		}

		/** A number the enum does not know reads as S_INVALID, proto2's first value. */
		public CommonProto.SessionStatus getStatus() {
			CommonProto.SessionStatus value = CommonProto.SessionStatus.forNumber(status);
			return value == null ? CommonProto.SessionStatus.S_INVALID : value;
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			out.writeEnum(1, status);
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (tag != (1 << 3)) {
				return false;
			}
			status = in.readEnum();
			return true;
		}
	}

	public static final class ClientMessage extends ProtoMessage {
		private ByteString content = ByteString.EMPTY;

		public static ClientMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new ClientMessage(), data);
		}

		public ByteString getContent() {
			return content;
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			out.writeBytes(1, content);
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (tag != ((1 << 3) | 2)) {
				return false;
			}
			content = in.readBytes();
			return true;
		}
	}

	public static final class StatusMessage extends ProtoMessage {
		private Result result = new Result();
		private ByteString message = ByteString.EMPTY;

		public static StatusMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new StatusMessage(), data);
		}

		public Result getResult() {
			return result;
		}

		public ByteString getMessage() {
			return message;
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, result);
			out.writeBytes(2, message);
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (tag == ((1 << 3) | 2)) {
				result = parse(new Result(), in.readBytes().toByteArray());
				return true;
			} else if (tag == ((2 << 3) | 2)) {
				message = in.readBytes();
				return true;
			}
			return false;
		}

		public static final class Result extends ProtoMessage {
			private int code;

			public int getCode() {
				return code;
			}

			@Override
			void writeTo(CodedOutputStream out) throws IOException {
				out.writeInt32(1, code);
			}

			@Override
			boolean readField(CodedInputStream in, int tag) throws IOException {
				if (tag != (1 << 3)) {
					return false;
				}
				code = in.readInt32();
				return true;
			}
		}
	}

	/** No field of it is known; it keeps what it carries and logs it when processed. */
	public static final class ControlMessage extends ProtoMessage {
		private UnknownFieldSet fields = UnknownFieldSet.getDefaultInstance();

		public static ControlMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
			ControlMessage message = new ControlMessage();
			message.fields = UnknownFieldSet.parseFrom(data);
			return message;
		}

		public void process() {
			Log.d("ClientMsg", "control message " + fields);
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			fields.writeTo(out);
		}
	}
}
