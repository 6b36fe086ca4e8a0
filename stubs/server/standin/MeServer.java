/*
 * Stand-in for the platform's servers, which cannot be had: the Me open server (/MeOpen/... on the configured Me server
 * address and on the fixed ones, and /mobile/getVersion on port 80), the CA token server (/OpenCA/getBootToken and
 * /OpenCA/getSubToken) and the circle image host (/circle/...). Accounts with their CA passwords and followed apps, the
 * app catalogue, departments, messages, versions and circle photos are seeded from medata.json beside this file; the CA
 * keys are read from ../ca_keys.txt. Boot and sub tokens, follows, pushed logs and callbacks are kept in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.AppServer.hex;
import static standin.AppServer.map;

public final class MeServer {

	private static final Path DATA = Paths.get("stubs/server/standin/medata.json");
	private static final Path KEYS = Paths.get("stubs/server/ca_keys.txt");

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final Data d;
	private final PrivateKey rsa;
	private final SecretKey des;
	private final IvParameterSpec iv;
	private final Map<String, Account> boots = new HashMap<>();
	private final Map<String, Account> subs = new HashMap<>();
	private final List<Map<String, String>> logs = new ArrayList<>();
	private final List<Map<String, String>> callbacks = new ArrayList<>();

	MeServer() throws IOException {
		try (Reader in = Files.newBufferedReader(DATA, UTF_8)) {
			d = gson.fromJson(in, Data.class);
		}
		String keys = new String(Files.readAllBytes(KEYS), UTF_8);
		try {
			rsa = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(find(keys, "Base64\\):\\s*(\\S+)"))));
			des = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(find(keys, "3DES key:\\s*(\\S+)").getBytes(UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		iv = new IvParameterSpec(find(keys, "3DES IV:\\s*(\\S+)").getBytes(UTF_8));
	}

	/** What pushLog received, in order: the form of each report (appKey, phone, v, content). */
	public synchronized List<Map<String, String>> logs() {
		return new ArrayList<>(logs);
	}

	/** The callback URLs called, in order: each call's parameters, with its `path` and the token's `account`. */
	public synchronized List<Map<String, String>> callbacks() {
		return new ArrayList<>(callbacks);
	}

	/** The version offered to an os ("android"); a test sets its v above the manifest's versionCode (90) to offer an update. */
	public Version version(String os) {
		return d.versions.get(os);
	}

	// ---- HTTP: one method per context, each answers JSON (the CA: 3DES text, circle: a picture), 404 for an unknown call

	void open(HttpExchange ex) throws IOException {
		serve(ex, (path, p) -> {
			String call = path.substring("/MeOpen/".length());
			switch (call) {
			case "mobile/getAppInfo":
				return appInfo(p);
			case "mobile/getDept":
				return dept(p);
			case "mobile/getIMConfig":
				return imConfig(p);
			case "mobile/getMessage":
				return message(p);
			case "app/syncUserApps":
				return follow(p);
			case "pushLog":
				logs.add(p);
				return map("result", "1");
			default:
				return call.startsWith("callback/") ? callback(path, p) : null;
			}
		});
	}

	void version(HttpExchange ex) throws IOException {
		serve(ex, (path, p) -> !"/mobile/getVersion".equals(path) ? null
				: d.versions.containsKey(p.get("os")) ? d.versions.get(p.get("os")) : map());
	}

	void ca(HttpExchange ex) throws IOException {
		serve(ex, (path, p) -> {
			Object out = "/OpenCA/getBootToken".equals(path) ? bootToken(p) : "/OpenCA/getSubToken".equals(path) ? subToken(p) : null;
			if (out == null) {
				return null;
			}
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, des, iv);
			return Base64.getEncoder().encodeToString(c.doFinal(gson.toJson(out).getBytes(UTF_8)));
		});
	}

	/** The circle host's photos (`/circle<photo_src>`) and their thumbnails (`..._compress.jpg`), drawn as JPEG. */
	void circle(HttpExchange ex) throws IOException {
		serve(ex, (path, p) -> {
			String photo = path.substring("/circle".length());
			boolean thumb = !d.circle.contains(photo);
			if (thumb && !d.circle.contains(photo.replace("_compress.", "."))) {
				return null;
			}
			BufferedImage img = new BufferedImage(thumb ? 80 : 320, thumb ? 60 : 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((photo.replace("_compress.", ".").hashCode() & 0xFF) / 255f, 0.4f, 0.8f)));
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(Color.WHITE);
			g.fillRect(img.getWidth() / 4, img.getHeight() / 4, img.getWidth() / 2, img.getHeight() / 2);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		});
	}

	/** Reads the query and the form body, runs the call under the server's lock and writes what it gives. */
	private void serve(HttpExchange ex, Call call) throws IOException {
		try {
			Map<String, String> p = new LinkedHashMap<>();
			AppServer.form(ex.getRequestURI().getRawQuery(), p);
			AppServer.form(new String(AppServer.readAll(ex.getRequestBody()), UTF_8), p);
			Object out;
			synchronized (this) {
				out = call.answer(ex.getRequestURI().getPath(), p);
			}
			if (out == null) {
				AppServer.reply(ex, 404, "text/plain;charset=UTF-8", ("no such call: " + ex.getRequestURI().getPath()).getBytes(UTF_8));
			} else if (out instanceof Integer) {
				AppServer.reply(ex, (Integer) out, "text/plain;charset=UTF-8", "refused".getBytes(UTF_8));
			} else if (out instanceof byte[]) {
				AppServer.reply(ex, 200, "image/jpeg", (byte[]) out);
			} else if (out instanceof String) {
				AppServer.reply(ex, 200, "text/plain;charset=UTF-8", ((String) out).getBytes(UTF_8));
			} else {
				AppServer.reply(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(UTF_8));
			}
		} catch (Exception e) {
			AppServer.reply(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	// ---- CA

	/** State 0 with a new boot token, 15 with the account's current one, 2 for an unknown account, 3 for a wrong password. */
	private Map<String, Object> bootToken(Map<String, String> p) {
		Account a = account(p.get("clientId"));
		String password = decrypt(p.get("encodePass"));
		String token = null;
		int state = a == null ? 2 : !a.password.equals(password) ? 3 : 0;
		if (state == 0) {
			token = boots.entrySet().stream().filter(e -> e.getValue() == a).map(Map.Entry::getKey).findFirst().orElse(null);
			state = token == null ? 0 : 15;
			if (token == null) {
				token = hex();
				boots.put(token, a);
			}
		}
		return map("state", String.valueOf(state), "account", a == null ? String.valueOf(p.get("clientId")) : a.account,
				"mobile", a == null ? "" : a.mobile, "password", token == null ? "" : "[" + md5(password) + "]",
				"tokenCode", token == null ? "" : token);
	}

	/** The password the client encrypted with the CA's public key, or null when it does not decrypt. */
	private String decrypt(String encodePass) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, rsa);
			return new String(c.doFinal(Base64.getDecoder().decode(encodePass)), UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}

	/** State 0 with a new sub token for a boot token the CA issued; 1 (expired) for any other. */
	private Map<String, Object> subToken(Map<String, String> p) {
		Account a = boots.get(p.get("bootToken"));
		if (a == null) {
			return map("state", "1", "message", "根票据无效或已过期，请重新登录", "subToken", "");
		}
		String token = hex();
		subs.put(token, a);
		return map("state", "0", "message", "成功", "subToken", token);
	}

	// ---- Me open server: every call takes a sub token and answers for its account

	/** getAppInfo: the account's followed apps, each with its own md5; result "1" with no body when `sig` is their md5. */
	private Object appInfo(Map<String, String> p) {
		Account a = subs.get(p.get("token"));
		if (a == null) {
			return map("result", "2", "description", "子票据无效");
		}
		List<Object> body = new ArrayList<>();
		for (String key : a.apps) {
			Map<String, Object> app = new LinkedHashMap<>(app(key));
			app.put("md5", md5(gson.toJson(app)));
			body.add(app);
		}
		return changed(body, p.get("sig"));
	}

	/** getDept: the department tree, flag "1" on the departments the account may see. */
	private Object dept(Map<String, String> p) {
		Account a = subs.get(p.get("token"));
		return a == null ? map("result", "2", "description", "子票据无效") : changed(tree(d.depts, a), p.get("sig"));
	}

	private List<Object> tree(List<Dept> depts, Account a) {
		return depts.stream().map(x -> map("flag", a.depts.contains(x.deptid) ? "1" : "0", "deptid", x.deptid, "deptName", x.deptName,
				"children", tree(x.children, a))).collect(Collectors.toList());
	}

	private Map<String, Object> changed(List<Object> body, String sig) {
		String md5 = md5(gson.toJson(body));
		return md5.equals(sig) ? map("result", "1", "md5", md5) : map("result", "0", "md5", md5, "body", body);
	}

	/** getIMConfig: the account's IM token (`<account>@<id>`), result "0" for a wrong sub token. */
	private Object imConfig(Map<String, String> p) {
		Account a = subs.get(p.get("token"));
		return a == null ? map("result", "0", "body", null) : map("result", "1", "body", map("rongToken", a.account + "@" + hex()));
	}

	/** getMessage: the account's message with this idx as the body, else result "0" and no body. */
	private Object message(Map<String, String> p) {
		Account a = subs.get(p.get("token"));
		Msg m = a == null ? null : d.messages.stream().filter(x -> x.idx.equals(p.get("idx")) && x.to.contains(a.account)).findFirst().orElse(null);
		return m == null ? map("result", "0", "body", null) : map("result", "1", "body", m.body);
	}

	/** syncUserApps: jsonData [{appKey, status}] follows (1) or unfollows (0) each app; result 1, or 0 with a description. */
	private Object follow(Map<String, String> p) {
		Account a = subs.get(p.get("token"));
		if (a == null) {
			return map("result", 0, "description", "子票据无效");
		}
		for (Follow f : gson.fromJson(p.get("jsonData"), Follow[].class)) {
			if (app(f.appKey) == null) {
				return map("result", 0, "description", "应用不存在：" + f.appKey);
			} else if (f.status != 0 && f.status != 1) {
				return map("result", 0, "description", "关注状态无效：" + f.status);
			} else if (f.status == 0) {
				a.apps.remove(f.appKey);
			} else if (!a.apps.contains(f.appKey)) {
				a.apps.add(f.appKey);
			}
		}
		return map("result", 1);
	}

	/** A callbackurl action's URL: kept with the account of its token; a wrong token is refused (403). */
	private Object callback(String path, Map<String, String> p) {
		Account a = subs.get(p.get("token"));
		if (a == null) {
			return 403;
		}
		Map<String, String> c = new LinkedHashMap<>(p);
		c.put("path", path);
		c.put("account", a.account);
		callbacks.add(c);
		return map("result", "1");
	}

	// ---- helpers

	private Account account(String name) {
		return d.accounts.stream().filter(a -> a.account.equals(name)).findFirst().orElse(null);
	}

	private Map<String, Object> app(String appKey) {
		return d.apps.stream().filter(a -> appKey.equals(a.get("appKey"))).findFirst().orElse(null);
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(UTF_8))));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String find(String text, String regex) throws IOException {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			throw new IOException("ca_keys.txt has no " + regex);
		}
		return m.group(1);
	}

	// ---- types

	private interface Call {
		Object answer(String path, Map<String, String> p) throws Exception;
	}

	private static final class Data {
		List<Account> accounts;
		List<Map<String, Object>> apps;
		List<Dept> depts;
		List<Msg> messages;
		Map<String, Version> versions;
		List<String> circle;
	}

	private static final class Account {
		String account, password, mobile;
		List<String> apps, depts;
	}

	private static final class Dept {
		String deptid, deptName;
		List<Dept> children;
	}

	private static final class Follow {
		String appKey;
		int status;
	}

	private static final class Msg {
		String idx;
		List<String> to;
		Object body;
	}

	/** A version as VersionBean reads it: v (compared with the versionCode), t (the text shown), url (the download). */
	public static final class Version {
		public int v;
		public String t, url;
	}
}
