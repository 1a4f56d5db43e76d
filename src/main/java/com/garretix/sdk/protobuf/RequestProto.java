package com.garretix.sdk.protobuf;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * request.proto (proto2):
 * <pre>
 * message RequestHeader { optional int32 msg_id = 1; optional int32 type = 2; optional int32 flags = 3; }
 * </pre>
 */
public final class RequestProto {
	private RequestProto() {
	}

	public static final class RequestHeader extends ProtoMessage {
		private int msgId;
		private int type;
		private int flags;

		public static Builder newBuilder() {
			return new Builder();
		}

		public int getMsgId() {
			return msgId;
		}

		public int getType() {
			return type;
		}

		public int getFlags() {
			return flags;
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			out.writeInt32(1, msgId);
			out.writeInt32(2, type);
			out.writeInt32(3, flags);
		}

		public static final class Builder {
			private final RequestHeader message = new RequestHeader();

			public Builder setMsgId(int value) {
				message.msgId = value;
				return this;
			}

			public Builder setType(int value) {
				message.type = value;
				return this;
			}

			public Builder setFlags(int value) {
				message.flags = value;
				return this;
			}

			public RequestHeader build() {
				return message.copy();
			}
		}
	}
}
