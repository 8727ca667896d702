/*
 * Pulls playable video links out of a player page's HTML. The constructor finds the flashvars
 * text, from a flashvars= attribute or from a flashvars param element's value, and then takes one
 * of two paths: text holding url_encoded_fmt_stream_map is decoded and split by parseStreamMap
 * into streamUrls, otherwise the key=value pairs fill params and the host, uid, link and quality
 * fields. getVideoSources turns whichever state was filled into labelled VideoSource entries, or
 * returns null on failure or when nothing was found. sanitizeUtf8 and decodeBytes are static
 * helpers that decode a string's bytes as UTF-8 when they form valid UTF-8.
 */
package unnamed;

import com.vk.main.Strings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public class VideoSourceParser {

	/**
	 * These fields get defaults in the parsing constructor and are then overwritten from params,
	 * so a missing key leaves them null; only host falls back to a fixed name.
	 */
	private String userId;
	private String host;
	private String videoTag;

	private String vkId;

	private String isVk;
	private String sdLink;
	private String hdLink;
	private String hd480Link;
	private String hd720Link;
	private String quality;
	private String noFlv;

	/**
	 * Set when no flashvars text was found or parsing threw; getVideoSources then returns null.
	 */
	private boolean parseFailed;

	/**
	 * Picks which of the two paths getVideoSources follows.
	 */
	private boolean usesStreamMap;

	/**
	 * Raw flashvars pairs by key; a repeated key keeps its last value.
	 */
	private Hashtable params;

	/**
	 * Filled by parseStreamMap; after filterStreamUrls each entry ends with its mime type.
	 */
	private Vector streamUrls;

	/**
	 * Splits at the first "=": "uid=5" gives uid and 5, "a=b=c" gives a and b=c; text without "="
	 * makes substring throw, which becomes null.
	 */
	private static String[] splitPair(String param) {
		if(param == null) {
			return null;
		}
		try {
			String[] split = new String[2];
			int p = param.indexOf("=");
			split[0] = param.substring(0, p);
			split[1] = param.substring(p + "=".length());
			return split;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Does all parsing up front; a null page returns at once, leaving the defaults with
	 * parseFailed false.
	 */
	public VideoSourceParser(String playerPage) {
		userId = "0";
		host = null;
		videoTag = null;
		vkId = "0";
		isVk = "0";
		sdLink = "";
		hdLink = "";
		hd480Link = "";
		hd720Link = "";
		quality = "0";
		noFlv = "0";
		parseFailed = false;
		usesStreamMap = false;
		params = new Hashtable();
		streamUrls = null;
		try {
			if(playerPage == null) {
				return;
			}
			String flashvars = playerPage;

			String start = "flashvars=";
			String end = ">";
			int startInd0 = flashvars.indexOf(start);
			int endInd0 = flashvars.indexOf(end, startInd0);
			// The value is the raw text between flashvars= and the next ">", with any quotes
			// around it kept.
			String startFlashvars = startInd0 != -1 && endInd0 != -1 ? flashvars.substring(startInd0 + start.length(), endInd0) : null;
			if(startFlashvars == null) {
				// Fall back to a <param name="flashvars" value="..."> element
				String start2 = "\"flashvars\"";
				String startV = null;
				int startFlashvarsInd = flashvars.indexOf(start2);
				int endFlashvarsInd = flashvars.indexOf(end, startFlashvarsInd);
				int startVInd;
				// The fallback value is the first quoted text after the first "value" that follows
				// "flashvars", cut off at the next ">".
				if(startFlashvarsInd != -1 && endFlashvarsInd != -1 && (startVInd = flashvars.indexOf("value", startFlashvarsInd)) != -1) {
					String extract = flashvars.substring(startVInd, endFlashvarsInd);
					int valStart = extract.indexOf("\"");
					int valEnd = extract.indexOf("\"", valStart + 1);
					if(valStart != -1 && valEnd != -1) {
						startV = extract.substring(valStart + 1, valEnd);
					}
				}
				flashvars = startV;
			} else {
				flashvars = startFlashvars;
			}
			if(flashvars == null) {
				parseFailed = true;
				return;
			}

			// Check if the page lists its streams in url_encoded_fmt_stream_map
			if(flashvars.indexOf("url_encoded_fmt_stream_map") != -1) {
				usesStreamMap = true;

				// The map value runs to the next &amp; or to the end of the text, and the
				// pair-splitting path below is skipped.
				String _t = "url_encoded_fmt_stream_map=";
				int streamIndex = flashvars.indexOf(_t);
				int _tEnd = flashvars.indexOf("&amp;", streamIndex);
				if(_tEnd == -1) {
					_tEnd = flashvars.length();
				}
				// If only the name without "=" is present, parsing stops here with streamUrls
				// still null, so getVideoSources returns null.
				if(streamIndex == -1) {
					return;
				}
				String s = flashvars.substring(streamIndex + _t.length(), _tEnd);
				params.put("url_encoded_fmt_stream_map", s);

				parseStreamMap();
				return;
			}

			// Pairs are separated by the HTML-escaped ampersand; uid=5&amp;vtag=ab yields uid 5
			// and vtag ab, the text after the last separator is the final pair, and pairs without
			// "=" are dropped.
			String split = "&amp;";
			int startInd = 0;
			for(int endInd = flashvars.indexOf(split, startInd); endInd != -1; endInd = flashvars.indexOf(split, startInd)) {
				String[] pair = splitPair(flashvars.substring(startInd, endInd));
				if(pair != null) {
					params.put(pair[0], pair[1]);
				}
				startInd = endInd + split.length();
			}
			String[] pair = splitPair(flashvars.substring(startInd));
			if(pair != null) {
				params.put(pair[0], pair[1]);
			}

			userId = getParam("uid");
			host = getParam("host") != null ? getParam("host") : "vkontakte.ru";
			videoTag = getParam("vtag");
			getParam("ltag");
			vkId = getParam("vkid");

			isVk = getParam("is_vk");
			getParam("is_ext");
			getParam("added");
			getParam("liked");
			getParam("vid");
			getParam("oid");
			getParam("autoplay");
			getParam("nologo");
			getParam("md_title");
			getParam("md_author");
			getParam("add_hash");
			getParam("hash");
			getParam("hash2");
			if(getParam("ads_link") != null) {
				getParam("ads_link");
			}
			sdLink = getParam("sd_link");
			hdLink = getParam("hd_link");
			hd480Link = getParam("hd480_link");
			hd720Link = getParam("hd720_link");
			quality = getParam("hd");
			getParam("hd_def");
			noFlv = getParam("no_flv");
			getParam("mp4_to_flv");
			getParam("use_p2p");
			if(getParam("p2p_server") != null) {
				getParam("p2p_server");
			}
			getParam("p2p_group_id");

			// Raises quality to the highest level that has an explicit link: hd 0 with a non-empty
			// hd480_link becomes 2, and a non-empty hd720_link makes it 3 unless hd was already
			// higher.
			if(hdLink != null && hdLink.length() > 0 && getQualityLevel() <= 0) {
				quality = "1";
			}
			if(hd480Link != null && hd480Link.length() > 0 && getQualityLevel() < 2) {
				quality = "2";
			}
			if(hd720Link != null && hd720Link.length() > 0 && getQualityLevel() < 3) {
				quality = "3";
			}
		} catch(Exception e) {
			Log.error("playerPage parsing error:", e);
			parseFailed = true;
			return;
		}
	}

	private String getParam(String key) {
		return (String) params.get(key);
	}

	/**
	 * Gives 0 when quality is null or not a number.
	 */
	private int getQualityLevel() {
		int level = 0;
		try {
			level = Integer.parseInt(quality);
		} catch(Exception e) {
		}
		return level;
	}

	/**
	 * Gives 0 when uid is null or not a number, which turns off generated links.
	 */
	private long getUidValue() {
		long uid = 0;
		try {
			uid = Long.parseLong(userId);
		} catch(Exception e) {
		}
		return uid;
	}

	private boolean isNoFlv() {
		boolean flag = false;
		// Only the exact text "1" switches to MP4 links.
		if(noFlv != null && noFlv.equals("1")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * A host already starting with http is used as is; otherwise it goes between the cs prefix and
	 * one of two domain suffixes, chosen by is_vk being "1".
	 */
	private String getServerBase() {
		if(host != null && !host.equals("") && host.startsWith("http")) {
			return host;
		}
		return new StringBuffer().append("http://cs").append(host).append(".").append(isVk != null && isVk.equals("1") ? "vk.com/" : "vkontakte.ru/").toString();
	}

	/**
	 * Left-pads the uid with zeros to at least five characters: "42" becomes "00042", while
	 * "123456" stays unchanged.
	 */
	private String getPaddedUid() {
		String s = new StringBuffer().append("").append(userId).toString();
		boolean flag = true;
		if(flag) {
			if(s.length() >= 5) {
				flag = false;
			}
		}
		while(flag) {
			s = new StringBuffer().append("0").append(s).toString();
			if((flag = true) == true) {
				if(s.length() >= 5) {
					flag = false;
				}
			}
		}
		return s;
	}

	/**
	 * Levels 1 to 3 prefer their explicit link; otherwise a link is generated, and null is
	 * returned when neither applies.
	 */
	private String getLinkForQuality(int quality) {
		if(hdLink != null && hdLink.length() > 0 && quality == 1) {
			return hdLink;
		}
		if(hd480Link != null && hd480Link.length() > 0 && quality == 2) {
			return hd480Link;
		}
		if(hd720Link != null && hd720Link.length() > 0 && quality == 3) {
			return hd720Link;
		}
		// Generation needs a positive uid and a level no higher than the page's quality: level 2
		// with quality 3, uid 42 and vtag ab gives the server base plus u00042/video/ab.480.mp4;
		// level 0 or any unlisted level uses 240.
		if(getUidValue() > 0 && quality <= getQualityLevel()) {
			String foundQuality = "240";
			switch(quality) {
			case 1:
				foundQuality = "360";
				break;
			case 2:
				foundQuality = "480";
				break;
			case 3:
				foundQuality = "720";
			}
			StringBuffer generatedLink = new StringBuffer();
			String serverBase = getServerBase();
			generatedLink.append(serverBase);
			String t1 = "u";
			generatedLink.append(t1);
			generatedLink.append(getPaddedUid());
			t1 = "/video/";
			generatedLink.append(t1);
			generatedLink.append(videoTag);
			t1 = ".";
			generatedLink.append(t1);
			generatedLink.append(foundQuality);
			t1 = ".mp4";
			generatedLink.append(t1);
			return generatedLink.toString();
		}
		return null;
	}

	public final VideoSource[] getVideoSources() {
		if(!parseFailed) {
			if(!usesStreamMap) {
				Vector streams;
				streams = new Vector();
				// With no_flv the FLV link is just the 240 link; otherwise it is sd_link when
				// non-empty, else a link under the host's assets path when uid is not positive,
				// else a server-base link ending in .flv.
				String flvLink = this.isNoFlv() ? this.getLinkForQuality(0) : this.sdLink != null && this.sdLink.length() > 0 ? this.sdLink : this.getUidValue() <= 0 ? new StringBuffer().append("http://").append(this.host).append("/assets/videos/").append(this.videoTag).append("").append(this.vkId).append(".vk.flv").toString() : (new StringBuffer()).append(this.getServerBase()).append("u").append(this.getPaddedUid()).append("/video/").append(this.videoTag).append(".flv").toString();
				String link240 = getLinkForQuality(0);
				String link360 = getLinkForQuality(1);
				String link480 = getLinkForQuality(2);
				String link720 = getLinkForQuality(3);
				// Without no_flv only the single FLV source is offered; with it, one MP4 source
				// per level 240 to 720 whose link resolved, lowest first.
				if(!isNoFlv()) {
					if(flvLink != null) {
						streams.addElement(new VideoSource(new StringBuffer().append(Strings.translate("type")).append(": ").append("video/x-flv").append(" ").append(Strings.translate("quality")).append(": ").append("n/a").toString(), flvLink, "video/x-flv"));
					}
				} else {
					if(link240 != null) {
						streams.addElement(new VideoSource(new StringBuffer().append(Strings.translate("type")).append(": ").append("video/mp4").append(" ").append(Strings.translate("quality")).append(": ").append(String.valueOf(240)).toString(), link240, "video/mp4"));
					}
					if(link360 != null) {
						streams.addElement(new VideoSource(new StringBuffer().append(Strings.translate("type")).append(": ").append("video/mp4").append(" ").append(Strings.translate("quality")).append(": ").append(String.valueOf(360)).toString(), link360, "video/mp4"));
					}
					if(link480 != null) {
						streams.addElement(new VideoSource(new StringBuffer().append(Strings.translate("type")).append(": ").append("video/mp4").append(" ").append(Strings.translate("quality")).append(": ").append(String.valueOf(480)).toString(), link480, "video/mp4"));
					}
					if(link720 != null) {
						streams.addElement(new VideoSource(new StringBuffer().append(Strings.translate("type")).append(": ").append("video/mp4").append(" ").append(Strings.translate("quality")).append(": ").append(String.valueOf(720)).toString(), link720, "video/mp4"));
					}
				}

				if(streams.size() > 0) {
					VideoSource[] returnSources;
					returnSources = new VideoSource[streams.size()];
					streams.copyInto(returnSources);
					return returnSources;
				} else {
					return null;
				}
			} else {
				Vector streams;
				streams = new Vector();
				if(streamUrls != null) {
					for(int i = 0; i < streamUrls.size(); i++) {
						String sUrl = (String) streamUrls.elementAt(i);
						String quality = null;
						if(sUrl != null) {
							String s1 = "quality=";
							String s4 = "&";
							int q = sUrl.indexOf(s1);
							// Quality is the text between quality= and the next "&"; when that is
							// absent it stays null, which StringBuffer appends as the text null.
							int q1 = sUrl.indexOf(s4, q);
							if(q != -1 && q1 != -1) {
								quality = sUrl.substring(q + s1.length(), q1);
							}
						}

						streams.addElement(new VideoSource(new StringBuffer().append(Strings.translate("type")).append(": ").append(detectMimeType(sUrl)).append(" ").append(Strings.translate("quality")).append(": ").append(quality).toString(), sUrl, detectMimeType(sUrl)));
					}
				}
				if(streams.size() > 0) {
					VideoSource[] returnSources;
					returnSources = new VideoSource[streams.size()];
					streams.copyInto(returnSources);
					return returnSources;
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * The first of the FLV and MP4 types found in the URL wins; null means neither appears.
	 */
	private static String detectMimeType(String url) {
		if(url != null) {
			String type = "video/x-flv";
			if(url.indexOf(type) != -1) {
				return type;
			}
			type = "video/mp4";
			if(url.indexOf(type) != -1) {
				return type;
			}
		}
		return null;
	}

	// Cuts each stream URL right after its first known mime type; URLs without one are dropped
	private void filterStreamUrls() {
		Vector filtered = new Vector();
		String[] filters = {"video/x-flv", "video/mp4"};
		for(int m = 0; m < streamUrls.size(); m++) {
			String s = (String) streamUrls.elementAt(m);
			for(int k = 0; k < filters.length; k++) {
				if(s.indexOf(filters[k]) != -1) {
					// A URL such as ...type=video/mp4;codecs... is cut to end right after
					// video/mp4.
					filtered.addElement(s.substring(0, s.indexOf(filters[k]) + filters[k].length()));
					break;
				}
			}
		}
		streamUrls = filtered;
	}

	/**
	 * Decodes the map twice, then takes each URL as the text from just after one "url=" up to the
	 * next "url="; with "url=A&x=1,url=B" the loop stores "A&x=1," and the tail step stores "B".
	 */
	private void parseStreamMap() {
		String streamMap = UrlUtil.decode(getParam("url_encoded_fmt_stream_map"));
		String decodedStreamMap = UrlUtil.decode(streamMap);
		String token = "url=";

		int ind = decodedStreamMap.indexOf(token);
		int eInd = decodedStreamMap.indexOf(token, ind + token.length());

		streamUrls = new Vector();
		boolean check = true;
		int x = ind;
		int y = eInd;

		while(true) {
			if(check) {
				if(x != -1) {
					check = true;
				} else check = false;
			} else check = false;

			if(check && check == true) {
				if(y != -1) check = true;
				else check = false;
			} else check = false;

			if(check) {
				x += token.length();
				if(check) {
					if(x == -1) {
						check = false;
					} else check = true;
				} else check = false;

				if(check && check) {
					if(y == -1) {
						check = false;
					} else check = true;
				} else check = false;
			} else check = false;

			// The loop ends as soon as either the current or the next "url=" is missing.
			if(!check) break;

			String url = decodedStreamMap.substring(x, y);
			streamUrls.addElement(url);

			x = decodedStreamMap.indexOf(token, y);
			y = decodedStreamMap.indexOf(token, x + token.length());
		}

		// Everything after the last "url=" becomes the final URL before filtering.
		String lastUrl = decodedStreamMap.substring(x + token.length());
		streamUrls.addElement(lastUrl);

		filterStreamUrls();
	}

	public VideoSourceParser() {
	}

	/**
	 * Checks whether the string's bytes in the default charset form valid UTF-8, then rebuilds the
	 * string through decodeBytes with that result; null comes back unchanged.
	 */
	public static String sanitizeUtf8(String str) {
		if(str != null) {
			byte[] bytes = str.getBytes();
			int n = bytes.length;
			int m = n;
			int l = 0;
			byte[] buf = bytes;
			boolean flag;
			// Checks whether the bytes form valid UTF-8
			label0: {
				// An empty byte array counts as not UTF-8.
				if(m == 0) {
					flag = false;
				} else if(buf.length >= m) {
					while(m > 0) {
						int k = 0;
						byte t = buf[l++];
						m--;
						// The lead byte's high bits give the number of continuation bytes: C3
						// matches the 110 pattern and needs one, which C3 A9 supplies since A9
						// masked with C0 is 80.
						if((t & 0xE0) == 192) k = 1;
						else if((t & 0xF0) == 224) k = 2;
						else if((t & 0xF8) == 240) k = 3;
						else if((t & 0xFC) == 248) k = 4;
						else if((t & 0xFE) == 252) k = 5;
						if(k == 0) {
							// A byte with the high bit set but no lead pattern, such as a lone
							// continuation byte, makes the whole array invalid.
							if((t & 0x80) == 128) {
								flag = false;
								break label0;
							}
							continue;
						}
						for(int j = 0; j < k; j++) {
							// A sequence cut short by the end of the bytes is invalid too.
							if(m == 0) {
								flag = false;
								break label0;
							}
							if((buf[l++] & 0xC0) != 128) {
								flag = false;
								break label0;
							}
							m--;
						}
						if(m == 0) break;
					}
					flag = true;
				} else {
					flag = false;
				}
			}
			str = decodeBytes(bytes, 0, n, flag);
		}
		return str;
	}

	// offset is not used; decoding always starts at index 0
	public static String decodeBytes(byte[] buf, int offset, int len, boolean checkUTF) {

		String str;

		// Returns null when len exceeds the buffer; otherwise decodes buf from index 0 up to len,
		// through readUTF when checkUTF is set and with the default charset otherwise or when
		// readUTF fails.
		if(buf.length >= len) {
			// Trailing zero bytes are dropped before decoding.
			while(len > 0 && buf[len - 1] == 0) {
				len--;
			}

			if(checkUTF) try {
				byte[] utfBuf = new byte[2 + len];

				// readUTF expects a two-byte big-endian length first; len 300 is stored as 1 and
				// 44.
				utfBuf[0] = (byte) (len >> 8);
				utfBuf[1] = (byte) len;

				System.arraycopy(buf, 0, utfBuf, 2, len);

				ByteArrayInputStream bais = new ByteArrayInputStream(utfBuf);
				DataInputStream dis = new DataInputStream(bais);

				str = dis.readUTF();
				return str;
			} catch(Exception e) {
			}

			// Reached when checkUTF is false or readUTF threw.
			str = new String(buf, 0, len);
			return str;
		}

		str = null;
		return str;
	}

}
