package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the helper module's assist service (corassist App/AppRequester): protobuf bodies
 * (the fields of corassist.pb.Clashroyale, read and written here with protobuf-java's coded
 * streams) under /assist/*, and the JSON card list and setting under /cr/get_request_card and
 * /cr/set_request_card. Assists and
 * their boxes live in memory. A request whose uid and token are not a live login of the cloud's
 * accounts is refused (header status 401), an unknown assist answers 404. What the game reports
 * from the cloud (the user logged in, the boxes it sees) comes in through {@link #login} and
 * {@link #addBox}.
 */
public class CorAssist {
	/** AssistStatus, LoginStatus, BoxStatus numbers. */
	public static final int S_CLOSED = 0, S_ACTIVE = 1, S_FREEZED = 2, S_AUTO_FREEZED = 3;
	public static final int LOGIN_UNINIT = 0, LOGIN_SUCC = 1;
	public static final int BOX_READY = 0, BOX_PENDING = 1, BOX_TICKTACK = 2;
	/** The next check the service schedules for an active assist, in seconds. */
	public static final long SCHEDULE_SECONDS = 3600;

	public static final class Assist {
		public final String id, uid, virtualId, packName;
		public volatile int status = S_ACTIVE, loginStatus = LOGIN_UNINIT;
		public volatile long nextScheduleTime, prevScheduleTime;
		public final List<long[]> boxes = new ArrayList<>();   // {id, slot, type, status, estimate_time}
		public volatile int boxTotal;

		Assist(String id, String uid, String virtualId, String packName) {
			this.id = id;
			this.uid = uid;
			this.virtualId = virtualId;
			this.packName = packName;
		}
	}

	/** The game packages offered, {pack_name, ver_code, remark, recommand}. */
	public final List<Object[]> packages = new ArrayList<>();
	public final Map<String, Assist> assists = new ConcurrentHashMap<>();
	/** The cards a device may ask for, {card_name, card_desc}. */
	public final List<String[]> cards = new ArrayList<>();
	/** The card each device asks for ("" when asking is off). */
	public final Map<String, String> requestCards = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();
	private final StandInCloud cloud;
	private static final Map<StandInCloud, CorAssist> installed = new ConcurrentHashMap<>();

	private CorAssist(StandInCloud cloud) {
		this.cloud = cloud;
		packages.add(new Object[]{"com.game.assist.official", 192, "官方", 1});
		packages.add(new Object[]{"com.game.assist.store", 192, "商店", 0});
		cards.add(new String[]{"knight", "骑士"});
		cards.add(new String[]{"archers", "弓箭手"});
	}

	public static CorAssist of(StandInCloud cloud) {
		return installed.get(cloud);
	}

	public static void install(StandInCloud cloud) {
		CorAssist service = new CorAssist(cloud);
		installed.put(cloud, service);
		cloud.http.createContext("/assist/", exchange -> {
			Http http = new Http(exchange);
			byte[] reply = service.handle(http.path.substring("/assist/".length()), read(http.body));
			http.send(200, "application/octet-stream", reply);
		});
		cloud.http.createContext("/cr/get_request_card", exchange -> {
			Http http = new Http(exchange);
			String card = service.requestCards.getOrDefault(http.param("deviceId"), "");
			JsonArray supportCards = new JsonArray();
			for (String[] supported : service.cards) {
				JsonObject item = new JsonObject();
				item.addProperty("card_name", supported[0]);
				item.addProperty("card_desc", supported[1]);
				item.addProperty("icon", cloud.api.iconUrl(supported[0]));
				supportCards.add(item);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("ret", 0);
			reply.addProperty("msg", "");
			reply.addProperty("cardName", card);
			reply.addProperty("enable", !card.isEmpty());
			reply.add("supportCards", supportCards);
			http.sendJson(reply);
		});
		cloud.http.createContext("/cr/set_request_card", exchange -> {
			Http http = new Http(exchange);
			service.requestCards.put(http.param("deviceId"), "0".equals(http.param("enable")) ? "" : http.param("cardName"));
			http.send(200, "application/json", "{\"ret\":0,\"msg\":\"\"}".getBytes("UTF-8"));
		});
	}

	/** The user logged the game in on the cloud device: the assist starts its schedule. */
	public void login(String assistId) {
		Assist assist = assists.get(assistId);
		assist.loginStatus = LOGIN_SUCC;
		assist.prevScheduleTime = System.currentTimeMillis() / 1000;
		assist.nextScheduleTime = assist.prevScheduleTime + SCHEDULE_SECONDS;
	}

	/** A box the game shows in a slot; estimate is the unlock's end in seconds (0 when none). */
	public void addBox(String assistId, int slot, int type, int status, long estimate) {
		Assist assist = assists.get(assistId);
		assist.boxes.add(new long[]{ids.incrementAndGet(), slot, type, status, estimate});
		assist.boxTotal++;
	}

	/** The assists of a user on a virtual device, oldest first. */
	public List<Assist> assistsOf(String uid, String virtualId) {
		List<Assist> list = new ArrayList<>();
		for (Assist assist : assists.values()) {
			if (assist.uid.equals(uid) && assist.virtualId.equals(virtualId)) {
				list.add(assist);
			}
		}
		list.sort((a, b) -> Integer.parseInt(a.id.substring(1)) - Integer.parseInt(b.id.substring(1)));
		return list;
	}

	private byte[] handle(String action, Map<Integer, Object> req) throws IOException {
		if (action.equals("get_package_list")) {
			Msg resp = new Msg().header(0, "");
			for (Object[] pack : packages) {
				resp.message(2, new Msg().string(1, (String) pack[0]).int64(2, (Integer) pack[1])
						.string(3, "").string(4, (String) pack[2]).int64(5, (Integer) pack[3]));
			}
			return resp.bytes();
		}
		if (action.equals("report_game")) {
			return new byte[0];
		}
		// CreateAssist_Req: uid 2, access_token 3; GetBoxList_Req: uid 1, assist_id 2, token 3; the rest: uid 1, token 2, 3.
		boolean create = action.equals("create_assist"), boxes = action.equals("get_box_list");
		String uid = text(req, create ? 2 : 1), token = text(req, create ? 3 : boxes ? 3 : 2);
		CloudApi.Account account = cloud.api.sessionOf(token);
		if (account == null || !account.uid.equals(uid)) {
			return new Msg().header(401, "not logged in").bytes();
		}
		if (create) {
			String virtualId = text(req, 7), pack = text(req, 6);
			for (Assist assist : assistsOf(uid, virtualId)) {
				if (assist.packName.equals(pack)) {
					return new Msg().header(0, "").string(2, assist.id).int64(3, 0).bytes();
				}
			}
			Assist assist = new Assist("A" + ids.incrementAndGet(), uid, virtualId, pack);
			assists.put(assist.id, assist);
			return new Msg().header(0, "").string(2, assist.id).int64(3, 1).bytes();
		}
		if (action.equals("get_assist_list")) {
			Msg resp = new Msg().header(0, "");
			for (Assist assist : assistsOf(uid, text(req, 3))) {
				resp.message(2, new Msg().string(1, assist.id).string(2, assist.packName).int64(3, assist.status)
						.int64(4, assist.loginStatus).int64(5, assist.nextScheduleTime).int64(6, assist.prevScheduleTime));
			}
			return resp.bytes();
		}
		Assist assist = assists.get(text(req, boxes ? 2 : 3));
		if (assist == null || !assist.uid.equals(uid)) {
			return new Msg().header(404, "no such assist").bytes();
		}
		switch (action) {
			case "get_box_list": {
				Msg resp = new Msg().header(0, "").int64(2, assist.boxTotal);
				long unlockSlot = -1;
				for (long[] box : assist.boxes) {
					resp.message(4, new Msg().int64(1, box[0]).int64(2, box[1]).int64(3, box[2]).int64(4, box[3]).int64(5, box[4]));
					unlockSlot = box[3] == BOX_TICKTACK ? box[1] : unlockSlot;
				}
				return resp.int64(3, unlockSlot).bytes();
			}
			case "active_assist":
				assist.status = S_ACTIVE;
				assist.nextScheduleTime = System.currentTimeMillis() / 1000 + SCHEDULE_SECONDS;
				break;
			case "freeze_assist":
				assist.status = S_FREEZED;
				break;
			case "close_assist":
				assists.remove(assist.id);
				break;
			case "start_assist":
				break;
			default:
				return new Msg().header(404, "no such action").bytes();
		}
		return new Msg().header(0, "").bytes();
	}

	private static String text(Map<Integer, Object> fields, int number) {
		Object value = fields.get(number);
		return value instanceof ByteString ? ((ByteString) value).toStringUtf8() : "";
	}

	/** A message's fields by number: varints as Long, length-delimited as ByteString (last wins). */
	private static Map<Integer, Object> read(byte[] data) throws IOException {
		Map<Integer, Object> fields = new HashMap<>();
		CodedInputStream in = CodedInputStream.newInstance(data);
		int tag;
		while ((tag = in.readTag()) != 0) {
			int type = WireFormat.getTagWireType(tag);
			if (type == WireFormat.WIRETYPE_VARINT) {
				fields.put(WireFormat.getTagFieldNumber(tag), in.readInt64());
			} else if (type == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
				fields.put(WireFormat.getTagFieldNumber(tag), in.readBytes());
			} else {
				in.skipField(tag);
			}
		}
		return fields;
	}

	/** A message written field by field. */
	private static final class Msg {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final CodedOutputStream out = CodedOutputStream.newInstance(bytes);

		Msg header(int status, String message) throws IOException {
			return message(1, new Msg().int64(1, status).string(2, message));
		}

		Msg int64(int field, long value) throws IOException {
			out.writeInt64(field, value);
			return this;
		}

		Msg string(int field, String value) throws IOException {
			out.writeString(field, value);
			return this;
		}

		Msg message(int field, Msg value) throws IOException {
			out.writeByteArray(field, value.bytes());
			return this;
		}

		byte[] bytes() throws IOException {
			out.flush();
			return bytes.toByteArray();
		}
	}
}
