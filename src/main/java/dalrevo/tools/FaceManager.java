/*
 * Turns emoticon codes in text into ImageSpans using one shared table of codes with large and
 * small drawables. get_instance builds the singleton and fills the table on first use.
 * build_from_text scans a string and covers each code it finds with an image; get_faces hands out
 * the same table.
 */
package dalrevo.tools;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dalritra.android.me.core.R;
import com.dalritra.android.util.StringUtils;

import java.util.ArrayList;

public class FaceManager {

	static public FaceManager get_instance() {
		if (g_inst == null) {
			g_inst = new FaceManager();
			g_inst.init();
		}
		return g_inst;
	}

	/**
	 * toString keeps only the characters, not the spans, so the result has the same text as the
	 * input, or is empty when the input is blank.
	 */
	public String getFormatText(Activity mContext, String text) {
		SpannableStringBuilder ft = get_instance().build_from_text(mContext, text,false);
		return ft.toString() ;
	}
	
	public ArrayList<FaceDescript> get_faces(){
		return m_face;
	}

	/**
	 * Order matters: at any position the first matching entry in this list wins.
	 */
	ArrayList<FaceDescript> m_face = new ArrayList<FaceDescript>();
	static FaceManager g_inst = null;

	void init() {
		m_face.add(new FaceDescript(":-#", R.drawable.smile_zipit,R.drawable.smile_zipit_small));
		m_face.add(new FaceDescript("|o", R.drawable.smile_yawn,R.drawable.smile_yawn_small));
		m_face.add(new FaceDescript(":s", R.drawable.smile_worried, R.drawable.smile_worried_small));
		m_face.add(new FaceDescript(";)", R.drawable.smile_wink, R.drawable.smile_wink_small));
		m_face.add(new FaceDescript(":|", R.drawable.smile_whatchutalkingabout, R.drawable.smile_whatchutalkingabout_small));
		m_face.add(new FaceDescript(":?", R.drawable.smile_thinking, R.drawable.smile_thinking_small));
		m_face.add(new FaceDescript(":d", R.drawable.smile_teeth, R.drawable.smile_teeth_small));
		m_face.add(new FaceDescript("(h)", R.drawable.smile_shades, R.drawable.smile_shades_small));
		m_face.add(new FaceDescript("^o)", R.drawable.smile_sarcastic, R.drawable.smile_sarcastic_small));
		m_face.add(new FaceDescript(":(", R.drawable.smile_sad, R.drawable.smile_sad_small));
		m_face.add(new FaceDescript(":)", R.drawable.smile_regular, R.drawable.smile_regular_small));
		m_face.add(new FaceDescript(":o", R.drawable.smile_omg, R.drawable.smile_omg_small));
		m_face.add(new FaceDescript(":)", R.drawable.smile_naughty, R.drawable.smile_naughty_small));
		m_face.add(new FaceDescript("*-:)", R.drawable.smile_idea, R.drawable.smile_idea_small));
		m_face.add(new FaceDescript(":b", R.drawable.smile_fool, R.drawable.smile_fool_small));
		m_face.add(new FaceDescript(":\">", R.drawable.smile_embaressed, R.drawable.smile_embaressed_small));
		m_face.add(new FaceDescript(":’(", R.drawable.smile_cry, R.drawable.smile_cry_small));
		m_face.add(new FaceDescript(":-/", R.drawable.smile_confused, R.drawable.smile_confused_small));
		m_face.add(new FaceDescript("(l)", R.drawable.heart, R.drawable.heart_small));
		m_face.add(new FaceDescript("(u)", R.drawable.heart_broken, R.drawable.heart_broken_small));
		m_face.add(new FaceDescript("(})", R.drawable.hug_dude, R.drawable.hug_dude_small));
		m_face.add(new FaceDescript("({)", R.drawable.hug_girl, R.drawable.hug_girl_small));
		m_face.add(new FaceDescript("(f)", R.drawable.rose, R.drawable.rose_small));
		m_face.add(new FaceDescript("(w)", R.drawable.rose_wilted, R.drawable.rose_wilted_small));
		m_face.add(new FaceDescript("o:)", R.drawable.smile_angle, R.drawable.smile_angle_small));
		m_face.add(new FaceDescript(":@", R.drawable.smile_angry, R.drawable.smile_angry_small));
		m_face.add(new FaceDescript("8o|", R.drawable.smile_baringteeth, R.drawable.smile_baringteeth_small));

	}
	
	public SpannableStringBuilder build_from_text(Activity act, String ss_str,boolean bLarge) {
		SpannableStringBuilder ss = null;
		// Blank input, as StringUtils.isBlank judges it, yields an empty builder.
		if (StringUtils.isBlank(ss_str))
			ss = new SpannableStringBuilder("");
		else
			ss = new SpannableStringBuilder(ss_str);

		int len = ss.length();
		for (int i = 0; i < len; i++) {
			// Every code is tried at each position, ignoring case, in table order. For "hi :)"
			// (length 5), at i = 3 the code ":)" fits because 3 + 2 <= 5 and matches, so
			// characters 3 and 4 get the image of the first ":)" entry.
			for (int j = 0; j < m_face.size(); j++) {
				int facelen = m_face.get(j).m_face_name.length();
				// Skips codes that would run past the end of the text.
				if (i + facelen <= len) {
					CharSequence cs = ss.subSequence(i, i + facelen);
					if (cs.toString().equalsIgnoreCase(m_face.get(j).m_face_name)) {
						// bLarge picks the large drawable, otherwise the small one.
						int res_id = bLarge ? m_face.get(j).m_res_id : m_face.get(j).m_res_id_small;
						ImageSpan exp = new ImageSpan(act, res_id);
						ss.setSpan(exp, i, i + facelen,	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Moves i to the match's last character so the loop's i++ resumes just
						// after it; matches never overlap.
						i = i + facelen - 1;
						break;
					}
				}

			}
		}
		return ss;
	}
}
