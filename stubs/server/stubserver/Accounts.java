// 替身：代替应用的服务器（测试用）。账户接口 /accountif/account/*：设备号、验证码、注册、
// 登录（账号登录与本机令牌登录）、重置密码、首次启动的默认订阅。账户只存在内存里。
package stubserver;

import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.Utils;

final class Accounts {

	/** 回答码：0 成功；以下为失败。 */
	static final int USER_NOT_FOUND = 601000101;
	static final int WRONG_PASSWORD = 601000102;
	static final int WRONG_VERIFY_CODE = 601000103;
	static final int ALREADY_REGISTERED = 601000104;
	static final int VERIFY_TOO_OFTEN = 601000105;
	/** 两次发验证码至少隔 30 秒（与应用按钮的倒计时一致）。 */
	static final long VERIFY_INTERVAL = 30000;

	private final StubServer s;

	Accounts(StubServer s) {
		this.s = s;
	}

	void routes() {
		s.route("/account/gid.do", this::gid);
		s.route("/account/gvc.do", this::gvc);
		s.route("/account/reg.do", this::reg);
		s.route("/account/pf.do", this::pf);
		s.route("/account/login.do", this::login);
		s.route("/account/default_order.do", this::defaultOrder);
	}

	/** 验证码按 gvc.do 收到的 mbe 存：应用把号码用 Utils.encryptMode 编码后发来。 */
	static String verifyKey(String phone) {
		return Utils.encryptMode(phone);
	}

	static String response(int result, Object... attrs) {
		Object[] all = new Object[attrs.length + 2];
		all[0] = "result";
		all[1] = result;
		System.arraycopy(attrs, 0, all, 2, attrs.length);
		return new Xml().leaf("response", all).finish();
	}

	private static String first(Request r, String name) {
		java.util.List<String> v = r.rawValues(name);
		return v.isEmpty() || v.get(0).length() == 0 ? null : Request.percentDecode(v.get(0));
	}

	private StubServer.Answer gid(Request r) {
		return StubServer.Answer.xml(response(0, "user_id", s.newUid()));
	}

	private StubServer.Answer gvc(Request r) {
		String key = first(r, "mbe");
		if (key == null) {
			return StubServer.Answer.xml(response(USER_NOT_FOUND));
		}
		synchronized (s) {
			String[] last = s.verifyCodes.get(key);
			long now = System.currentTimeMillis();
			if (last != null && now - Long.parseLong(last[1]) < VERIFY_INTERVAL) {
				return StubServer.Answer.xml(response(VERIFY_TOO_OFTEN));
			}
			s.verifyCodes.put(key, new String[] { s.newVerifyCode(), Long.toString(now) });
		}
		return StubServer.Answer.xml(response(0));
	}

	/** 验证码对得上就用掉它。 */
	private boolean takeCode(String phone, String code) {
		synchronized (s) {
			String key = verifyKey(phone);
			String[] sent = s.verifyCodes.get(key);
			if (sent == null || code == null || !sent[0].equals(code.trim())) {
				return false;
			}
			s.verifyCodes.remove(key);
			return true;
		}
	}

	private StubServer.Answer reg(Request r) {
		String phone = r.phone();
		String pw = first(r, "pw");
		if (phone == null || pw == null) {
			return StubServer.Answer.xml(response(USER_NOT_FOUND));
		}
		synchronized (s) {
			if (s.users.containsKey(phone)) {
				return StubServer.Answer.xml(response(ALREADY_REGISTERED));
			}
			if (!takeCode(phone, r.param("verify"))) {
				return StubServer.Answer.xml(response(WRONG_VERIFY_CODE));
			}
			Data.User u = new Data.User();
			u.phone = phone;
			u.pwSent = pw;
			String name = r.des("user_name");
			for (int i = 0; name != null && i < 2 && name.indexOf('%') >= 0; i++) {
				name = Request.formDecode(name);
			}
			u.name = name != null ? name : phone;
			s.users.put(phone, u);
		}
		return StubServer.Answer.xml(response(0));
	}

	private StubServer.Answer pf(Request r) {
		String phone = r.phone();
		String pw = first(r, "npw");
		if (pw == null) {
			pw = first(r, "pw");
		}
		synchronized (s) {
			Data.User u = phone == null ? null : s.users.get(phone);
			if (u == null || pw == null) {
				return StubServer.Answer.xml(response(USER_NOT_FOUND));
			}
			if (!takeCode(phone, r.param("verify"))) {
				return StubServer.Answer.xml(response(WRONG_VERIFY_CODE));
			}
			u.password = null;
			u.pwSent = pw;
		}
		return StubServer.Answer.xml(response(0));
	}

	private static boolean passwordMatches(Data.User u, String pw) {
		if (u.pwSent != null) {
			return u.pwSent.equals(pw);
		}
		return u.password != null && (Utils.encryptMode(u.password).equals(pw) || u.password.equals(pw));
	}

	private StubServer.Answer login(Request r) {
		Data.User u;
		String did = r.did();
		if ("0".equals(r.param("type"))) {
			// 本机登录：按 IMSI 认出号码，否则按这台设备上次登录的号码
			String imsi = r.des("imsi");
			synchronized (s) {
				u = null;
				for (Data.User x : s.users.values()) {
					if (imsi != null && imsi.equals(x.imsi)) {
						u = x;
					}
				}
				if (u == null && did != null && s.devicePhones.containsKey(did)) {
					u = s.users.get(s.devicePhones.get(did));
				}
			}
			if (u == null) {
				// 认不出号码：成功码但没有 user_mobile，应用据此提示本机登录失败
				return StubServer.Answer.xml(response(0, "user_id", did));
			}
		} else {
			String phone = r.phone();
			String pw = first(r, "pw");
			synchronized (s) {
				u = phone == null ? null : s.users.get(phone);
				if (u == null) {
					return StubServer.Answer.xml(response(USER_NOT_FOUND));
				}
				if (pw == null || !passwordMatches(u, pw)) {
					return StubServer.Answer.xml(response(WRONG_PASSWORD));
				}
				if (did != null && did.length() > 0) {
					s.devicePhones.put(did, u.phone);
				}
			}
		}
		synchronized (s) {
			if (u.uid == null) {
				u.uid = s.newUid();
			}
			return StubServer.Answer.xml(response(0, "user_id", u.uid, "uc_id", "uc" + u.uid,
					"user_mobile", DESPlus.encode(u.phone), "user_name", DESPlus.encode(u.name),
					"user_province", u.province, "tone_open", u.toneOpen, "member_level", u.memberLevel));
		}
	}

	private StubServer.Answer defaultOrder(Request r) {
		Xml x = new Xml().open("page", "result", 0, "lastmodify", Xml.LASTMODIFY)
				.open("block", "type", 1, "num", s.data.defaultMags.size());
		for (String id : s.data.defaultMags) {
			Data.Magazine m = s.data.magazines.get(id);
			x.leaf("item", "vpid", m.id, "vpname", m.name, "vpimg", Files.coverUrl(s, m.id),
					"select", s.data.defaultSelected.contains(id) ? 0 : 1);
		}
		return StubServer.Answer.xml(x.finish());
	}
}
