/*
 * Static helpers for the network check, resource strings, cache and temp directories created on
 * demand, and random file names. They also parse received attachment message bodies and check
 * whether an account's address book cache exists.
 */
package dalrevo.tools;

import android.content.Context;
import android.os.Environment;

import com.dalritra.android.me.Contants;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.DeviceUtils;
import com.dalritra.android.util.StringUtils;

import java.io.File;
import java.util.UUID;

/**
 * 常用工具：网络状态、资源字符串、本地目录、随机文件名、收到的附件消息正文的解析。
 */
public class Tools {

	/**
	 * 附件消息正文的格式："类型::地址"，类型为Contants.IMAGE、AUDIO或VIDEO。
	 */
	private static final String BODY_SEPARATOR = "::";

	public static boolean is_net_on(Context context) {
		return DeviceUtils.isNetOn(context);
	}

	public static String getStringFormRes(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 缓存文件目录，以分隔符结尾；不存在时创建。
	 */
	public static String get_file_path() {
		// The trailing separator lets callers append file names directly.
		String path = Contants.SD_CACHE_URL + "files" + File.separator;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 录音等临时文件的目录，以分隔符结尾；外部存储不可用或目录无法创建时返回null。
	 */
	public static String get_dir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		String path = Contants.CACHE_URL + "temp" + File.separator;
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return path;
	}

	public static String RandomString() {
		// Gives 32 hex characters: the random UUID with its four hyphens removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 解析收到的消息正文：附件消息"IMAGE::地址"得到{地址, "IMAGE"}，文字消息得到{正文, null}。
	 */
	public static String[] parseReciImageBody(String body) {
		String[] result = new String[] { body, null };
		if (body != null) {
			int pos = body.indexOf(BODY_SEPARATOR);
			// The condition pos > 0 needs a non-empty type before the separator. With T one of the
			// three types, "T::a::b" splits at the first separator into address "a::b" and type T.
			// Bodies such as "::x", or those with any other prefix, stay plain text.
			if (pos > 0) {
				String type = body.substring(0, pos);
				if (Contants.IMAGE.equals(type) || Contants.AUDIO.equals(type) || Contants.VIDEO.equals(type)) {
					result[0] = body.substring(pos + BODY_SEPARATOR.length());
					result[1] = type;
				}
			}
		}
		return result;
	}

	/**
	 * 该帐号的企业通讯录（部门通讯录的本地缓存，DepartBookManager保存）是否已在本地。
	 */
	public static boolean is_enterprise_file_exist(String phone) {
		// A blank phone returns false before any cache key is built.
		if (StringUtils.isBlank(phone)) {
			return false;
		}
		return CacheUtil.hasCache(phone + "_departbook");
	}
}
