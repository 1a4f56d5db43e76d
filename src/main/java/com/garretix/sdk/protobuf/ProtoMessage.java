package com.garretix.sdk.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the proto2 messages in RequestProto and ClientMessages: each writes its set fields in
 * field order and reads them back by tag, skipping fields it does not know.
 */
public abstract class ProtoMessage implements Cloneable {

	abstract void writeTo(CodedOutputStream out) throws IOException;

	/** Returns false when the tag is not one of this message's fields. */
	boolean readField(CodedInputStream in, int tag) throws IOException {
		return false;
	}

	/** A builder's build(): a copy, so the builder can go on being changed and reused. */
	@SuppressWarnings("unchecked")
	<T extends ProtoMessage> T copy() {
		try {
			return (T) clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CodedOutputStream out = CodedOutputStream.newInstance(bytes);
			writeTo(out);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static <T extends ProtoMessage> T parse(T message, byte[] data) throws InvalidProtocolBufferException {
		try {
			CodedInputStream in = CodedInputStream.newInstance(data);
			int tag;
			while ((tag = in.readTag()) != 0) {
				if (!message.readField(in, tag) && !in.skipField(tag)) {
					break;
				}
			}
			return message;
		} catch (InvalidProtocolBufferException e) {
			throw e;
		} catch (IOException e) {
			throw new InvalidProtocolBufferException(e.getMessage());
		}
	}
}
