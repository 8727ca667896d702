/*
 * Turns JSON reply strings from a remote API into the program's model objects, counts and lookup
 * tables, using JsonParser for objects and JsonArray for arrays. Single-object builders such as
 * getUser, getMessage, getPhoto and getAttachment read known keys one at a time. The list and
 * table builders unwrap the outer "response" value, walk its array and pass each element string
 * back to those builders, so a change to one builder reaches every list that uses it. Text meant
 * for display passes through TextMeasurer.stripHtml. Every method catches all exceptions, logs
 * them through Log.error and returns null, a sentinel such as -1, or whatever object it had partly
 * filled before the failure. The static methods share no state and can be called in any order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An instance only carries the key and value strings set by its constructors; all parsing is done
 * by the static methods.
 */
public class ResponseParser {

	/**
	 * Set only by the three-argument constructor; none of the static parsers in this class read or
	 * write key or value.
	 */
	public String key;
	public String value;
	
	/**
	 * Copies key and value straight from the arguments without parsing or checking them, so either
	 * may be null.
	 */
	ResponseParser(String key, String value, String aid) {
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Leaves key and value null.
	 */
	public ResponseParser() {
	}
	
	//Parse a string that holds a status response
	public static String getStatus(String content) {
		// Stays null unless a "text" key is found, so a reply without it, or one that fails to
		// parse, gives the caller null.
		String status = null;
		try {
			JsonParser parser = new JsonParser(content);
			// Accepts both a wrapped reply {"response":{"text":...}} and a bare object
			// {"text":...}; the inner value is read back as a string and parsed again as its own
			// object.
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			} 
			if(parser.has("text")) 
				status = TextMeasurer.stripHtml(parser.getString("text"));
		} catch (Exception e) {
			Log.error("Error parsing getStatus", e);
		}
		return status;
	}
	
	//Parse a string that holds an upload server response
	public static String getUploadUrl(String responce) {
		// Null is returned when the reply can't be parsed or has no "upload_url", in either the
		// wrapped form or the bare form handled below.
		String uploadUrl = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			}
			if(parser.has("upload_url")) {
				uploadUrl = parser.getString("upload_url");
			}
		} catch (Exception e) {
			Log.error("Error parsing getUploadUrl", e);
		}
		return uploadUrl;
	}
	
	//Parse a string that holds response of server after uploading
	//photos
	public static DataRecordA getImagesUploadResponse(String responce) {
		// The record is created only after the top-level parse succeeds. Malformed input therefore
		// returns null, while a failure on a later key returns a record whose earlier slots are
		// already filled.
		DataRecordA result = null;
		try {
			JsonParser parser = new JsonParser(responce);
			result = new DataRecordA();
			// Slots are assigned by key: "server" goes to first, "photos_list" to second, "aid" to
			// third, "hash" to fourth and "photo" to fifth. An absent key leaves its slot
			// untouched.
			if(parser.has("aid")) {
				result.third = parser.getString("aid");
			}
			if(parser.has("hash")) {
				result.fourth = parser.getString("hash");
			}
			if(parser.has("server")) {
				result.first = parser.getString("server");
			}
			if(parser.has("photos_list")) {
				result.second = parser.getString("photos_list");
			}
			if(parser.has("photo")) {
				result.fifth = parser.getString("photo");
			}
			
		} catch (Exception e) {
			Log.error("Error parsing getImagesUploadResponce", e);
		}
		return result;
	}
	
	//Parse a string that holds information about
	//some file
	public static String getFile(String responce) {
		// Only a top-level "file" key is read. Unlike getStatus there is no "response" unwrapping,
		// so a wrapped reply gives null.
		String file = null;
		try {
			JsonParser parser = new JsonParser(responce);
			
			if(parser.has("file")) {
				file = parser.getString("file");
			}
		} catch (Exception e) {
			Log.error("Error parsing getFile", e);
		}
		return file;
	}
	
	//Parse a string that holds error information
	public static String getError(String responce) {
		// Returns the raw string under a top-level "error" key, which may be the text form of a
		// nested object. Returns null when the key is absent or the input fails to parse.
		String file = null;
		try {
			JsonParser parser = new JsonParser(responce);
			
			if(parser.has("error")) {
				file = parser.getString("error");
			}
		} catch (Exception e) {
			Log.error("Error parsing getError", e);
		}
		return file;
	}
	
	//Parse a string that maybe holds error information
	public static boolean hasError(String responce) {
		// True only for a parsable object with a top-level "error" key. Unparsable input also
		// counts as no error, so this result alone can't tell the two cases apart.
		boolean res = false;
		try {
			JsonParser parser = new JsonParser(responce);
			
			if(parser.has("error")) {
				res = true;
			}
		} catch (Exception e) {
			res = false;
			Log.error("Error parsing hasError", e);
		}
		return res;
	}
	
	//Parse a string that holds the info about the
	//success of the request
	public static boolean isResponseSuccess(String content) {
		// A "response" key takes precedence: when it is present, "ok" is never consulted, so
		// {"response":"0","ok":"1"} yields false. Only the exact string "1" counts as success.
		boolean res = false;
		try {
			JsonParser parser = new JsonParser(content);
			if(parser.has("response")) {
				String response = parser.getString("response");
				if(response.equals("1"))
					res = true;
			} else if (parser.has("ok")) {
				String ok = parser.getString("ok");
				if(ok.equals("1"))
					res = true;
			}
		} catch (Exception e) {
			Log.error("Error parsing isResponceSuccess", e);
		}
		return res;
	}
	
	//Parse a string that holds a numeric response
	public static int getResponseCode(String responce) {
		// -1 is the failure sentinel. Any exception while reading "response", or from
		// Integer.parseInt on a non-numeric value, leaves res at -1. For {"response":"42"} the
		// result is 42.
		int res = -1;
		try {
			JsonParser parser = new JsonParser(responce);
			parser.has("response");
			String response = parser.getString("response");
			res = Integer.parseInt(response);
		} catch (Exception e) {
			Log.error("Error parsing isResponceSuccess", e);
		}
		return res;
	}
	
	//Parse a string that holds a single message
	public static Message getMessage(String response) {
		// The message exists only once the input parses, so malformed input yields null. A failure
		// on a later key returns the fields filled before it, and the fillAliases step at the end
		// is skipped.
		Message message = null;
		try {
			JsonParser parser = new JsonParser(response);
			message = new Message();
			// Body and title go through stripHtml; ids, dates and flags are kept as raw strings.
			if(parser.has("body"))
				message.body = TextMeasurer.stripHtml(parser.getString("body"));
			if(parser.has("date"))
				message.date = parser.getString("date");
			if(parser.has("mid"))
				message.messageId = parser.getString("mid");
			if(parser.has("out"))
				message.out = parser.getString("out");
			if(parser.has("read_state"))
				message.readState = parser.getString("read_state");
			if(parser.has("title"))
				message.title = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("uid"))
				message.userId = parser.getString("uid");
			// "uid" is read first, so from_id fills userId only when uid was absent; in that case
			// the sender id and userId hold the same value.
			if(parser.has("from_id")) {
				message.fromId = parser.getString("from_id");
				if(message.userId == null)
					message.userId = message.fromId;
			}
			if(parser.has("chat_id")) {
				message.chatId = parser.getString("chat_id");
			}
			if(parser.has("chat_active")) {
				parser.getString("chat_active");
			}
			// Attachments are handed to getAttachmentsArray, which expects a bare JSON array and
			// dispatches each element by its "type".
			if(parser.has("attachments")) {
				message.attachments = getAttachmentsArray(parser.getString("attachments"));
			}
			// Forwarded messages are parsed by calling getMessage recursively on each element, so
			// nested forwards are handled as deep as the data goes. The inner catch drops only the
			// forwarded list on error and keeps every other field.
			if(parser.has("fwd_messages")) {
				try {
					JsonArray array = new JsonArray(parser.getString("fwd_messages"));
					Message[] forwarded = null;
					// An empty forward list leaves forwarded null rather than an empty array.
					if(array.size() > 0) {
						forwarded = new Message[array.size()];
						for(int i = 0; i < array.size(); i++)
							forwarded[i] = getMessage(array.getString(i));
					}
					message.forwarded = forwarded;
				} catch (Exception e) {
				}
			}
			// Runs after every field is set, so the derived fields see the final values; any
			// earlier exception jumps past it.
			message.fillAliases();
		} catch (Exception e) {
			Log.error("Error parsing getMessage", e);
		}
		return message;
	}
	
	//Parse a string that holds the total numbers of elements
	//in response
	public static int getTotalElementsCount(String responce) {
		// Expects {"response":[count, ...]} and parses element 0 as an int, so ["17",{...}] gives
		// 17. An empty array or any parse failure leaves -1.
		int res = -1;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() > 0) {
				String el =  array.getString(0);
				res = Integer.parseInt(el);
			}
		} catch (Exception e) {
			res = -1;
			Log.error("Error parsing getTotalElementsCount", e);
		}
		return res;
	}
	
	//Parse a string that holds an array of messages
	public static Message[] getMessagesArray(String responce) {
		// The response array starts with a count at index 0, which is skipped: ["5",m1,m2] yields
		// a two-element Message array built from indices 1 and 2. With one element or none the
		// result stays null.
		Message[] data = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() > 1) {
				data = new Message[array.size() - 1];
				for (int i = 1; i < array.size(); i++) {
					String el =  array.getString(i);
					data[i-1] = getMessage(el);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getMessagesArray", e);
		}
		return data;
	}
	
	//Parse a string that holds a messages response
	//and return a hashtable with message array inside
	public static Hashtable getMessagesData(String responce) {
		// Expects "response" to be a two-element array: index 0 is [count, message, ...] and index
		// 1 is a list of profile objects. Any other length returns null.
		Hashtable result = null;
		Message[] data = null;
		// Defaults to an empty string so the "count" entry is always present in the table, even
		// when the message list holds only a count or nothing at all.
		String count = "";
		User[] profiles = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 2) {
				JsonArray dataArray = new JsonArray(array.getString(0));
				// Needs more than one entry because index 0 is the count; ["3",m1,m2,m3] gives
				// count "3" and three messages.
				if(dataArray.size() > 1) {
					count = dataArray.getString(0);
					data = new Message[dataArray.size() - 1];
					for (int i = 1; i < dataArray.size(); i++) {
						String el =  dataArray.getString(i);
						data[i-1] = getMessage(el);
					}
				}
				// Profiles sit in their own try, so a bad or missing profile list drops only the
				// "users" entry and keeps the messages.
				try {
					JsonArray profilesArray = new JsonArray(array.getString(1));
					if(profilesArray.size() > 0) {
						profiles = new User[profilesArray.size()];
						for (int i = 0; i < profilesArray.size(); i++) {
							String el =  profilesArray.getString(i);
							profiles[i] = getUser(el);
						}
					}
				} catch (Exception e) {
				}
				// Hashtable rejects null values, which is why data and users are added only when
				// they were built.
				result = new Hashtable();
				result.put("count", count);
				if(data != null)
					result.put("data", data);
				if(profiles != null)
					result.put("users", profiles);
			}
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getMessagesData", e);
		}
		return result;
	}
	
	//Parse a string that holds a likes list response and
	//return a hashtable with users array inside
	public static Hashtable getLikesData(String responce) {
		// Here "response" is [count, profiles], with the count as a plain value at index 0. This
		// differs from getMessagesData, where the count leads the inner list. Other lengths return
		// null.
		Hashtable result = null;
		User[] profiles = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 2) {
				String count = array.getString(0);
				JsonArray profilesArray = new JsonArray(array.getString(1));
				if(profilesArray.size() > 0) {
					profiles = new User[profilesArray.size()];
					for (int i = 0; i < profilesArray.size(); i++) {
						String el =  profilesArray.getString(i);
						profiles[i] = getUser(el);
					}
				}
				result = new Hashtable();
				result.put("count", count);
				if(profiles != null)
					result.put("users", profiles);
			}
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getLikesData", e);
		}
		return result;
	}
	
	//Parse a string that holds a user object
	public static User getUser(String responce) {
		// The User is created right after the parse, so a failure on any later key returns a user
		// holding the fields read up to that point.
		User friend = null;
		try {
			JsonParser parser = new JsonParser(responce);
			friend = new User();
			if(parser.has("nickname")) 
				friend.nickname = TextMeasurer.stripHtml(parser.getString("nickname"));
			if(parser.has("bdate")) {
				// bdate, photo, relation and uid are each copied into several alias fields of User
				// with one chained assignment.
				friend.bdate = friend.birthDate = parser.getString("bdate");
			}
			if(parser.has("timezone")) 
				parser.getString("timezone");
			if(parser.has("city")) 
				friend.city = parser.getString("city");
			if(parser.has("contacts")) 
				parser.getString("contacts");
			if(parser.has("mobile_phone")) 
				friend.mobilePhone = TextMeasurer.stripHtml(parser.getString("mobile_phone"));
			if(parser.has("home_phone")) 
				friend.homePhone = TextMeasurer.stripHtml(parser.getString("home_phone"));
			if(parser.has("country")) 
				friend.country = parser.getString("country");
			if(parser.has("domain")) 
				friend.screenName = parser.getString("domain");
			if(parser.has("faculty")) 
				parser.getString("faculty");
			if(parser.has("faculty_name")) 
				friend.facultyName = TextMeasurer.stripHtml(parser.getString("faculty_name"));
			if(parser.has("first_name")) 
				friend.firstName = TextMeasurer.stripHtml(parser.getString("first_name"));
			if(parser.has("graduation")) 
				parser.getString("graduation");
			if(parser.has("has_mobile")) 
				parser.getString("has_mobile");
			if(parser.has("last_name")) 
				friend.lastName = TextMeasurer.stripHtml(parser.getString("last_name"));
			if(parser.has("lists")) 
				parser.getString("lists");
			if(parser.has("online")) 
				friend.online = parser.getString("online");
			if(parser.has("photo")) 
				friend.photo = friend.photoUrl = parser.getString("photo");
			if(parser.has("photo_big")) 
				friend.photoBig = parser.getString("photo_big");
			if(parser.has("photo_medium")) 
				friend.photoMedium = parser.getString("photo_medium");
			if(parser.has("photo_rec")) 
				friend.photoRec = parser.getString("photo_rec");
			if(parser.has("rate")) 
				parser.getString("rate");
			if(parser.has("sex")) 
				friend.sex = parser.getString("sex");
			if(parser.has("status")) 
				friend.status = TextMeasurer.stripHtml(parser.getString("status"));
			// "activity" is read after "status" and overwrites it, so when both are present the
			// activity text wins.
			if(parser.has("activity")) 
				friend.status = TextMeasurer.stripHtml(parser.getString("activity"));
			if(parser.has("relation")) 
				friend.relation = friend.relationshipCode = parser.getString("relation");
			// The uid is copied to uid, id, userId and name in one assignment.
			if(parser.has("uid"))
				friend.uid = friend.id = friend.userId = friend.name = parser.getString("uid");
			if(parser.has("university")) 
				parser.getString("university");
			if(parser.has("university_name")) 
				friend.universityName = TextMeasurer.stripHtml(parser.getString("university_name"));
			// Must stay last: parser is replaced by the nested "counters" object, so any key read
			// after this block would be looked up in the wrong object. Each counter goes through
			// get().toString() and Integer.parseInt. A non-numeric value throws, which skips the
			// remaining counters, but the user is still returned.
			if(parser.has("counters")) {
				parser = new JsonParser(parser.getString("counters"));
				if(parser.has("albums"))
					friend.albums = Integer.parseInt(parser.get("albums").toString());
				if(parser.has("videos"))
					friend.videos = Integer.parseInt(parser.get("videos").toString());
				if(parser.has("audios"))
					friend.audios = Integer.parseInt(parser.get("audios").toString());
				if(parser.has("notes"))
					friend.notes = Integer.parseInt(parser.get("notes").toString());
				if(parser.has("friends"))
					friend.friends = Integer.parseInt(parser.get("friends").toString());
				if(parser.has("online_friends"))
					friend.onlineFriends = Integer.parseInt(parser.get("online_friends").toString());
				if(parser.has("user_photos"))
					friend.userPhotos = Integer.parseInt(parser.get("user_photos").toString());
				if(parser.has("user_videos"))
					friend.userVideos = Integer.parseInt(parser.get("user_videos").toString());
				if(parser.has("followers"))
					friend.followers = Integer.parseInt(parser.get("followers").toString());
				if(parser.has("subscriptions"))
					friend.subscriptions = Integer.parseInt(parser.get("subscriptions").toString());
			}
		} catch (Exception e) {
			Log.error("Error parsing getUser", e);
		}
		return friend;
	}
	
	//Parse a string that holds a users response
	//and return a hashtable with users array inside
	public static Hashtable getUsersData(String responce) {
		// Uses the same [count, profiles] layout and the same table keys as getLikesData; other
		// array lengths give null.
		Hashtable result = null;
		User[] profiles = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 2) {
				String count = array.getString(0);
				JsonArray profilesArray = new JsonArray(array.getString(1));
				if(profilesArray.size() > 0) {
					profiles = new User[profilesArray.size()];
					for (int i = 0; i < profilesArray.size(); i++) {
						String el =  profilesArray.getString(i);
						profiles[i] = getUser(el);
					}
				}
				result = new Hashtable();
				result.put("count", count);
				if(profiles != null)
					result.put("users", profiles);
			}
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getUsersData", e);
		}
		return result;
	}	
	
	//Parse a string that holds a user search response
	public static Hashtable getSearchUsersData(String responce) {
		// Here "response" is a flat array [count, user, user, ...], so ["2",u1,u2] gives count "2"
		// and two users. When no users follow, a table holding only the count is returned.
		Hashtable result = null;
		User[] users = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			String count = array.getString(0);
			if(array.size() > 1) {
				users = new User[array.size() - 1];
				for (int i = 1; i < array.size(); i++) {
					String el =  array.getString(i);
					users[i-1] = getUser(el);
				}
			}
			result = new Hashtable();
			result.put("count", count);
			if(users != null)
				result.put("users", users);
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getSearchUsersData", e);
		}
		return result;
	}	
	
	//Parse a string that holds users
	//and return an array of users
	public static User[] getUsers(String responce) {
		// Accepts {"response":[...]} or a bare array, trying the wrapped form first. Element 0 is
		// then probed: if it parses as an object, every element is a user; if not, it is taken as
		// a leading count and skipped. So [{...},{...}] and ["2",{...},{...}] both give two users.
		User[] users = null;
		try {
			JsonParser parser = null;
			JsonArray array = null;
			try {
				parser = new JsonParser(responce);
				if(parser.has("response")) {
					array = new JsonArray(parser.getString("response"));
				}
			} catch (Exception e) {
			}
			// Reached when the input isn't an object or has no usable "response"; the whole input
			// is retried as an array.
			if(array == null) {
				try {
					array = new JsonArray(responce);
				} catch (Exception e) {
				}
			}
			
			if(array != null && array.size() > 0) {
				parser = null;
				try {
					parser = new JsonParser(array.getString(0));
				} catch (Exception e) {
				}
				if(parser != null) {
					users = new User[array.size()];
					for (int i = 0; i < array.size(); i++) {
						String el =  array.getString(i);
						users[i] = getUser(el);
					}
				} else if(array.size() > 1){
					users = new User[array.size() - 1];
					for (int i = 1; i < array.size(); i++) {
						String el =  array.getString(i);
						users[i-1] = getUser(el);
					}
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getUsers", e);
		}
		return users;
	}
	
	//Parse a string that holds first and last name
	//in a name case
	public static String[] getUserNameCase(String responce) {
		// Returns a two-slot array, [first name, last name], stripped of HTML. A missing key
		// leaves its slot null, and unparsable input returns null.
		String[] noms = null;
		try {
			JsonParser parser = new JsonParser(responce);
			noms = new String[2];
			if(parser.has("first_name"))
				noms[0] = TextMeasurer.stripHtml(parser.getString("first_name"));
			if(parser.has("last_name"))
				noms[1] = TextMeasurer.stripHtml(parser.getString("last_name"));
		} catch (Exception e) {
			Log.error("Error parsing getUserNameCase", e);
		}
		return noms;
	}
	
	//Parse a string that holds extended user response
	//with NAME-CASE, IS-FRIEND, CITY, HOME-TOWN
	public static User getUserFullInfo(String responce) {
		// Expects "response" as an array of 9 or 6 entries, each itself an array whose element 0
		// holds the object named in the index comments below. Any other non-empty length is read
		// as a plain list whose element 0 is the user object itself.
		User user = null;
		try {
			JsonParser parser = new JsonParser(responce);
			JsonArray array = new JsonArray(parser.getString("response"));
			if(array.size() == 9 || array.size() == 6) {
				// 0 - json array from the Base Profile Fields of the User
				String el =  array.getString(0);
				JsonArray baseProfile = new JsonArray(el);
				// The user built here is filled in place by the steps that follow; a null from
				// getUser ends in the outer catch, and null is returned.
				user = getUser(baseProfile.getString(0));
				// 1 - json array with data from Name Cases-Nominatives array
				el = array.getString(1);
				JsonArray nominativesArr = new JsonArray(el);
				String[] noms = getUserNameCase(nominativesArr.getString(0));
				// getUserNameCase returns null only when its input fails to parse; a missing name
				// key still gives a non-null array with a null slot.
				if(noms != null) {
					user.firstNameNom = noms[0];
					user.lastNameNom = noms[1];
				}
				// 2 - json array with data from Name Cases-Genitives array
				el = array.getString(2);
				JsonArray genitivesArr = new JsonArray(el);
				String[] gens = getUserNameCase(genitivesArr.getString(0));
				if(gens != null) {
					user.firstNameGen = gens[0];
					user.lastNameGen = gens[1];
				}
				// 3 - json array with data from Name Cases-Datives array
				el = array.getString(3);
				JsonArray davesArr = new JsonArray(el);
				String[] daves = getUserNameCase(davesArr.getString(0));
				if(daves != null) {
					user.firstNameDat = daves[0];
					user.lastNameDat = daves[1];
				}
				// 4 - json array with data from Name Cases-Accusatives array
				el = array.getString(4);
				JsonArray accsArr = new JsonArray(el);
				String[] accs = getUserNameCase(accsArr.getString(0));
				if(accs != null) {
					user.firstNameAcc = accs[0];
					user.lastNameAcc = accs[1];
				}
				// 5 - json array with data from Name Cases-Instrumentals array
				el = array.getString(5);
				JsonArray insArr = new JsonArray(el);
				String[] ins = getUserNameCase(insArr.getString(0));
				if(ins != null) {
					user.firstNameIns = ins[0];
					user.lastNameIns = ins[1];
				}
				// 6 - json array with data from CITY
				try {
					el = array.getString(6);
					JsonArray cityArr = new JsonArray(el);
					// getCity returns null when its input fails to parse; city.name then throws
					// inside this try, and the city is simply left unset.
					City city = getCity(cityArr.getString(0));
					if(city.name != null)
						user.city = city.name;
				} catch (Exception e) {}
				// 7 - json array with data from HOME TOWN
				try {
					el = array.getString(7);
					JsonArray homeArr = new JsonArray(el);
					City home = getCity(homeArr.getString(0));
					if(home.name != null)
						user.homeTown = home.name;
				} catch (Exception e) {}
				// 8 - json object with the value of IS-FRIEND
				try {
					el = array.getString(8);
					JsonArray friendArr = new JsonArray(el);
					parser = new JsonParser(friendArr.getString(0));
					// Only a friend_status of "3" marks the user as a friend ("1"); any other
					// value, or a missing key, gives "0".
					if(parser.has("friend_status") && parser.getString("friend_status").equalsIgnoreCase("3")) {
						user.friendStatus = "1";
					} else {
						user.friendStatus = "0";
					}
				} catch (Exception e) {}
				// Called only on the 9- and 6-entry path; the fallback branch below returns the
				// user from getUser without this step.
				user.fillAliases();
			} else if (array.size() > 0) {
				// 0 - json array from the Base Profile Fields of the User
				String el =  array.getString(0);
				user = getUser(el);
			}

		} catch (Exception e) {
			Log.error("Error parsing getUserFullInfo", e);
		}
		return user;
	}
	
	//Parse a string that holds limited information
	//about user when using USERAPI
	public static User getUserUserApi(String response) {
		// The user is created before parsing, so even malformed input returns an empty User rather
		// than null.
		User user = null;
		try {
			user = new User();
			// The array is positional: index 0 is the id, 1 the name, 2 the photo URL and 3 the
			// online flag. Each slot is read in its own try, so a short array fills the slots it
			// has and leaves the rest.
			JsonArray array = new JsonArray(response);
			try {
				user.uid = user.id = user.userId = user.name = array.getString(0);
			} catch (Exception e) {
			}
			try {
				user.photoMedium = user.photoUrl = array.getString(2);
			} catch (Exception e) {
			}
			try {
				// The whole name goes to firstName, and lastName is set to an empty string only
				// when a name was read.
				user.firstName = TextMeasurer.stripHtml(array.getString(1));
				user.lastName = "";
			} catch (Exception e) {
			}
			try {
				user.online = array.getString(3);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			Log.error("Error parsing getUserUserApi", e);
		}
		return user;
	}	
	
	//Parse a string that holds user search results of USERAPI
	//and return the array of users
	public static Hashtable getSearchResultsUserApi(String responce) {
		// Accepts an object {"d":[...],"n":count} or a bare array of user arrays; the count comes
		// only from "n". The input is parsed separately for each key, so a failure on one key
		// doesn't stop the other.
		Hashtable data = null;
		User[] users = null;
		JsonArray array = null;
		String count = null;
		try {
			try {
				JsonParser parser = new JsonParser(responce);
				array = new JsonArray(parser.getString("d"));
			} catch (Exception e) {
			}
			try {
				JsonParser parser = new JsonParser(responce);
				count = parser.getString("n");
			} catch (Exception e) {
			}
			if(array == null) {
				try {
					array = new JsonArray(responce);
				} catch (Exception e) {
				}
			}
			// A table is built only when at least one user was found; otherwise the result is
			// null, even if a count was present.
			if(array != null && array.size() > 0) {
				users = new User[array.size()];
				for (int i = 0; i < array.size(); i++) {
					String el =  array.getString(i);
					users[i] = getUserUserApi(el);
				}
			}
			if(users != null) {
				data = new Hashtable();
				data.put("users", users);
				if(count != null) {
					data.put("count", count);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getSearchResultsUserApi", e);
		}
		return data;
	}	

	//Parse a string that holds limited information
	//about photo when using USERAPI
	public static FileAttachment getPhotoUserApi(String response) {
		// The photo exists before parsing, so a failure returns it partly filled. Element 0 is an
		// id string split at the first underscore, so "123_456" gives ownerId "123" and id "456".
		// Without an underscore, indexOf returns -1 and substring throws, leaving the photo empty.
		FileAttachment photo = null;
		try {
			photo = new FileAttachment();
			JsonArray array = new JsonArray(response);
			String id = array.getString(0);
			int uidIndex = id.indexOf("_");
			photo.ownerId = id.substring(0, uidIndex);
			photo.id = id.substring(uidIndex + 1);

			// Element 1 feeds both the small and the normal size, and element 2 the big size.
			photo.srcSmall = array.getString(1);
			photo.src = array.getString(1);
			photo.srcBig = array.getString(2);
			photo.fillAliases();
		} catch (Exception e) {
			Log.error("Error parsing getPhotoUserApi", e);
		}
		return photo;
	}	
	
	//Parse a string that holds photo results of USERAPI
	//and return the array of photos
	public static Hashtable getPhotosUserApi(String responce) {
		// Takes the same two input forms as getSearchResultsUserApi. Here each element goes
		// through getPhotoUserApi, and the array is stored under "data".
		Hashtable data = null;
		FileAttachment[] result = null;
		JsonArray array = null;
		String count = null;
		try {
			try {
				JsonParser parser = new JsonParser(responce);
				array = new JsonArray(parser.getString("d"));
			} catch (Exception e) {
			}
			try {
				JsonParser parser = new JsonParser(responce);
				count = parser.getString("n");
			} catch (Exception e) {
			}
			if(array == null) {
				try {
					array = new JsonArray(responce);
				} catch (Exception e) {
				}
			}
			if(array != null && array.size() > 0) {
				result = new FileAttachment[array.size()];
				for (int i = 0; i < array.size(); i++) {
					String el =  array.getString(i);
					result[i] = getPhotoUserApi(el);
				}
			}
			if(result != null) {
				data = new Hashtable();
				data.put("data", result);
				if(count != null) {
					data.put("count", count);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getPhotosUserApi", e);
		}
		return data;
	}	
	
	//Parse a response that holds an array of strings
	public static String[] getStringsInArray(String content) {
		// Copies every element of the "response" array as a string, index 0 included; an empty
		// array gives null.
		String[] contacts = null;
		try {
			JsonParser parser = new JsonParser(content);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() > 0) {
				contacts = new String[array.size()];
				for (int i = 0; i < array.size(); i++) {
					contacts[i] = array.getString(i);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getStringsInArray", e);
		}
		return contacts;
	}
	
	//Parse an attachments json object and return a poll object
	public static NoteAttachment getPoll(String responce) {
		// Only the question, stripped of HTML, is kept, stored in the note's text field.
		NoteAttachment result = null;
		try {
			JsonParser parser = new JsonParser(responce);
			result = new NoteAttachment();
			if(parser.has("question")) 
				result.text = TextMeasurer.stripHtml(parser.getString("question"));
			if(parser.has("poll_id")) 
				parser.getString("poll_id");
		} catch (Exception e) {
			Log.error("Error parsing getPoll", e);
		}
		return result;
	}
	
	//Parse an attachments json object and return a graffiti object
	public static ResourceRef getGraffiti(String responce) {
		// Copies gid, src and src_big into the reference's fields without stripping HTML; missing
		// keys leave those fields unset.
		ResourceRef graffiti = null;
		try {
			JsonParser parser = new JsonParser(responce);
			graffiti = new ResourceRef();
			if(parser.has("gid")) 
				graffiti.name = parser.getString("gid");
			if(parser.has("owner_id")) 
				parser.getString("owner_id");
			if(parser.has("src")) 
				graffiti.link = parser.getString("src");
			if(parser.has("src_big")) 
				graffiti.extension = parser.getString("src_big");
		} catch (Exception e) {
			Log.error("Error parsing getGraffiti", e);
		}
		return graffiti;
	}
	
	//Parse a string that holds an object that
	//presents likes
	public static ObjectRef getLikes(String object) {
		// count and can_like are kept as raw strings; the object is null only when the input fails
		// to parse.
		ObjectRef likes = null;
		try {
			JsonParser parser = new JsonParser(object);
			likes = new ObjectRef();
			if(parser.has("count")) 
				likes.count = parser.getString("count");
			if(parser.has("user_likes")) 
				parser.getString("user_likes");
			if(parser.has("can_like")) 
				likes.canLike = parser.getString("can_like");
			if(parser.has("can_publish")) 
				parser.getString("can_publish");
		} catch (Exception e) {
			Log.error("Error parsing getLikes", e);
		}
		return likes;
	}
	
	//Parse a string that holds a likes count
	public static String getLikesCount(String responce) {
		// Reads "likes" from either {"response":{...}} or a bare object, as getStatus does.
		String count = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			}
			if(parser.has("likes")) {
				count = parser.getString("likes");
			}
		} catch (Exception e) {
			Log.error("Error parsing getLikesCount", e);
		}
		return count;
	}
	
	//Parse an object that holds an object that
	//presents info about comments to the object
	public static Comments getComments(String object) {
		// count goes to first and can_post to second, both as raw strings.
		Comments comments = null;
		try {
			JsonParser parser = new JsonParser(object);
			comments = new Comments();
			if(parser.has("count")) 
				comments.first = parser.getString("count");
			if(parser.has("can_post")) 
				comments.second = parser.getString("can_post");
		} catch (Exception e) {
			Log.error("Error parsing getComments", e);
		}
		return comments;
	}
	
	//Parse an attachments json object 
	public static LabeledLink getLink(String object) {
		// title becomes the label and description the value, both stripped of HTML; the url is
		// kept as is.
		LabeledLink res = null;
		try {
			JsonParser parser = new JsonParser(object);
			res = new LabeledLink();
			if(parser.has("image_src")) 
				parser.getString("image_src");
			if(parser.has("description")) 
				res.value = TextMeasurer.stripHtml(parser.getString("description"));
			if(parser.has("title")) 
				res.label = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("url")) 
				res.url = parser.getString("url");
		} catch (Exception e) {
			Log.error("Error parsing getLink", e);
		}
		return res;
	}	
	
	//Parse an attachments json object 
	public static App getApp(String object) {
		// Only the stripped app_name is stored.
		App res = null;
		try {
			JsonParser parser = new JsonParser(object);
			res = new App();
			if(parser.has("app_id")) 
				parser.getString("app_id");
			if(parser.has("app_name")) 
				res.name = TextMeasurer.stripHtml(parser.getString("app_name"));
			if(parser.has("src")) 
				parser.getString("src");
			if(parser.has("src_big")) 
				parser.getString("src_big");
		} catch (Exception e) {
			Log.error("Error parsing getApp", e);
		}
		return res;
	}	
	
	//Parse an attachments json object 
	public static Video getVideo(String object) {
		// "thumb" is read after "image", and "id" after "vid", so when both keys of a pair are
		// present the later key wins.
		Video video = null;
		try {
			JsonParser parser = new JsonParser(object);
			video = new Video();
			if(parser.has("date")) 
				video.date = parser.getString("date");
			if(parser.has("description")) 
				TextMeasurer.stripHtml(parser.getString("description"));
			if(parser.has("duration")) 
				video.duration = parser.getString("duration");
			if(parser.has("image")) 
				video.image = video.thumbUrl = video.thumbnail = parser.getString("image");
			if(parser.has("thumb")) 
				video.image = video.thumbUrl = video.thumbnail = parser.getString("thumb");
			if(parser.has("image_medium")) 
				video.imageMedium = parser.getString("image_medium");
			if(parser.has("title")) 
				video.title = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("owner_id")) 
				video.ownerId = parser.getString("owner_id");
			if(parser.has("link")) 
				parser.getString("link");
			if(parser.has("vid")) 
				video.id = parser.getString("vid");
			if(parser.has("id")) 
				video.id = parser.getString("id");
			// One player URL fills four alias fields.
			if(parser.has("player")) 
				video.player = video.playUrl = video.playerUrl = video.pageUrl = parser.getString("player");
		} catch (Exception e) {
			Log.error("Error parsing getVideo", e);
		}
		return video;
	}	
	
	//Parse an attachments json object 
	public static Audio getAudio(String object) {
		// Created only after the parse succeeds: malformed input gives null, while a failure on a
		// later key returns the fields set before it.
		Audio audio = null;
		try {
			JsonParser parser = new JsonParser(object);
			audio = new Audio();
			if(parser.has("aid")) 
				audio.id = parser.getString("aid");
			if(parser.has("artist")) 
				audio.title = TextMeasurer.stripHtml(parser.getString("artist"));
			if(parser.has("duration")) 
				audio.length = parser.getString("duration");
			if(parser.has("lyrics_id")) 
				parser.getString("lyrics_id");
			if(parser.has("title")) 
				audio.artist = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("owner_id")) 
				audio.path = audio.ownerId = parser.getString("owner_id");
			if(parser.has("url")) 
				audio.genre = audio.url = parser.getString("url");
			if(parser.has("performer")) 
				audio.album = TextMeasurer.stripHtml(parser.getString("performer"));
		} catch (Exception e) {
			Log.error("Error parsing getAudio", e);
		}
		return audio;
	}	
	
	//Parse a response with audios
	//and return an array of audio items
	public static Audio[] getAudioArray(String responce) {
		// Needs a wrapped {"response":[...]}. Element 0 is probed as in getUsers: an object means
		// every element is an audio, and anything else is a leading count that is skipped, so
		// ["2",a1,a2] gives two items.
		Audio[] audios = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() >  0) {
				JsonParser p = null;
				try {
					p = new JsonParser(array.getString(0));
				} catch (Exception e) {
				}
				if(p != null) {
					audios = new Audio[array.size()];
					for (int i = 0; i < array.size(); i++) {
						String el =  array.getString(i);
						audios[i] = getAudio(el);
					}
				} else if(array.size() > 1){
					audios = new Audio[array.size() - 1];
					for (int i = 1; i < array.size(); i++) {
						String el =  array.getString(i);
						audios[i-1] = getAudio(el);
					}
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getAudioArray", e);
		}
		return audios;
	}	
	
	//Parse a response with videos
	//and return an array of video items
	public static Video[] getVideoArray(String responce) {
		// Uses the same probe on element 0 as getAudioArray, building Video items through
		// getVideo.
		Video[] videos = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() >  0) {
				JsonParser p = null;
				try {
					p = new JsonParser(array.getString(0));
				} catch (Exception e) {
				}
				if(p != null) {
					videos = new Video[array.size()];
					for (int i = 0; i < array.size(); i++) {
						String el =  array.getString(i);
						videos[i] = getVideo(el);
					}
				} else if(array.size() > 1){
					videos = new Video[array.size() - 1];
					for (int i = 1; i < array.size(); i++) {
						String el =  array.getString(i);
						videos[i-1] = getVideo(el);
					}
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getVideoArray", e);
		}
		return videos;
	}		
	
	//Parse a response of compound initial request
	public static Hashtable getInitialRequestData(String responce) {
		// The table is created before parsing and always returned, empty when nothing could be
		// read, so callers check for keys rather than for null.
		Hashtable data = new Hashtable();
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			String json = null;
			User user = null;
			// With 8 or 7 entries, indices 0 to 5 are the pieces of a full profile and index 6
			// holds the counters object. The six pieces are copied into a new array wrapped as
			// {"response":[...]}, so getUserFullInfo takes its six-entry path.
			if(array.size() == 8 || array.size() == 7) {
				json = array.getString(6);
				JsonArray userJsonArray = new JsonArray();
				for(int i = 0; i < 6; i++) {
					userJsonArray.set(i, array.get(i));
				}
				JsonParser p = new JsonParser();
				p.put("response", userJsonArray);
				user = getUserFullInfo(p.toString());
			} else if (array.size() == 3 || array.size() == 2) {
				json = array.getString(1);
				user = getUser(new JsonArray(array.getString(0)).getString(0));
			}
			if(user != null)
				data.put("KEY_USER", user);
			// The counters are stored as raw JSON text, not parsed here.
			if(json != null)
				data.put("KEY_NEW_COUNTERS_IN_JSON", json);
		} catch (Exception e) {
			Log.error("Error parsing getInitialRequestData", e);
		}
		return data;
	}
	
	//Parse an object that holds data
	//about counters
	public static Hashtable getCountersFromObject(JsonParser parser) {
		// Copies up to six known counters as strings. A null parser, or a failure part way
		// through, gives an empty or partial table, never null.
		Hashtable result = new Hashtable();
		try {
			if(parser != null) {
				if(parser.has("friends")) {
					String countFriends = parser.getString("friends");
					result.put("friends", countFriends);
				}
				if(parser.has("messages")) {
					String countMessages = parser.getString("messages");
					result.put("messages", countMessages);
				}
				if(parser.has("photos")) {
					String countPhotos = parser.getString("photos");
					result.put("photos", countPhotos);
				}
				if(parser.has("videos")) {
					String countVideos = parser.getString("videos");
					result.put("videos", countVideos);
				}
				if(parser.has("events")) {
					String countEvents = parser.getString("events");
					result.put("events", countEvents);
				}
				if(parser.has("groups")) {
					String countGroups = parser.getString("groups");
					result.put("groups", countGroups);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getCountersInJsonObject", e);
		}
		return result;
	}	
	
	//Parse a responce for counter
	public static Hashtable getCounters(String responce) {
		// Tries three layouts in order and keeps the first that yields an object: "response"
		// holding an object, then "response" holding a two-element array whose index 1 is the
		// object, then the whole input as the object.
		Hashtable result = new Hashtable();
		JsonParser parser = null;
		try {
			try {
				JsonParser outer = new JsonParser(responce);
				String response = outer.getString("response");
				parser = new JsonParser(response);
			} catch (Exception e) {
			}
			try {
				if(parser == null) {
					parser = new JsonParser(responce);
					String response = parser.getString("response");
					JsonArray array = new JsonArray(response);
					// Only a two-element array is used here; its index 1 holds the counters
					// object.
					if(array.size() == 2) {
						String json = array.getString(1);
						parser = new JsonParser(json);
					}
				}
			} catch (Exception e) {
			}
			// Last resort: the whole input is treated as the counters object.
			if(parser == null) {
				try {
					parser = new JsonParser(responce);
				} catch (Exception e) {
				}
			}
			
			// The table returned is never null; it stays empty when no layout parsed.
			if(parser != null) {
				Hashtable temp = getCountersFromObject(parser);
				if(temp != null)
					result = temp;
			}
		} catch (Exception e) {
			Log.error("Error parsing getCounters", e);
		}
		return result;
	}
	
	//Parse a responce of Longpool Get request
	public static LongPollServer getLongPoolServer(String responce) {
		// The server object is created after the optional "response" unwrap, so it is null only
		// when parsing fails before that point. server, key and ts are kept as strings.
		LongPollServer server = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			}
			server = new LongPollServer();
			if(parser.has("server")) 
				server.server = parser.getString("server");
			if(parser.has("key")) 
				server.key = parser.getString("key");
			if(parser.has("ts")) 
				server.ts = parser.getString("ts");
		} catch (Exception e) {
			Log.error("Error parsing getLongPoolServer", e);
		}
		return server;
	}
	
	//Parse a single update event of Longpool response
	public static UpdateEvent getUpdateEvent(String responce) {
		// Each update is a positional array whose element 0 is its type. Only type "4" builds an
		// event; any other type, an empty array or a parse failure returns null.
		UpdateEvent event = null;
		try {
			JsonArray array = new JsonArray(responce);
			if(array.size() > 0) {
				event = null;
				String type = array.getString(0);
				if(type.equals("4")) {
					event = new UpdateEvent();
					// Walking the indices lets a short array fill what it has: index 1 is the peer
					// id, 3 the message id, 5 the flags (also kept as subtext) and 6 the text
					// (also kept as extra). For ["4","100","x","55","x","1","hi"], peerId is
					// "100", messageId "55", flags "1" and text "hi".
					for(int i = 0; i < array.size(); i++) {
						if(i == 0) {
							String el =  array.getString(i);
							event.type =  el;
						} if(i == 1) {
							String el =  array.getString(i);
							event.peerId =  el;
						} if(i == 2) {
							array.getString(i);
						} if(i == 3) {
							String el =  array.getString(i);
							event.messageId =  el;
						} if(i == 4) {
							array.getString(i);
						} if(i == 5) {
							String el =  array.getString(i);
							event.flags = event.subtext = el;
						} if(i == 6) {
							String el =  array.getString(i);
							event.extra = event.text = el;
						} if(i == 7) {
							event.attachments =  null;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getUpdateEvent", e);
		}
		return event;
	}
	
	//Parse an array of updates of Longpool Get request
	public static UpdateEvent[] getUpdateEventArray(String responce) {
		// Null results from getUpdateEvent are dropped, so updates of other types vanish here.
		// When none remain the result is null, not an empty array.
		UpdateEvent[] events = null;
		try {
			JsonArray array = new JsonArray(responce);
			// A Vector collects the kept events because their number is known only after
			// filtering.
			Vector updates = new Vector();
			for(int i = 0; i < array.size(); i++) {
				UpdateEvent event = getUpdateEvent(array.getString(i));
				if(event != null)
					updates.addElement(event);
			}
			if(!updates.isEmpty()) {
				events = new UpdateEvent[updates.size()];
				updates.copyInto(events);
			}
		} catch (Exception e) {
			Log.error("Error parsing getUpdateEventArray", e);
		}
		return events;
	}
	
	//Parse a responce of Longpool Get request
	public static Updates getUpdates(String responce) {
		// A reply with a "failed" key returns null, as does unparsable input, so callers see both
		// cases the same way. Otherwise ts is kept as a string and "updates" goes through
		// getUpdateEventArray.
		Updates updates = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("failed")) {
				updates = null;
			} else {
				updates = new Updates();
				if(parser.has("ts")) 
					updates.ts = parser.getString("ts");
				if(parser.has("updates")) 
					updates.updates = getUpdateEventArray(parser.getString("updates"));
			}
		} catch (Exception e) {
			Log.error("Error parsing getUpdates", e);
		}
		return updates;
	}
	
	//Parse a string that holds a note
	public static Note getNote(String responce) {
		// Accepts a wrapped or bare object. "nid" is preferred for the note id, and "id" fills it
		// only when nid was absent. Likewise "uid" is preferred for the author, with "user_id" as
		// the fallback.
		Note note = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			} 
			note = new Note();
			if(parser.has("title")) 
				note.title = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("date")) 
				note.date = parser.getString("date");
			if(parser.has("ncom")) 
				note.ncom = note.commentCount = parser.getString("ncom");
			if(parser.has("nid")) 
				note.nid = note.noteId = parser.getString("nid");
			if(parser.has("id")) {
				note.id = parser.getString("id");
				if(note.nid == null)
					note.nid = note.noteId = note.id;
			}
			if(parser.has("read_ncom")) 
				parser.getString("read_ncom");
			if(parser.has("uid")) 
				note.uid = note.authorId = parser.getString("uid");
			if(parser.has("owner_id")) 
				note.ownerId = parser.getString("owner_id");
			if(parser.has("user_id")) {
				note.userId = parser.getString("user_id");
				if(note.uid == null)
					note.uid = note.authorId = note.userId;
			}
			if(parser.has("first_name")) 
				TextMeasurer.stripHtml(parser.getString("first_name"));
			if(parser.has("last_name")) 
				TextMeasurer.stripHtml(parser.getString("last_name"));
			if(parser.has("text")) 
				note.text = TextMeasurer.stripHtml(parser.getString("text"));
			if(parser.has("text_wiki")) 
				TextMeasurer.stripHtml(parser.getString("text_wiki"));
			if(parser.has("privacy")) 
				note.privacy = note.viewPrivacy = parser.getString("privacy");
			if(parser.has("comment_privacy")) 
				note.commentPrivacy = parser.getString("comment_privacy");
			if(parser.has("can_comment")) 
				parser.getString("can_comment");
		} catch (Exception e) {
			Log.error("Error parsing getMessage", e);
		}
		return note;
	}
	
	//Parse a string that holds a notes list response
	//and return a hashtable with array of notes inside
	public static Hashtable getNotesData(String responce) {
		// Expects a seven-element "response" of parallel columns: 0 the count, 1 ids, 2 titles, 3
		// dates, 4 comment counts, 5 author ids and 6 profile objects. Any other length gives
		// null.
		Hashtable result = null;
		Note[] notesArray = null;
		String count = "";
		User[] profilesArray = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 7) {
				count        =           array.getString(0);
				JsonArray d  = new JsonArray(array.getString(1));
				JsonArray t  = new JsonArray(array.getString(2));
				JsonArray sc = new JsonArray(array.getString(3));
				JsonArray cc = new JsonArray(array.getString(4));
				JsonArray ui = new JsonArray(array.getString(5));
				// Each column's element 0 is skipped, and row i is taken from index i of every
				// column, so every column must be at least as long as the id column. A d of size 3
				// builds two notes from indices 1 and 2.
				if(d.size() > 1) {
					notesArray = new Note[d.size() - 1];
					for (int i = 1; i < d.size(); i++) {
						Note note = new Note();
						note.nid = note.noteId = d.getString(i);
						note.title = TextMeasurer.stripHtml(t.getString(i));
						note.date =      sc.getString(i);
						note.ncom = note.commentCount = cc.getString(i);
						note.uid = note.authorId = note.ownerId = ui.getString(i);
						notesArray[i-1] = note;
					}
				}
				// Profiles have their own try, so a bad list drops only the "users" entry.
				try {
					JsonArray profilesTempArray = new JsonArray(array.getString(6));
					if(profilesTempArray.size() > 0) {
						profilesArray = new User[profilesTempArray.size()];
						for (int i = 0; i < profilesTempArray.size(); i++) {
							String el =  profilesTempArray.getString(i);
							profilesArray[i] = getUser(el);
						}
					}
				} catch (Exception e) {
				}
				result = new Hashtable();
				result.put("count", count);
				if(notesArray != null)
					result.put("data", notesArray);
				if(profilesArray != null)
					result.put("users", profilesArray);
			}
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getNotesData", e);
		}
		return result;
	}
	
	//Parse a string that holds a single note
	//and return a hashtable with the note and its author inside
	public static Hashtable getNoteAndUser(String responce) {
		// Here the seven entries are one note's values in order: id, title, text, date, comment
		// count, author id, then a profile list of which only the first profile is used. "data"
		// holds a single Note, not an array.
		Hashtable result = null;
		Note notesArray = null;
		User profilesArray = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 7) {
				Note note = new Note();
				note.nid = note.noteId = array.getString(0);
				note.title = TextMeasurer.stripHtml(array.getString(1));
				note.text = TextMeasurer.stripHtml(array.getString(2));
				note.date =      array.getString(3);
				note.ncom = note.commentCount = array.getString(4);
				note.uid = note.authorId = note.ownerId = array.getString(5);
				notesArray = note;
				try {
					JsonArray profilesTempArray = new JsonArray(array.getString(6));
					if(profilesTempArray.size() > 0) {
						profilesArray = getUser(profilesTempArray.getString(0));
					}
				} catch (Exception e) {
				}
				result = new Hashtable();
				result.put("data", notesArray);
				if(profilesArray != null)
					result.put("users", profilesArray);
			}
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getNotesData", e);
		}
		return result;
	}
	
	//Parse a string that holds a note comment
	public static CommentData getNoteComment(String responce) {
		// Accepts a wrapped or bare object; uid fills both userId and authorId, and the message
		// text is stripped of HTML.
		CommentData data = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			} 
			data = new CommentData();
			if(parser.has("nid")) 
				parser.getString("nid");
			if(parser.has("id")) 
				data.id = parser.getString("id");
			if(parser.has("uid")) 
				data.userId = data.authorId = parser.getString("uid");
			if(parser.has("date")) 
				data.date = parser.getString("date");
			if(parser.has("message")) 
				data.text = TextMeasurer.stripHtml(parser.getString("message"));
			if(parser.has("reply_to")) 
				parser.getString("reply_to");
			if(parser.has("oid")) 
				parser.getString("oid");
		} catch (Exception e) {
			Log.error("Error parsing getNoteComment", e);
		}
		return data;
	}	
	
	//Parse a string that holds note comments
	//and return a hashtable with array of comments inside
	public static Hashtable getNoteCommentsData(String responce) {
		// Uses the same layout as getMessagesData, a two-element array of [count, comment, ...]
		// and profiles, with the same table keys.
		Hashtable result = null;
		CommentData[] data = null;
		String count = "";
		User[] profiles = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 2) {
				JsonArray dataArray = new JsonArray(array.getString(0));
				if(dataArray.size() > 1) {
					count = dataArray.getString(0);
					data = new CommentData[dataArray.size() - 1];
					for (int i = 1; i < dataArray.size(); i++) {
						String el =  dataArray.getString(i);
						data[i-1] = getNoteComment(el);
					}
				}
				try {
					JsonArray profilesArray = new JsonArray(array.getString(1));
					if(profilesArray.size() > 0) {
						profiles = new User[profilesArray.size()];
						for (int i = 0; i < profilesArray.size(); i++) {
							String el =  profilesArray.getString(i);
							profiles[i] = getUser(el);
						}
					}
				} catch (Exception e) {
				}
				result = new Hashtable();
				result.put("count", count);
				if(data != null)
					result.put("data", data);
				if(profiles != null)
					result.put("users", profiles);
			}
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getNoteCommentsData", e);
		}
		return result;
	}
	
	//Parse a string that holds album information
	public static Album getAlbum(String responce) {
		// "album_id" is read after "aid", so it wins when both are present; either one fills both
		// id and albumId.
		Album album = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			} 
			album = new Album();
			if(parser.has("aid")) 
				album.id = album.albumId = parser.getString("aid");
			if(parser.has("album_id")) 
				album.id = album.albumId = parser.getString("album_id");
			if(parser.has("created")) 
				album.createdDate = parser.getString("created");
			if(parser.has("description")) 
				TextMeasurer.stripHtml(parser.getString("description"));
			if(parser.has("owner_id")) 
				parser.getString("owner_id");
			if(parser.has("privacy")) 
				parser.getString("privacy");
			if(parser.has("size")) 
				album.size = parser.getString("size");
			if(parser.has("thumb_id")) 
				parser.getString("thumb_id");
			if(parser.has("title")) 
				album.title = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("updated")) 
				album.editedDate = parser.getString("updated");
		} catch (Exception e) {
			Log.error("Error parsing getAlbum", e);
		}
		return album;
	}		
	
	//Parse a string that holds an albums response
	//and return hashtable with data inside
	public static Hashtable getAlbumsData(String responce) {
		// Expects "response" as [count, album, ...]; ["2",a1,a2] gives count "2" and two albums
		// under "data".
		Hashtable data = null;
		Album[] result = null;
		String count = "";
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() > 1) {
				count = array.getString(0);
				result = new Album[array.size() - 1];
				for(int i = 1; i < array.size(); i++) {
					String el =  array.getString(i);
					result[i-1] = getAlbum(el);
				}
			}
			data = new Hashtable();
			data.put("count", count);
			data.put("data", result);
		} catch (Exception e) {
			data = null;
			Log.error("Error parsing getAlbumsData", e);
		}
		return data;
	}	
	
	//Parse a string that holds an albums response
	//and return  array of albums
	public static Album[] getAlbumsArray(String responce) {
		// Uses the same element-0 probe as getAudioArray, with Album items.
		Album[] albums = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() >  0) {
				JsonParser p = null;
				try {
					p = new JsonParser(array.getString(0));
				} catch (Exception e) {
				}
				if(p != null) {
					albums = new Album[array.size()];
					for (int i = 0; i < array.size(); i++) {
						String el =  array.getString(i);
						albums[i] = getAlbum(el);
					}
				} else if(array.size() > 1){
					albums = new Album[array.size() - 1];
					for (int i = 1; i < array.size(); i++) {
						String el =  array.getString(i);
						albums[i-1] = getAlbum(el);
					}
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getAlbumsArray", e);
		}
		return albums;
	}		
	
	//Parse a string that holds a photo
	public static FileAttachment getPhoto(String responce) {
		// Accepts a wrapped or bare object and copies the size variants, src_small through
		// src_xxbig, as raw URLs. fillAliases runs last and is skipped if any earlier read throws.
		FileAttachment photo = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			} 
			photo = new FileAttachment();
			if(parser.has("aid")) 
				parser.getString("aid");
			if(parser.has("created")) 
				parser.getString("created");
			if(parser.has("owner_id")) 
				photo.ownerId = parser.getString("owner_id");
			if(parser.has("pid")) 
				photo.id = parser.getString("pid");
			if(parser.has("src")) 
				photo.src = parser.getString("src");
			if(parser.has("src_big")) 
				photo.srcBig = parser.getString("src_big");
			if(parser.has("src_small")) 
				photo.srcSmall = parser.getString("src_small");
			if(parser.has("src_xbig")) 
				photo.srcXBig = parser.getString("src_xbig");
			if(parser.has("src_xxbig")) 
				photo.srcXXBig = parser.getString("src_xxbig");
			photo.fillAliases();
		} catch (Exception e) {
			Log.error("Error parsing getPhoto", e);
		}
		return photo;
	}	
	
	//Parse a string that holds a photos response
	//and return hashtable with data inside
	public static Hashtable getPhotosData(String responce) {
		// Uses the same [count, item, ...] layout as getAlbumsData, with each item parsed by
		// getPhoto.
		Hashtable data = null;
		FileAttachment[] result = null;
		String count = "";
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() > 1) {
				count = array.getString(0);
				result = new FileAttachment[array.size() - 1];
				for(int i = 1; i < array.size(); i++) {
					String el =  array.getString(i);
					result[i-1] = getPhoto(el);
				}
			}
			data = new Hashtable();
			data.put("count", count);
			data.put("data", result);
		} catch (Exception e) {
			Log.error("Error parsing getMessagesData", e);
		}
		return data;
	}
	
	//return a String object with array length
	//held in the first element
	public static String getArrayLength(String content) {
		// Returns element 0 of a bare array as a string. For lists whose first entry is a count,
		// such as ["4",{...}], this gives "4". Returns null when the input is not an array.
		String arrayLength = null;
		try {
			JsonArray array = new JsonArray(content);
			arrayLength = array.getString(0);
		} catch (Exception e) {
			Log.error("Error parsing getArrayLength", e);
		}
		return arrayLength;
	}
	
	//Parse a string that holds photos
	//and return  array of photo items
	public static FileAttachment[] getPhotosArray(String responce) {
		// Accepts a wrapped or bare array and applies the same element-0 probe as getUsers, so a
		// leading count is skipped when present.
		FileAttachment[] photos = null;
		try {
			JsonArray array = null;
			try {
				JsonParser parser = new JsonParser(responce);
				if(parser.has("response")) {
					array = new JsonArray(parser.getString("response"));
				}
			} catch (Exception e) {
			}
			if(array == null) {
				try {
					array = new JsonArray(responce);
				} catch (Exception e) {
				}
			}
			
			if(array != null && array.size() > 0) {
				JsonParser p = null;
				try {
					p = new JsonParser(array.getString(0));
				} catch (Exception e) {
				}
				if(p != null) {
					photos = new FileAttachment[array.size()];
					for (int i = 0; i < array.size(); i++) {
						String el =  array.getString(i);
						photos[i] = getPhoto(el);
					}
				} else if(array.size() > 1){
					photos = new FileAttachment[array.size() - 1];
					for (int i = 1; i < array.size(); i++) {
						String el =  array.getString(i);
						photos[i-1] = getPhoto(el);
					}
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getPhotosArray", e);
		}
		return photos;
	}	
	
	//Parse a string that holds a photo comment
	public static Comment getPhotoComment(String responce) {
		// "id" is read after "cid" and wins when both exist; the message text is stripped and
		// stored in two alias fields.
		Comment comment = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			} 
			comment = new Comment();
			if(parser.has("cid")) 
				comment.id = parser.getString("cid");
			if(parser.has("id")) 
				comment.id = parser.getString("id");
			if(parser.has("date")) 
				comment.date = parser.getString("date");
			if(parser.has("from_id")) 
				comment.fromId = comment.authorId = parser.getString("from_id");
			if(parser.has("message")) 
				comment.message = comment.text = TextMeasurer.stripHtml(parser.getString("message"));
		} catch (Exception e) {
			Log.error("Error parsing getPhotoComment", e);
		}
		return comment;
	}	
	
	//Parse a string that holds a comments response
	//and return hashtable with data inside
	public static Hashtable getCommentsData(String responce) {
		// Uses the same two-element layout as getMessagesData, [count, comment, ...] plus
		// profiles, with comments parsed by getPhotoComment; anything else returns null.
		Hashtable data = null;
		Comment[] result = null;
		String count = "";
		User[] users = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 2) {
				JsonArray dataArray = new JsonArray(array.getString(0));
				if(dataArray.size() > 1) {
					count = dataArray.getString(0);
					result = new Comment[dataArray.size() - 1];
					for (int i = 1; i < dataArray.size(); i++) {
						String el =  dataArray.getString(i);
						result[i-1] = getPhotoComment(el);
					}
				}
				try {
					JsonArray profilesArray = new JsonArray(array.getString(1));
					if(profilesArray.size() > 0) {
						users = new User[profilesArray.size()];
						for (int i = 0; i < profilesArray.size(); i++) {
							String el =  profilesArray.getString(i);
							users[i] = getUser(el);
						}
					}
				} catch (Exception e) {
				}
				data = new Hashtable();
				data.put("count", count);
				if(result != null)
					data.put("data", result);
				if(users != null)
					data.put("users", users);
			}
		} catch (Exception e) {
			Log.error("Error parsing getCommentsData", e);
		}
		return data;
	}
	
	//Parse a string that holds a post comment
	public static PostComment getPostComment(String responce) {
		// Accepts a wrapped or bare object; uid fills both userId and fromId, and the text is
		// stripped of HTML.
		PostComment data = null;
		try {
			JsonParser parser = new JsonParser(responce);
			if(parser.has("response")) {
				parser = new JsonParser(parser.getString("response"));
			} 
			data = new PostComment();
			if(parser.has("cid")) 
				data.id =  parser.getString("cid");
			if(parser.has("date")) 
				data.date =  parser.getString("date");
			if(parser.has("uid")) 
				data.userId = data.fromId = parser.getString("uid");
			if(parser.has("reply_to_uid")) 
				parser.getString("reply_to_uid");
			if(parser.has("reply_to_\u0441id")) 
				parser.getString("reply_to_\u0441id");
			if(parser.has("text")) 
				data.text = TextMeasurer.stripHtml(parser.getString("text"));
		} catch (Exception e) {
			Log.error("Error parsing getPostComment", e);
		}
		return data;
	}	
	
	//Parse a string that holds post comments
	//and return hashtable with array of comments inside
	public static Hashtable getPostCommentsData(String responce) {
		// Uses the same layout and table keys as getMessagesData, with items parsed by
		// getPostComment.
		Hashtable result = null;
		PostComment[] data = null;
		String count = "";
		User[] profiles = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() == 2) {
				JsonArray dataArray = new JsonArray(array.getString(0));
				if(dataArray.size() > 1) {
					count = dataArray.getString(0);
					data = new PostComment[dataArray.size() - 1];
					for (int i = 1; i < dataArray.size(); i++) {
						String el =  dataArray.getString(i);
						data[i-1] = getPostComment(el);
					}
				}
				try {
					JsonArray profilesArray = new JsonArray(array.getString(1));
					if(profilesArray.size() > 0) {
						profiles = new User[profilesArray.size()];
						for (int i = 0; i < profilesArray.size(); i++) {
							String el =  profilesArray.getString(i);
							profiles[i] = getUser(el);
						}
					}
				} catch (Exception e) {
				}
				result = new Hashtable();
				result.put("count", count);
				if(data != null)
					result.put("data", data);
				if(profiles != null)
					result.put("users", profiles);
			}
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getPostCommentsData", e);
		}
		return result;
	}	
	
	//Parse a string that holds a friend list
	public static FriendInfo getFriendList(String responce) {
		// Maps a friend list to a key/value pair: lid becomes the key and the stripped name the
		// value.
		FriendInfo friendList = null;
		try {
			JsonParser parser = new JsonParser(responce);
			friendList = new FriendInfo();
			if(parser.has("lid")) 
				friendList.key =  parser.getString("lid");
			if(parser.has("name")) 
				friendList.value =  TextMeasurer.stripHtml(parser.getString("name"));
		} catch (Exception e) {
			Log.error("Error parsing getFriendList", e);
		}
		return friendList;
	}
	
	//Parse a string that holds friend lists
	public static FriendInfo[] getFriendListsArray(String responce) {
		// Every element of "response" is a list object; there is no leading count to skip.
		FriendInfo[] friendLists = null;
		try {
			JsonParser parser = new JsonParser(responce);
			String response = parser.getString("response");
			JsonArray array = new JsonArray(response);
			if(array.size() >  0) {
				friendLists = new FriendInfo[array.size()];
				for (int i = 0; i < array.size(); i++) {
					String el =  array.getString(i);
					friendLists[i] = getFriendList(el);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getFriendListsArray", e);
		}
		return friendLists;
	}
	
	//Parse a string that holds a city
	public static City getCity(String responce) {
		// Only the stripped name is kept; getUserFullInfo reads it for both city and home town.
		City city = null;
		try {
			JsonParser parser = new JsonParser(responce);
			city = new City();
			if(parser.has("cid")) 
				parser.getString("cid");
			if(parser.has("name")) 
				city.name =  TextMeasurer.stripHtml(parser.getString("name"));
		} catch (Exception e) {
			Log.error("Error parsing getCity", e);
		}
		return city;
	}
	
	// Parse an attachment object and its content by type
	public static Attachment getAttachment(String response) {
		// The "type" value names both the attachment kind and the key that holds its payload, so
		// {"type":T, T:{...}} sends the inner object to the parser matching T. An unknown type, or
		// an absent payload key, leaves the attachment null.
		Attachment attach = null;
		try {
			JsonParser parser = new JsonParser(response);
			attach = new Attachment();
			if(parser.has("type")) {
				attach.type = parser.getString("type");
				if(attach.type.equals(Attachment.PHOTO)) {
					if(parser.has(Attachment.PHOTO)) {
						attach.attachment = getPhoto(parser.getString(Attachment.PHOTO));
					}
				} else if(attach.type.equals(Attachment.PHOTO_ALT)) {
					if(parser.has(Attachment.PHOTO_ALT)) {
						attach.attachment = getPhoto(parser.getString(Attachment.PHOTO_ALT));
					}
				} else if(attach.type.equals(Attachment.NOTE)) {
					if(parser.has(Attachment.NOTE)) {
						attach.attachment = getNote(parser.getString(Attachment.NOTE));
					}
				} else if(attach.type.equals(Attachment.AUDIO)) {
					if(parser.has(Attachment.AUDIO)) {
						attach.attachment = getAudio(parser.getString(Attachment.AUDIO));
					}
				} else if(attach.type.equals(Attachment.POLL)) {
					if(parser.has(Attachment.POLL)) {
						attach.attachment = getPoll(parser.getString(Attachment.POLL));
					}
				} else if(attach.type.equals(Attachment.APP)) {
					if(parser.has(Attachment.APP)) {
						attach.attachment = getApp(parser.getString(Attachment.APP));
					}
				} else if(attach.type.equals(Attachment.LINK)) {
					if(parser.has(Attachment.LINK)) {
						attach.attachment = getLink(parser.getString(Attachment.LINK));
					}
				} else if(attach.type.equals(Attachment.VIDEO)) {
					if(parser.has(Attachment.VIDEO)) {
						attach.attachment = getVideo(parser.getString(Attachment.VIDEO));
					}
				} else if(attach.type.equals(Attachment.GRAFFITI)) {
					if(parser.has(Attachment.GRAFFITI)) {
						attach.attachment = getGraffiti(parser.getString(Attachment.GRAFFITI));
					}
				} else if(attach.type.equals(Attachment.DOCUMENT)) {
					if(parser.has(Attachment.DOCUMENT)) {
						attach.attachment = getDocument(parser.getString(Attachment.DOCUMENT));
					}
				} else if(attach.type.equals(Attachment.PAGE)) {
					if(parser.has(Attachment.PAGE)) {
						attach.attachment = getPage(parser.getString(Attachment.PAGE));
					}
				}
			}
			// Copies the parsed payload into the value and payload aliases, null included.
			attach.value = attach.payload = attach.attachment;
		} catch (Exception e) {
			Log.error("Error parsing getAttachment", e);
		}
		return attach;
	}
	
	// Parse a response string that holds array
	// of Attachment items
	public static Attachment[] getAttachmentsArray(String response) {
		// Expects a bare array with no leading count; each element becomes one Attachment, and an
		// empty array gives null.
		Attachment[] attachments = null;
		try {
			JsonArray array = new JsonArray(response);
			if(array.size() >  0) {
				attachments = new Attachment[array.size()];
				for (int i = 0; i < array.size(); i++) {
					String el =  array.getString(i);
					attachments[i] = getAttachment(el);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getAttachmentsArray", e);
		}
		return attachments;
	}
	
	// Parse a response string that holds
	// a wall post
	public static DataRecord getWallPost(String response) {
		// The comments and likes sub-objects go through getComments and getLikes, and the
		// attachments through getAttachmentsArray. Other keys are copied as raw strings, and only
		// the text is stripped of HTML.
		DataRecord message = null;
		try {
			JsonParser parser = new JsonParser(response);
			message = new DataRecord();
			if(parser.has("id")) 
				message.title =  parser.getString("id");
			if(parser.has("to_id")) 
				message.author =  parser.getString("to_id");
			if(parser.has("from_id")) 
				message.url =  parser.getString("from_id");
			if(parser.has("online")) 
				parser.getString("online");
			if(parser.has("date")) 
				message.description =  parser.getString("date");
			if(parser.has("text")) 
				message.date =  TextMeasurer.stripHtml(parser.getString("text"));
			if(parser.has("comments")) 
				message.owner =  getComments(parser.getString("comments"));
			if(parser.has("likes")) 
				message.thumbnail =  getLikes(parser.getString("likes"));
			if(parser.has("copy_owner_id")) 
				parser.getString("copy_owner_id");
			if(parser.has("copy_post_id")) 
				parser.getString("copy_post_id");
			if(parser.has("attachments")) 
				message.attachments = getAttachmentsArray(parser.getString("attachments"));
		} catch (Exception e) {
			Log.error("Error parsing getWallPost", e);
		}
		return message;
	}
	
	// Parse a response string that holds
	// wall posts with profiles and groups
	public static Hashtable getWallPostsData(String responce) {
		// Expects "response" as an object holding "wall" as [count, post, ...], "profiles" parsed
		// by getUsers, and "groups" as a bare list of group objects. Missing pieces simply leave
		// their entries out of the table.
		Hashtable result = null;
		DataRecord[] posts = null;
		String count = "";
		User[] users = null;
		Tab[] groups = null;
		try {
			JsonParser parser = new JsonParser(responce);
			// The outer "response" must itself be an object; if unwrapping it fails, the whole
			// call returns null.
			parser = new JsonParser(parser.getString("response"));
			if(parser.has("wall")) {
				JsonArray array = new JsonArray(parser.getString("wall"));
				if(array.size() > 1) {
					count = array.getString(0);
					posts = new DataRecord[array.size() - 1];
					for (int i = 1; i < array.size(); i++) {
						String el =  array.getString(i);
						posts[i-1] = getWallPost(el);
					}
				}
			}
			if(parser.has("profiles")) {
				users = getUsers(parser.getString("profiles"));
			}
			// Group parsing has its own try, so a bad group list drops only the "groups" entry.
			if(parser.has("groups")) {
				try {
					JsonArray array = new JsonArray(parser.getString("groups"));
					groups = new Tab[array.size()];
					for (int i = 0; i < array.size(); i++) {
						groups[i] = getGroup(array.getString(i));
					}
				} catch (Exception e) {
				}
			}
			result = new Hashtable();
			if(count != null)
				result.put("count", count);
			if(posts != null)
				result.put("data", posts);
			if(users != null)
				result.put("users", users);
			if(groups != null)
				result.put("groups", groups);
		} catch (Exception e) {
			result = null;
			Log.error("Error parsing getWallPostsData", e);
		}
		return result;
	}	

	/**
	 * text is stored both as text and as description; the title is kept as is, without stripping
	 * HTML.
	 */
	public static HelpItem getHelpItem(String response) {
		HelpItem helpItem = null;
		try {
			JsonParser parser = new JsonParser(response);
			helpItem = new HelpItem();
			if(parser.has("title")) 
				helpItem.title = parser.getString("title");
			if(parser.has("text")) 
				helpItem.text = helpItem.description = parser.getString("text");
		} catch (Exception e) {
			Log.error("Error parsing getHelpItem", e);
		}
		return helpItem;
	}	
	
	// Parse a response string that holds array
	// of HelpItem items
	public static HelpItem[] getHelpItemsArray(String response) {
		// Expects a bare array with no leading count.
		HelpItem[] helpItems = null;
		try {
			JsonArray array = new JsonArray(response);
			if(array.size() >  0) {
				helpItems = new HelpItem[array.size()];
				for (int i = 0; i < array.size(); i++) {
					String el =  array.getString(i);
					helpItems[i] = getHelpItem(el);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getHelpItemsArray", e);
		}
		return helpItems;
	}
	
	// Parse a response string that holds
	// data regarding a group
	public static Tab getGroup(String response) {
		// The stripped name goes to subtitle, gid to title, and the medium and big photo URLs to
		// icon and badge.
		Tab group = null;
		try {
			JsonParser parser = new JsonParser(response);
			group = new Tab();
			if(parser.has("name")) 
				group.subtitle = TextMeasurer.stripHtml(parser.getString("name"));
			if(parser.has("gid")) 
				group.title = parser.getString("gid");
			if(parser.has("photo")) 
				parser.getString("photo");
			if(parser.has("is_closed")) 
				parser.getString("is_closed");
			if(parser.has("link")) 
				parser.getString("link");
			if(parser.has("is_admin")) 
				parser.getString("is_admin");
			if(parser.has("photo_medium")) 
				group.icon = parser.getString("photo_medium");
			if(parser.has("photo_big")) 
				group.badge = parser.getString("photo_big");
			if(parser.has("screen_name")) 
				parser.getString("screen_name");
			if(parser.has("type")) 
				parser.getString("type");
		} catch (Exception e) {
			Log.error("Error parsing getGroup", e);
		}
		return group;
	}
	
	// Parse a response string that holds array
	// of Group items
	public static Tab[] getGroupsArray(String response) {
		// Every element of "response" is a group; an empty array gives null.
		Tab[] groups = null;
		try {
			JsonParser parser = new JsonParser(response);
			String responseString = parser.getString("response");
			JsonArray array = new JsonArray(responseString);
			if(array.size() >  0) {
				groups = new Tab[array.size()];
				for (int i = 0; i < array.size(); i++) {
					String el =  array.getString(i);
					groups[i] = getGroup(el);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getGroupsArray", e);
		}
		return groups;
	}
	
	// Parse a response string that holds
	// attachment of document type
	public static MediaFile getDocument(String response) {
		// Created only after the parse succeeds. The title is stripped of HTML, and each other key
		// is copied as a raw string into the fields chained on its line.
		MediaFile document = null;
		try {
			JsonParser parser = new JsonParser(response);
			document = new MediaFile();
			if(parser.has("title")) 
				document.fileName = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("did")) 
				document.id = document.name = parser.getString("did");
			if(parser.has("owner_id")) 
				document.ownerId = document.userId = parser.getString("owner_id");
			if(parser.has("size")) 
				document.date = parser.getString("size");
			if(parser.has("ext")) 
				document.details = document.location = parser.getString("ext");
			if(parser.has("url")) 
				document.url = document.description = parser.getString("url");
		} catch (Exception e) {
			Log.error("Error parsing getDocument", e);
		}
		return document;
	}
	
	// Parse a response string that holds array
	// of MediaFile items
	public static MediaFile[] getDocumentsArray(String response) {
		// Element 0 of "response" is a count and is skipped, so ["2",d1,d2] gives two documents.
		MediaFile[] documents = null;
		try {
			JsonParser parser = new JsonParser(response);
			String responseString = parser.getString("response");
			JsonArray array = new JsonArray(responseString);
			if(array.size() >  1) {
				documents = new MediaFile[array.size() - 1];
				for (int i = 1; i < array.size(); i++) {
					String el =  array.getString(i);
					documents[i-1] = getDocument(el);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getDocumentsArray", e);
		}
		return documents;
	}	
	
	// Parse a response string that holds
	// geo information
	public static Geo getGeo(String response) {
		// The Geo object is created only when the input parses, so malformed input gives null.
		Geo geo = null;
		try {
			JsonParser parser = new JsonParser(response);
			geo = new Geo();
			if(parser.has("type")) 
				parser.getString("type");
			if(parser.has("title")) 
				TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("place_id")) 
				parser.getString("place_id");
			if(parser.has("country_id")) 
				parser.getString("country_id");
			if(parser.has("city_id")) 
				parser.getString("city_id");
			if(parser.has("address")) 
				parser.getString("address");
		} catch (Exception e) {
			Log.error("Error parsing getGeo", e);
		}
		return geo;
	}
	
	// Parse a response string that holds
	// a news feed entry
	public static NewsEntry getWallPostFull(String response) {
		// Created only after the parse succeeds, and every later key is optional. Comments, likes,
		// attachments and geo each go through their own builder.
		NewsEntry message = null;
		try {
			JsonParser parser = new JsonParser(response);
			message = new NewsEntry();
			if(parser.has("type")) 
				message.type =  parser.getString("type");
			if(parser.has("source_id")) 
				message.ownerId =  parser.getString("source_id");
			if(parser.has("source_id")) 
				message.ownerId =  parser.getString("source_id");
			if(parser.has("date")) 
				message.date = message.url = parser.getString("date");
			if(parser.has("post_id")) 
				message.attachmentType =  parser.getString("post_id");
			if(parser.has("copy_owner_id")) 
				message.title =  parser.getString("copy_owner_id");
			if(parser.has("copy_post_id")) 
				message.link =  parser.getString("copy_post_id");
			if(parser.has("text")) 
				message.text =  TextMeasurer.stripHtml(parser.getString("text"));
			if(parser.has("comments")) 
				message.source =  getComments(parser.getString("comments"));
			if(parser.has("likes")) 
				message.owner =  getLikes(parser.getString("likes"));
			if(parser.has("attachments")) 
				message.attachments = getAttachmentsArray(parser.getString("attachments"));
			if(parser.has("geo")) 
				message.reactions = getGeo(parser.getString("geo"));
			// photos, photo_tags and friends are each parsed twice. They are read once as a list
			// through getPhotosArray or getUsers, whose element-0 probe skips a leading count, and
			// once through getArrayLength for element 0 itself. For ["2",p1,p2] the list holds two
			// photos and the count is "2".
			if(parser.has("photos")) {
				message.photos = getPhotosArray(parser.getString("photos"));
				message.caption = getArrayLength(parser.getString("photos"));
			}
			if(parser.has("photo_tags")) {
				message.videos = getPhotosArray(parser.getString("photo_tags"));
				message.tagCount = getArrayLength(parser.getString("photo_tags"));
			}
			if(parser.has("friends")) {
				message.users = getUsers(parser.getString("friends"));
				message.extra = getArrayLength(parser.getString("friends"));
			}
			if(parser.has("post_source")) {
				try {
					new WallPostSource();
					parser = new JsonParser(parser.getString("post_source"));
					if(parser.has("type")) 
						parser.getString("type");
					if(parser.has("data")) 
						parser.getString("data");
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getWallPost", e);
		}
		return message;
	}
	
	// Parse a response string that holds array
	// of news
	public static NewsList getNewsList(String response) {
		// Requires {"response":{...}}; if that unwrap fails the result is null. Items, profiles
		// and groups each sit in their own try, so one bad list leaves only that list null.
		NewsList newsList = null;
		try {
			JsonParser parser = new JsonParser(response);
			parser = new JsonParser(parser.getString("response"));
			newsList = new NewsList();
			NewsEntry[] items = null;
			User[] profiles = null;
			Tab[] groups = null;
			if(parser.has("items")) {
				try {
					JsonArray array = new JsonArray(parser.getString("items"));
					if(array.size() > 0) {
						items = new NewsEntry[array.size()];
						for (int i = 0; i < array.size(); i++) {
							items[i] = getWallPostFull(array.getString(i));
						}
					}
				} catch (Exception e) {
				}
			}
			if(parser.has("profiles")) {
				try {
					JsonArray array = new JsonArray(parser.getString("profiles"));
					if(array.size() > 0) {
						profiles = new User[array.size()];
						for (int i = 0; i < array.size(); i++) {
							profiles[i] = getUser(array.getString(i));
						}
					}
				} catch (Exception e) {
				}
			}
			if(parser.has("groups")) {
				try {
					JsonArray array = new JsonArray(parser.getString("groups"));
					if(array.size() > 0) {
						groups = new Tab[array.size()];
						for (int i = 0; i < array.size(); i++) {
							groups[i] = getGroup(array.getString(i));
						}
					}
				} catch (Exception e) {
				}
			}
			// Each list fills two alias fields of NewsList; lists that were absent or empty stay
			// null.
			newsList.items = newsList.entries = items;
			newsList.profiles = newsList.users = profiles;
			newsList.groups = newsList.albums = groups;
		} catch (Exception e) {
			Log.error("Error parsing getNewsList", e);
		}
		return newsList;
	}	
	
	// Parse a response string that holds tag data
	public static Tag getTag(String response) {
		// tagged_name is stripped and kept as the name; uid and viewed are copied as raw strings.
		Tag tag = null;
		try {
			JsonParser parser = new JsonParser(response);
			tag = new Tag();
			if(parser.has("tagged_name")) 
				tag.name = TextMeasurer.stripHtml(parser.getString("tagged_name"));
			if(parser.has("date")) 
				parser.getString("date");
			if(parser.has("placer_id")) 
				parser.getString("placer_id");
			if(parser.has("tag_id")) 
				parser.getString("tag_id");
			if(parser.has("uid")) 
				tag.userId = parser.getString("uid");
			if(parser.has("viewed")) 
				tag.highlighted = parser.getString("viewed");
		} catch (Exception e) {
			Log.error("Error parsing getTag", e);
		}
		return tag;
	}	
	
	// Parse a response string that holds array of tags
	public static Tag[] getTags(String response) {
		// Every element of "response" is a tag object; an empty array gives null.
		Tag[] tags = null;
		try {
			JsonParser parser = new JsonParser(response);
			JsonArray array = new JsonArray(parser.getString("response"));
			if(array.size() > 0) {
				tags = new Tag[array.size()];
				for (int i = 0; i < array.size(); i++) {
					tags[i] = getTag(array.getString(i));
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getTags", e);
		}
		return tags;
	}	
	
	// Parse a response string that holds page data
	public static Page getPage(String response) {
		// Accepts a wrapped or bare object. "gid" is read after "group_id" and wins when both
		// exist. pid fills three id aliases, and the stripped html fills both html and source.
		Page page = null;
		try {
			JsonParser parser = new JsonParser(response);
			if(parser.has("response")) 
				parser = new JsonParser(parser.getString("response"));
			page = new Page();
			if(parser.has("pid"))
				page.pid = page.pageId = page.id = parser.getString("pid");
			if(parser.has("title"))
				page.title = TextMeasurer.stripHtml(parser.getString("title"));
			if(parser.has("parent"))
				TextMeasurer.stripHtml(parser.getString("parent"));
			if(parser.has("parent2"))
				TextMeasurer.stripHtml(parser.getString("parent2"));
			if(parser.has("group_id"))
				page.groupId = page.ownerId = parser.getString("group_id");
			if(parser.has("gid"))
				page.groupId = page.ownerId = parser.getString("gid");
			if(parser.has("creator_id"))
				parser.getString("creator_id");
			if(parser.has("creator_name"))
				TextMeasurer.stripHtml(parser.getString("creator_name"));
			if(parser.has("created"))
				page.created = parser.getString("created");
			if(parser.has("editor_id"))
				parser.getString("editor_id");
			if(parser.has("editor_name"))
				TextMeasurer.stripHtml(parser.getString("editor_name"));
			if(parser.has("edited"))
				page.edited = parser.getString("edited");
			if(parser.has("who_can_edit"))
				parser.getString("who_can_edit");
			if(parser.has("who_can_view"))
				parser.getString("who_can_view");
			if(parser.has("source"))
				TextMeasurer.stripHtml(parser.getString("source"));
			if(parser.has("html"))
				page.html = page.source = TextMeasurer.stripHtml(parser.getString("html"));
			if(parser.has("current_user_can_edit"))
				TextMeasurer.stripHtml(parser.getString("current_user_can_edit"));
			if(parser.has("current_user_can_edit_access"))
				TextMeasurer.stripHtml(parser.getString("current_user_can_edit_access"));
		} catch (Exception e) {
			Log.error("Error parsing getPage", e);
		}
		return page;
	}
	
	// Parse a response string that holds array
	// of page items
	public static Page[] getPagesArray(String response) {
		// Every element of "response" is a page object; there is no count to skip.
		Page[] pages = null;
		try {
			JsonParser parser = new JsonParser(response);
			String responseString = parser.getString("response");
			JsonArray array = new JsonArray(responseString);
			if(array.size() >  0) {
				pages = new Page[array.size()];
				for (int i = 0; i < array.size(); i++) {
					String el =  array.getString(i);
					pages[i] = getPage(el);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getPagesArray", e);
		}
		return pages;
	}	
	
	// Parse a response string that holds token
	public static String getToken(String response) {
		// The token is read only from inside "response"; unlike getStatus, there is no fallback to
		// a bare object.
		String token = null;
		try {
			JsonParser parser = new JsonParser(response);
			parser = new JsonParser(parser.getString("response"));
			if(parser.has("token")) 
				token = parser.getString("token");
		} catch (Exception e) {
			Log.error("Error parsing getToken", e);
		}
		return token;
	}	
}
