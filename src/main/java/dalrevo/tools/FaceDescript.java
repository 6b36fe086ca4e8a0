/*
 * Holds one emoticon's text code together with the resource ids of its large and small pictures.
 */
package dalrevo.tools;

/**
 * 一个表情：文字代码及其大、小两种图片。
 */
public class FaceDescript {

	String m_face_name;
	int m_res_id;
	int m_res_id_small;

	public FaceDescript(String faceName, int resId, int resIdSmall) {
		m_face_name = faceName;
		m_res_id = resId;
		m_res_id_small = resIdSmall;
	}
}
