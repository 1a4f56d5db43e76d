package com.garretix.corassist.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The assist service's messages (proto2, package Clashroyale), with the members the app calls;
 * App/AppRequester posts each *_Req as the body and reads the *_Resp from the reply:
 * <pre>
 * enum AssistStatus { S_CLOSED = 0; S_ACTIVE = 1; S_FREEZED = 2; S_AUTO_FREEZED = 3; }
 * enum LoginStatus  { S_UNINIT = 0; S_SUCC = 1; S_FAIL = 2; }
 * enum BoxType      { T_WOODEN = 0; T_SILVER = 1; T_GOLDEN = 2; T_GIANT = 3; T_MAGICAL = 4; T_SUPER_MAGICAL = 5; }
 * enum BoxStatus    { S_READY = 0; S_PENDING = 1; S_TICKTACK = 2; }
 * message Header      { optional int32 status = 1; optional string message = 2; }
 * message ClientInfo  { optional string android_id = 1; imei = 2; mac = 3; imsi = 4; platform = 5; sdk_ver = 6;
 *                       model = 7; android_ver = 8; net = 9; serial = 10; }   // all optional string
 * message CreateAssist_Req  { optional string phone = 1; uid = 2; access_token = 3; device_id = 4; push_client_id = 5;
 *                             pack_name = 6; virtual_id = 7; optional bytes certificate = 8; optional ClientInfo client_info = 9; }
 * message CreateAssist_Resp { optional Header header = 1; optional string assist_id = 2; optional bool new = 3; }
 * message StartAssist_Req   { optional string uid = 1; access_token = 2; assist_id = 3; section = 4; }
 * message ActiveAssist_Req, FreezeAssist_Req, CloseAssist_Req { optional string uid = 1; access_token = 2; assist_id = 3; }
 * message StartAssist_Resp, ActiveAssist_Resp, FreezeAssist_Resp, CloseAssist_Resp { optional Header header = 1; }
 * message GetAssistList_Req  { optional string uid = 1; access_token = 2; virtual_id = 3; }
 * message GetAssistList_Resp { optional Header header = 1; repeated AssistInfo assist_list = 2; }
 * message AssistInfo  { optional string assist_id = 1; pack_name = 2; optional AssistStatus status = 3;
 *                       optional LoginStatus login_status = 4; optional int64 next_schedule_time = 5; prev_schedule_time = 6; } // seconds
 * message GetPackageList_Resp { optional Header header = 1; repeated PackageInfo package_list = 2; }   // a plain GET
 * message PackageInfo { optional string pack_name = 1; optional int32 ver_code = 2; optional string icon = 3; remark = 4;
 *                       optional int32 recommand = 5; }
 * message GetBoxList_Req  { optional string uid = 1; assist_id = 2; access_token = 3; }
 * message GetBoxList_Resp { optional Header header = 1; optional int32 box_total = 2; unlock_slot = 3; repeated BoxInfo box_list = 4; }
 * message BoxInfo { optional int32 id = 1; slot = 2; optional BoxType type = 3; optional BoxStatus status = 4;
 *                   optional int64 estimate_time = 5; }   // seconds
 * </pre>
 */
public final class Clashroyale {
	private Clashroyale() {
	}

	/** Base of the messages: writes its set fields in field order and reads them back by tag. */
	abstract static class Message implements Cloneable {
		void writeTo(CodedOutputStream out) throws IOException {
		}

		/** false when the tag is none of this message's fields (it is skipped). */
		boolean readField(CodedInputStream in, int tag) throws IOException {
			return false;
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

		@SuppressWarnings("unchecked")
		<T extends Message> T copy() {
			try {
				return (T) clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}

		static <T extends Message> T parse(T message, byte[] data) throws InvalidProtocolBufferException {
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

		static <T extends Message> T readMessage(CodedInputStream in, T message) throws IOException {
			return parse(message, in.readByteArray());
		}

		static void write(CodedOutputStream out, int field, String value) throws IOException {
			if (value != null) {
				out.writeString(field, value);
			}
		}

		static void write(CodedOutputStream out, int field, Message value) throws IOException {
			if (value != null) {
				out.writeByteArray(field, value.toByteArray());
			}
		}

		static boolean is(int tag, int field) {
			return WireFormat.getTagFieldNumber(tag) == field;
		}
	}

	/** Each enum value's number is its position. */
	public enum AssistStatus {
		S_CLOSED, S_ACTIVE, S_FREEZED, S_AUTO_FREEZED;

		public int getNumber() {
			return ordinal();
		}
	}

	public enum LoginStatus {
		S_UNINIT, S_SUCC, S_FAIL;

		public int getNumber() {
			return ordinal();
		}
	}

	public enum BoxType {
		T_WOODEN, T_SILVER, T_GOLDEN, T_GIANT, T_MAGICAL, T_SUPER_MAGICAL;

		public int getNumber() {
			return ordinal();
		}
	}

	public enum BoxStatus {
		S_READY, S_PENDING, S_TICKTACK;

		public int getNumber() {
			return ordinal();
		}
	}

	/** An enum read off the wire; an unknown number keeps the field's default, as in proto2. */
	static <E extends Enum<E>> E forNumber(E[] values, int number, E fallback) {
		return number >= 0 && number < values.length ? values[number] : fallback;
	}

	public static final class Header extends Message {
		private int status;
		private String message = "";

		public int getStatus() {
			return status;
		}

		public String getMessage() {
			return message;
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (is(tag, 1)) {
				status = in.readInt32();
			} else if (is(tag, 2)) {
				message = in.readString();
			} else {
				return false;
			}
			return true;
		}
	}

	/** A reply that carries only its header (and the base of those that carry more). */
	abstract static class Resp extends Message {
		private Header header;

		public Header getHeader() {
			return header == null ? new Header() : header;
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (is(tag, 1)) {
				header = readMessage(in, new Header());
				return true;
			}
			return false;
		}
	}

	public static final class ClientInfo extends Message {
		private final String[] values = new String[10];

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			for (int i = 0; i < values.length; i++) {
				write(out, i + 1, values[i]);
			}
		}

		public static final class Builder {
			private final ClientInfo message = new ClientInfo();

			private Builder set(int field, String value) {
				message.values[field - 1] = value;
				return this;
			}

			public Builder setAndroidId(String value) {
				return set(1, value);
			}

			public Builder setImei(String value) {
				return set(2, value);
			}

			public Builder setMac(String value) {
				return set(3, value);
			}

			public Builder setImsi(String value) {
				return set(4, value);
			}

			public Builder setPlatform(String value) {
				return set(5, value);
			}

			public Builder setSdkVer(String value) {
				return set(6, value);
			}

			public Builder setModel(String value) {
				return set(7, value);
			}

			public Builder setAndroidVer(String value) {
				return set(8, value);
			}

			public Builder setNet(String value) {
				return set(9, value);
			}

			public Builder setSerial(String value) {
				return set(10, value);
			}

			public ClientInfo build() {
				ClientInfo info = new ClientInfo();
				System.arraycopy(message.values, 0, info.values, 0, info.values.length);
				return info;
			}
		}
	}

	public static final class CreateAssist_Req extends Message {
		private String phone, uid, accessToken, deviceId, pushClientId, packName, virtualId;
		private ByteString certificate;
		private ClientInfo clientInfo;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			write(out, 1, phone);
			write(out, 2, uid);
			write(out, 3, accessToken);
			write(out, 4, deviceId);
			write(out, 5, pushClientId);
			write(out, 6, packName);
			write(out, 7, virtualId);
			if (certificate != null) {
				out.writeBytes(8, certificate);
			}
			write(out, 9, clientInfo);
		}

		public static final class Builder {
			private final CreateAssist_Req message = new CreateAssist_Req();

			public Builder setPhone(String value) {
				message.phone = value;
				return this;
			}

			public Builder setUid(String value) {
				message.uid = value;
				return this;
			}

			public Builder setAccessToken(String value) {
				message.accessToken = value;
				return this;
			}

			public Builder setDeviceId(String value) {
				message.deviceId = value;
				return this;
			}

			public Builder setPushClientId(String value) {
				message.pushClientId = value;
				return this;
			}

			public Builder setPackName(String value) {
				message.packName = value;
				return this;
			}

			public Builder setVirtualId(String value) {
				message.virtualId = value;
				return this;
			}

			public Builder setCertificate(ByteString value) {
				message.certificate = value;
				return this;
			}

			public Builder setClientInfo(ClientInfo value) {
				message.clientInfo = value;
				return this;
			}

			public CreateAssist_Req build() {
				return message.copy();
			}
		}
	}

	public static final class CreateAssist_Resp extends Resp {
		private String assistId = "";
		private Boolean isNew;

		public static CreateAssist_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new CreateAssist_Resp(), data);
		}

		public String getAssistId() {
			return assistId;
		}

		public boolean hasNew() {
			return isNew != null;
		}

		public boolean getNew() {
			return isNew != null && isNew;
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (is(tag, 2)) {
				assistId = in.readString();
			} else if (is(tag, 3)) {
				isNew = in.readBool();
			} else {
				return super.readField(in, tag);
			}
			return true;
		}
	}

	/** The requests that name an assist: uid = 1, access_token = 2, assist_id = 3 (StartAssist adds section = 4). */
	abstract static class AssistReq extends Message {
		String uid, accessToken, assistId, section;

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			write(out, 1, uid);
			write(out, 2, accessToken);
			write(out, 3, assistId);
			write(out, 4, section);
		}
	}

	@SuppressWarnings("unchecked")
	abstract static class AssistReqBuilder<M extends AssistReq, B extends AssistReqBuilder<M, B>> {
		final M message;

		AssistReqBuilder(M message) {
			this.message = message;
		}

		public B setUid(String value) {
			message.uid = value;
			return (B) this;
		}

		public B setAccessToken(String value) {
			message.accessToken = value;
			return (B) this;
		}

		public B setAssistId(String value) {
			message.assistId = value;
			return (B) this;
		}

		public M build() {
			return message.copy();
		}
	}

	public static final class StartAssist_Req extends AssistReq {
		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder extends AssistReqBuilder<StartAssist_Req, Builder> {
			Builder() {
				super(new StartAssist_Req());
			}

			public Builder setSection(String value) {
				message.section = value;
				return this;
			}
		}
	}

	public static final class ActiveAssist_Req extends AssistReq {
		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder extends AssistReqBuilder<ActiveAssist_Req, Builder> {
			Builder() {
				super(new ActiveAssist_Req());
			}
		}
	}

	public static final class FreezeAssist_Req extends AssistReq {
		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder extends AssistReqBuilder<FreezeAssist_Req, Builder> {
			Builder() {
				super(new FreezeAssist_Req());
			}
		}
	}

	public static final class CloseAssist_Req extends AssistReq {
		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder extends AssistReqBuilder<CloseAssist_Req, Builder> {
			Builder() {
				super(new CloseAssist_Req());
			}
		}
	}

	public static final class StartAssist_Resp extends Resp {
		public static StartAssist_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new StartAssist_Resp(), data);
		}
	}

	public static final class ActiveAssist_Resp extends Resp {
		public static ActiveAssist_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new ActiveAssist_Resp(), data);
		}
	}

	public static final class FreezeAssist_Resp extends Resp {
		public static FreezeAssist_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new FreezeAssist_Resp(), data);
		}
	}

	public static final class CloseAssist_Resp extends Resp {
		public static CloseAssist_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new CloseAssist_Resp(), data);
		}
	}

	public static final class GetAssistList_Req extends Message {
		private String uid, accessToken, virtualId;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			write(out, 1, uid);
			write(out, 2, accessToken);
			write(out, 3, virtualId);
		}

		public static final class Builder {
			private final GetAssistList_Req message = new GetAssistList_Req();

			public Builder setUid(String value) {
				message.uid = value;
				return this;
			}

			public Builder setAccessToken(String value) {
				message.accessToken = value;
				return this;
			}

			public Builder setVirtualId(String value) {
				message.virtualId = value;
				return this;
			}

			public GetAssistList_Req build() {
				return message.copy();
			}
		}
	}

	public static final class AssistInfo extends Message {
		private String assistId = "", packName = "";
		private AssistStatus status = AssistStatus.S_CLOSED;
		private LoginStatus loginStatus = LoginStatus.S_UNINIT;
		private long nextScheduleTime, prevScheduleTime;

		public String getAssistId() {
			return assistId;
		}

		public String getPackName() {
			return packName;
		}

		public AssistStatus getStatus() {
			return status;
		}

		public LoginStatus getLoginStatus() {
			return loginStatus;
		}

		public long getNextScheduleTime() {
			return nextScheduleTime;
		}

		public long getPrevScheduleTime() {
			return prevScheduleTime;
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			switch (WireFormat.getTagFieldNumber(tag)) {
				case 1: assistId = in.readString(); break;
				case 2: packName = in.readString(); break;
				case 3: status = forNumber(AssistStatus.values(), in.readEnum(), status); break;
				case 4: loginStatus = forNumber(LoginStatus.values(), in.readEnum(), loginStatus); break;
				case 5: nextScheduleTime = in.readInt64(); break;
				case 6: prevScheduleTime = in.readInt64(); break;
				default: return false;
			}
			return true;
		}
	}

	public static final class GetAssistList_Resp extends Resp {
		private final List<AssistInfo> assistList = new ArrayList<>();

		public static GetAssistList_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new GetAssistList_Resp(), data);
		}

		public int getAssistListCount() {
			return assistList.size();
		}

		public AssistInfo getAssistList(int index) {
			return assistList.get(index);
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (is(tag, 2)) {
				assistList.add(readMessage(in, new AssistInfo()));
				return true;
			}
			return super.readField(in, tag);
		}
	}

	public static final class PackageInfo extends Message {
		private String packName = "", icon = "", remark = "";
		private int verCode, recommand;

		public String getPackName() {
			return packName;
		}

		public int getVerCode() {
			return verCode;
		}

		public String getIcon() {
			return icon;
		}

		public String getRemark() {
			return remark;
		}

		public int getRecommand() {
			return recommand;
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			switch (WireFormat.getTagFieldNumber(tag)) {
				case 1: packName = in.readString(); break;
				case 2: verCode = in.readInt32(); break;
				case 3: icon = in.readString(); break;
				case 4: remark = in.readString(); break;
				case 5: recommand = in.readInt32(); break;
				default: return false;
			}
			return true;
		}
	}

	public static final class GetPackageList_Resp extends Resp {
		private final List<PackageInfo> packageList = new ArrayList<>();

		public static GetPackageList_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new GetPackageList_Resp(), data);
		}

		public int getPackageListCount() {
			return packageList.size();
		}

		public PackageInfo getPackageList(int index) {
			return packageList.get(index);
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			if (is(tag, 2)) {
				packageList.add(readMessage(in, new PackageInfo()));
				return true;
			}
			return super.readField(in, tag);
		}
	}

	public static final class GetBoxList_Req extends Message {
		private String uid, assistId, accessToken;

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void writeTo(CodedOutputStream out) throws IOException {
			write(out, 1, uid);
			write(out, 2, assistId);
			write(out, 3, accessToken);
		}

		public static final class Builder {
			private final GetBoxList_Req message = new GetBoxList_Req();

			public Builder setUid(String value) {
				message.uid = value;
				return this;
			}

			public Builder setAssistId(String value) {
				message.assistId = value;
				return this;
			}

			public Builder setAccessToken(String value) {
				message.accessToken = value;
				return this;
			}

			public GetBoxList_Req build() {
				return message.copy();
			}
		}
	}

	public static final class BoxInfo extends Message {
		private int id, slot;
		private BoxType type = BoxType.T_WOODEN;
		private BoxStatus status = BoxStatus.S_READY;
		private long estimateTime;

		public int getId() {
			return id;
		}

		public int getSlot() {
			return slot;
		}

		public BoxType getType() {
			return type;
		}

		public BoxStatus getStatus() {
			return status;
		}

		public long getEstimateTime() {
			return estimateTime;
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			switch (WireFormat.getTagFieldNumber(tag)) {
				case 1: id = in.readInt32(); break;
				case 2: slot = in.readInt32(); break;
				case 3: type = forNumber(BoxType.values(), in.readEnum(), type); break;
				case 4: status = forNumber(BoxStatus.values(), in.readEnum(), status); break;
				case 5: estimateTime = in.readInt64(); break;
				default: return false;
			}
			return true;
		}
	}

	public static final class GetBoxList_Resp extends Resp {
		private int boxTotal, unlockSlot;
		private final List<BoxInfo> boxList = new ArrayList<>();

		public static GetBoxList_Resp parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return parse(new GetBoxList_Resp(), data);
		}

		public int getBoxTotal() {
			return boxTotal;
		}

		public int getUnlockSlot() {
			return unlockSlot;
		}

		public int getBoxListCount() {
			return boxList.size();
		}

		public BoxInfo getBoxList(int index) {
			return boxList.get(index);
		}

		@Override
		boolean readField(CodedInputStream in, int tag) throws IOException {
			switch (WireFormat.getTagFieldNumber(tag)) {
				case 2: boxTotal = in.readInt32(); break;
				case 3: unlockSlot = in.readInt32(); break;
				case 4: boxList.add(readMessage(in, new BoxInfo())); break;
				default: return super.readField(in, tag);
			}
			return true;
		}
	}
}
