/*
 * Builds every network request this client sends to the social network's API, its userapi endpoint
 * and a statistics server, and routes the replies back to callers. Most public methods fill a
 * Hashtable of parameters, often an execute script in the code parameter, and hand it to callApi,
 * which adds the fixed fields, signs them with signParams and queues a form POST on DownloadQueue;
 * userapi calls go through callGetUrl as GET requests instead. DownloadQueue reports back through
 * onConnect, onData and onEvent, which turn error replies into error callbacks, captcha dialogs or
 * a relogin. The session fields are set by parseLoginResponse or parseSessionFromText through
 * saveSession, must be present before signed calls, and are cleared by logout.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Strings;
import com.vk.main.DeviceConfig;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * One shared instance is the queue listener for its own requests and the listener for the dialogs
 * it opens, so the pending-request and last-error fields below are shared by every caller.
 */
public final class VkApi implements ResponseListener, AlertListener {
   
    /**
     * Session id sent as the sid field of every API call; isLoggedIn treats a non-null value as
     * being logged in.
     */
    private String sid = null;
    /**
     * Session secret appended to the end of the string that signParams hashes, so a wrong or
     * missing value changes every signature.
     */
    private String secret = null;
    /**
     * Id of the signed-in user; it opens the signed string in signParams and is used as the uid in
     * loadInitialData and the keep-alive URL.
     */
    private String userId = null;
    /**
     * Raw text of the last session reply, kept as received by parseLoginResponse or
     * parseSessionFromText and cleared by logout.
     */
    private String sessionData = null;
    /**
     * Session id for the userapi endpoint, taken from a login redirect in checkRedirect; the
     * userapi callers send "-1" in its place while it is null.
     */
    private String userApiSid = null;
    
    /**
     * Cookie header value attached to file downloads in downloadFile when set.
     */
    public String cookie = null;
    /**
     * Profile of the signed-in user; the banner requests and getFriends read its fields, so it
     * must be set before they are called.
     */
    public User currentUser;
    public ItemData storage;
    
    /**
     * Created when the class loads, and the constructor is private, so getInstance always returns
     * this one object.
     */
    private static VkApi instance = new VkApi();
    
    /**
     * Error parsed from the last API reply that carried an error; the captcha retry in
     * alertWillDismissWithCommand reads its captchaSid.
     */
    private ErrorInfo lastError;
    /**
     * Last request whose reply reached onData; the session-expired, captcha and relogin paths
     * rebuild or report against it, so it is overwritten on each reply.
     */
    private Request currentRequest;
    
    private VkApi() {
       
    }
    
    /**
     * Every caller shares the same session state through this instance.
     */
    public static VkApi getInstance() {
        return instance;
    }

    /**
     * The application id sent with every API call (callApi), and the application secret.
     * FBMidlet calls both only for their side effect. Nothing is decoded here: the id is the
     * placeholder the requests already carry, and no application secret is used (calls are
     * signed with the session secret, see signParams), so getSecret returns null.
     */
    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static String getSecret() {
        return null;
    }
    
    /**
     * Skips the call while a get.baner job is still queued, and requestPremiumBaner uses the same
     * job id, so at most one of the two banner requests is pending at a time. The reply goes
     * straight to the given responder, not through onData.
     */
    public final void requestBaner(ResponseListener responder) {
        if (DownloadQueue.getInstance().hasJob("get.baner")) {
            return;
        }
        String cx_id = this.currentUser.id;
        int width = M2CScreen.getInstance().getScreenWidth();
        int height = M2CScreen.getInstance().getScreenHeight();
        String version = FBMidlet.getMidlet().getMidletVersion();
        // The platform system property supplies the device model string sent to the statistics
        // server.
        String model = System.getProperty("microedition.platform");
        String urlString = "http://stats.example/stats_new";
        JsonParser jsonObject = new JsonParser();
        try {
            jsonObject.put("cx_id", cx_id);
            jsonObject.put("width", ("" + width));
            jsonObject.put("height", ("" + height));
            jsonObject.put("version", version);
            jsonObject.put("model", model);
            
            // Each of the four counters lci, lco, gen and ag is parsed from the current user's
            // string field, falls back to 0 when that field is null or not a number, and is sent
            // with the screen width and height added. For example lci "3" on a 240x320 screen
            // sends "563", and a missing lci sends "560".
            int lciCount = 0;
            if (this.currentUser.lci != null) {
                try {
                    lciCount = Integer.parseInt(this.currentUser.lci);
                } catch (Exception e) {
                }
            }
            jsonObject.put("lci", "" + (lciCount + width + height));
            
            int lcoCount = 0;
            if (this.currentUser.lco != null) {
                try {
                    lcoCount = Integer.parseInt(this.currentUser.lco);
                } catch (Exception e) {
                }
            }
            jsonObject.put("lco", "" + (lcoCount + width + height));
   
            int genCount = 0;
            if (this.currentUser.gen != null) {
                try {
                    genCount = Integer.parseInt(this.currentUser.gen);
                } catch (Exception e) {
                }
            }
            jsonObject.put("gen", "" + (genCount + width + height));
            
            int agCount = 0;
            if (this.currentUser.ag != null) {
                try {
                    agCount = Integer.parseInt(this.currentUser.ag);
                } catch (Exception e) {
                }
            }
            jsonObject.put("ag", "" + (agCount + width + height));
            
        } catch (Exception e) {
            // A failure while filling the JSON is only logged; the request is still built from
            // whatever fields were put before it.
            Log.error("getBaner.jsonObject", e);
        }
        String postBody = jsonObject.toString();
        
        HttpRequest document = new HttpRequest();
        document.setType("POST");
        document.setName(urlString);
        document.putProperty("Content-Type", "application/x-www-form-urlencoded");
        document.setData(postBody.getBytes());
        document.setData(("json=" + postBody + "").getBytes());
        ServerRequest request = new ServerRequest(document, responder, "get.baner");
        request.setState(10);
        DownloadQueue.getInstance().addJob(request);
    }
    
    /**
     * Same counter fields as requestBaner, without the version and model, posted to the premium
     * banner path; it shares the get.baner id, so it is skipped while either banner request is
     * queued.
     */
    public final void requestPremiumBaner(ResponseListener responder) {
        if (DownloadQueue.getInstance().hasJob("get.baner")) {
            return;
        }
        String cx_id = this.currentUser.id;
        int width = M2CScreen.getInstance().getScreenWidth();
        int height = M2CScreen.getInstance().getScreenHeight();
        String urlString = "http://stats.example/stats_new/getprembanner";
        JsonParser jsonObject = new JsonParser();
        try {
            jsonObject.put("cx_id", cx_id);
            jsonObject.put("width", ("" + width));
            jsonObject.put("height", ("" + height));
            
            int lciCount = 0;
            if (this.currentUser.lci != null) {
                try {
                    lciCount = Integer.parseInt(this.currentUser.lci);
                } catch (Exception e) {
                }
            }
            jsonObject.put("lci", "" + (lciCount + width + height));
            
            int lcoCount = 0;
            if (this.currentUser.lco != null) {
                try {
                    lcoCount = Integer.parseInt(this.currentUser.lco);
                } catch (Exception e) {
                }
            }
            jsonObject.put("lco", "" + (lcoCount + width + height));
   
            int genCount = 0;
            if (this.currentUser.gen != null) {
                try {
                    genCount = Integer.parseInt(this.currentUser.gen);
                } catch (Exception e) {
                }
            }
            jsonObject.put("gen", "" + (genCount + width + height));
            
            int agCount = 0;
            if (this.currentUser.ag != null) {
                try {
                    agCount = Integer.parseInt(this.currentUser.ag);
                } catch (Exception e) {
                }
            }
            jsonObject.put("ag", "" + (agCount + width + height));
            
        } catch (Exception e) {
            Log.error("getBaner.jsonObject", e);
        }
        String postBody = jsonObject.toString();
        
        HttpRequest document = new HttpRequest();
        document.setType("POST");
        document.setName(urlString);
        document.putProperty("Content-Type", "application/x-www-form-urlencoded");
        document.setData(postBody.getBytes());
        document.setData(("json=" + postBody + "").getBytes());
        ServerRequest request = new ServerRequest(document, responder, "get.baner");
        request.setState(5);
        DownloadQueue.getInstance().addJob(request);
    }
    
    /**
     * Plain GET with no body; the responder receives the reply under the REQUEST_GET_VERSION id.
     */
    public static void requestVersion(ResponseListener responder) {
        String urlString = "http://stats.example/stats_new/getversion";
        
        HttpRequest document = new HttpRequest();
        document.setType("GET");
        document.setName(urlString);
        
        ServerRequest request = new ServerRequest(document, responder, "REQUEST_GET_VERSION");
        request.setState(10);
        DownloadQueue.getInstance().addJob(request);
    }
     
    /**
     * The banner id is concatenated with an empty string, so a null btype is sent as the text
     * "null" rather than failing.
     */
    public static void registerBanerAction(String btype, ResponseListener responder) {
        String urlString = "http://stats.example/stats_new/transits";
        
        JsonParser jsonObject = new JsonParser();
        try {
            jsonObject.put("banid", "" + btype);
        } catch (Exception e) {
            Log.error("registerBanerAction.jsonObject", e);
        }
        String postBody = jsonObject.toString();
        
        HttpRequest document = new HttpRequest();
        document.setType("POST");
        document.setName(urlString);
        document.putProperty("Content-Type", "application/x-www-form-urlencoded");
        document.setData(postBody.getBytes());
        document.setData(("json=" + postBody + "").getBytes());
        ServerRequest request = new ServerRequest(document, responder, "REQUEST_BANER_ACTION");
        request.setState(10);
        DownloadQueue.getInstance().addJob(request);
    }
    
    /**
     * Goes to the userapi endpoint as a GET built by callGetUrl; offest and count are sent as from
     * and to, and "-1" stands in for the sid when no userapi session exists yet.
     */
    public final void getNewPhotos(int offest, int count, ItemActionListener response) {
        Hashtable params = new Hashtable();
        params.put("act", "photos_new");
        params.put("from", "" + offest);
        params.put("to", "" + count);
        params.put("id", this.userId);
        // When the userapi sid is missing or stale, onEvent can resend this request with the fresh
        // sid, because callGetUrl keeps the base URL and this params table on the queued request.
        params.put("sid", this.userApiSid != null? this.userApiSid : "-1");
        String requestType = "USERAPI_REQUEST_PHOTOS_NEW";
        callGetUrl("http://userapi.com/data", params, response, requestType);
    }   

    /**
     * Like the wrappers below, each optional argument is added only when it is non-null, and the
     * requestType string travels with the queued request so the listener can tell this reply or
     * error apart from others.
     */
    public final void getStatus(String uid, ItemActionListener response) {
        String method = "status.get";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        
        String requestType = "2";
        callApi(method, params, response, requestType);
    }
        
    public final void setStatus(String text, ItemActionListener response) {
        String method = "status.set";
        Hashtable params = new Hashtable();
        if(text != null) 
            params.put("text", text);
        
        String requestType = "21"; 
        callApi(method, params, response, requestType);
    }
    
    /**
     * Runs one execute script that fetches a page of subscriptions and then the names and online
     * flags of the returned users, so the reply is [count, profiles] from a single round trip.
     */
    public final void getSubscriptions(String uid, int offset, int count, ItemActionListener response) {
        String sub_uid = "";
        // The uid is placed in the script unquoted, so it must be numeric text; for offset 0,
        // count 20 and uid "5" the script begins var
        // m=API.subscriptions.get({"offset":0,"count":20,"uid":5});.
        if(uid != null) 
            sub_uid = ",\"uid\":" + uid;

        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var m=API.subscriptions.get({" +
            "\"offset\":" + offset + "," +
            "\"count\":" + count + sub_uid + "});";
        code +=
        " return [m.count,API.getProfiles({" +
            "\"uids\":m.users," + 
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid," +
                "online\"" +
            "})];";
        params.put("code", code);

        String requestType = "REQUEST_GET_SUBSCRIPTIONS";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Same two-step execute script as getSubscriptions, but over the followers list; the reply is
     * again [count, profiles].
     */
    public final void getFollowers(String uid, int offset, int count, ItemActionListener response) {
        String sub_uid = "";
        if(uid != null)
            sub_uid = ",\"uid\":" + uid;

        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var m=API.subscriptions.getFollowers({" +
            "\"offset\":" + offset + "," +
            "\"count\":" + count + sub_uid + "});";
        code +=
        " return [m.count,API.getProfiles({" +
            "\"uids\":m.users," + 
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid," +
                "online\"" +
            "})];";
        params.put("code", code);
        
        String requestType = "REQUEST_GET_FOLLOWERS";
        callApi(method, params, response, requestType);
    }
    
    public final void followUser(String uid, ItemActionListener response) {
        String method = "subscriptions.follow";
        Hashtable params = new Hashtable();
        if(uid != null)
            params.put("uid", uid);
        
        String requestType = "REQUEST_SUBSCRIPTIONS_FOLLOW";
        callApi(method, params, response, requestType);
    }
    
    public final void unfollowUser(String uid, ItemActionListener response) {
        String method = "subscriptions.unfollow";
        Hashtable params = new Hashtable();
        if(uid != null)
            params.put("uid", uid);
        
        String requestType = "REQUEST_SUBSCRIPTIONS_UNFOLLOW";
        callApi(method, params, response, requestType);
    }
    
    public final void getGroups(String uid, boolean isSubscriber, ItemActionListener response) {
        String method = "groups.get";
        Hashtable params = new Hashtable();
        if(uid != null)
            params.put("uid", uid);
        
        String requestType = "REQUEST_GET_GROUPS";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Every minus sign in the id list is replaced by a space before sending, so "-1,-2" is sent as
     * " 1, 2".
     */
    public final void getGroupsById(String gids, ItemActionListener response) {
        String method = "groups.getById";
        Hashtable params = new Hashtable();
        if(gids != null)
            params.put("gids", gids.replace('-', ' '));
        
        String requestType = "REQUEST_GET_GROUPS_BY_ID";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Arguments come as count then offset, unlike most wrappers here; the script returns [member
     * count, profiles of the members] in one reply.
     */
    public final void getGroupMembers(String gid, int count, int offset, ItemActionListener response) {
        String sub_gid = "";
        if(gid != null) 
            sub_gid = ",\"gid\":" + gid;
        
        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var m=API.groups.getMembers({" +
            "\"offset\":" + offset + "," +
            "\"count\":" + count + sub_gid + "});";
        code +=
        " return [m.count,API.getProfiles({" +
            "\"uids\":m.users," + 
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid," +
                "online\"" +
            "})];";
        params.put("code", code);
        
        String requestType = "REQUEST_GET_GROUP_MEMBERS";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Each filter argument is forwarded only when present, as text, under its own key.
     */
    public final void getNewsfeed(String source_ids, String filters, String start_time,
                                  String end_time, int count, ItemActionListener response) {
        String method = "newsfeed.get";
        Hashtable params = new Hashtable();
      
        if(source_ids != null) 
            params.put("source_ids", source_ids);
        if(filters != null) 
            params.put("filters", filters);
        if(start_time != null) 
            params.put("start_time", start_time);
        if(end_time != null) 
            params.put("end_time", end_time);
        count = 15;
        params.put("count", "" + count);
        
        String requestType = "59";
        callApi(method, params, response, requestType);
    }
    
    ////PHOTOS////
    
    public final void getAlbums(String uid, String gid, String aids, ItemActionListener response) {
        // Owner and album filters are forwarded as given; the reply is identified by requestType
        // "34".
        String method = "photos.getAlbums";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        if(gid != null) 
            params.put("gid", gid);
        if(aids != null) 
            params.put("aids", aids);
        
        String requestType = "34";
        callApi(method, params, response, requestType);
    }
    
    /**
     * A uid takes precedence over a gid; the script returns a@.aid, the aid of each album. When
     * both are null no code parameter is added and the execute call goes out without a script.
     */
    public final void getAlbumIds(String uid, String gid, ItemActionListener response) {
        String method = "execute";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("code", "var a=API.photos.getAlbums({\"uid\":" + uid + "});return a@.aid;");
        else if(gid != null) 
            params.put("code", "var a=API.photos.getAlbums({\"gid\":" + gid + "});return a@.aid;");
        
        String requestType = "GET_ALBUMS_IDS";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteAlbum(String aid, ItemActionListener response) {
        String method = "photos.deleteAlbum";
        Hashtable params = new Hashtable();
        if(aid != null) 
            params.put("aid", aid);
        
        String requestType = "REQUEST_REMOVE_ALBUM";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The two privacy levels are always sent, converted to decimal text, while title and
     * description are skipped when null.
     */
    public final void createAlbum(String title, int privacy, int comment_privacy, 
            String description, ItemActionListener response) {
        String method = "photos.createAlbum";
        Hashtable params = new Hashtable();
        if(title != null) 
            params.put("title", title);
        if(description != null) 
            params.put("description", description);
        params.put("privacy", "" + privacy);
        params.put("comment_privacy", "" + comment_privacy);
        
        String requestType = "REQUEST_CREATE_PHOTO_ALBUM";
        callApi(method, params, response, requestType);
    }
    
    public final void getPhotosUploadServer(String aid, String gid, ItemActionListener response) {
        String method = "photos.getUploadServer";
        Hashtable params = new Hashtable();
        if(aid != null)
            params.put("aid", aid);

        if(gid != null)
            params.put("gid", gid);
        String requestType = "REQUEST_GET_PHOTOS_UPLOAD_SERVER";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Passes null parameters; callApi then creates its own table for the fixed fields.
     */
    public final void getProfilePhotoUploadServer(ItemActionListener response) {
        String method = "photos.getProfileUploadServer";

        String requestType = "REQUEST_GET_PROFILE_PHOTO_UPLOAD_SERVER";
        callApi(method, null, response, requestType);
    }
    
    public final void savePhotos(String aid, String server, String photos_list, 
            String hash, String gid, ItemActionListener response) {
        String method = "photos.save";
        Hashtable params = new Hashtable();
        if(aid != null) 
            params.put("aid", aid);
        if(server != null)
            params.put("server", server);
        if(photos_list != null)
            params.put("photos_list", photos_list);
        if(hash != null)
            params.put("hash", hash);
        
        if(gid != null)
            params.put("gid", gid);
        String requestType = "REQUEST_SAVE_PHOTOS";
        callApi(method, params, response, requestType);
    }
    
    public final void saveProfilePhoto(String server, String photo, 
            String hash, ItemActionListener response) {
        String method = "photos.saveProfilePhoto";
        Hashtable params = new Hashtable();
        if(server != null) 
            params.put("server", server);
        if(photo != null)
            params.put("photo", photo);
        if(hash != null)
            params.put("hash", hash);
        
        String requestType = "REQUEST_SAVE_PROFILE_PHOTO";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The page size is sent under the key limit, and the offset under offset, both as decimal
     * text.
     */
    public final void getPhotos(String uid, String gid, String aid, 
            String photo_ids, boolean rev, int count, int offset, ItemActionListener response) {
        String method = "photos.get";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        if(gid != null)
            params.put("gid", gid);
        if(aid != null) 
            params.put("aid", aid);
        params.put("limit", "" + count);
        params.put("offset", "" + offset);
        
        String requestType = "35";
        callApi(method, params, response, requestType);
    }
    
    public final void getPhotosById(String photos, ItemActionListener response) {
        String method = "photos.getById";
        Hashtable params = new Hashtable();
        if(photos != null) 
            params.put("photos", photos);
        
        String requestType = "36";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The script fetches one page of comments and then the profiles of their authors, gathered
     * with m@.from_id, so the reply is [comments, profiles].
     */
    public final void getPhotoComments(String pid, String oid, int count, int offset,
            ItemActionListener response) {
        String sub_oid = "";
        // Owner and photo ids are placed unquoted after the count, each with its own leading
        // comma, so either may be left out.
        if(oid != null) 
            sub_oid = ",\"owner_id\":" + oid;
        String sub_pid = "";
        if(pid != null) 
            sub_pid = ",\"pid\":" + pid;

        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var m=API.photos.getComments({" +
            "\"offset\":" + offset + "," +
            "\"count\":" + count + sub_oid + sub_pid + "});";
        code +=
        " return [m," +
            "API.getProfiles({" +
            "\"uids\":m@.from_id," + 
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid\"" +
            "})];";
        params.put("code", code);
        
        String requestType = "37";
        callApi(method, params, response, requestType);
    }
    
    public final void createPhotoComment(String pid, String owner_id, 
            String message, ItemActionListener response) {
        String method = "photos.createComment";
        Hashtable params = new Hashtable();
        if(pid != null) 
            params.put("pid", pid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(message != null)
            params.put("message", message);
        
        String requestType = "38";
        callApi(method, params, response, requestType);
    }
    
    public final void deletePhotoComment(String pid, String owner_id, 
            String cid, ItemActionListener response) {
        String method = "photos.deleteComment";
        Hashtable params = new Hashtable();
        if(pid != null) 
            params.put("pid", pid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(cid != null) 
            params.put("cid", cid);
        
        String requestType = "39";
        callApi(method, params, response, requestType);
    }
    
    public final void restorePhotoComment(String pid, String owner_id, 
            String cid, ItemActionListener response) {
        String method = "photos.restoreComment";
        Hashtable params = new Hashtable();
        if(pid != null) 
            params.put("pid", pid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(cid != null) 
            params.put("cid", cid);
        
        String requestType = "40";
        callApi(method, params, response, requestType);
    }
    
    public final void getAllPhotos(String owner_id, int count, int offset,
            ItemActionListener response) {
        String method = "photos.getAll";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "41";
        callApi(method, params, response, requestType);
    }
   
    public final void getUserPhotos(String uid, int count, int offset,
            ItemActionListener response) {
        String method = "photos.getUserPhotos";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "42";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The oid argument is sent under the owner_id key.
     */
    public final void getPhotoTags(String pid, String oid, ItemActionListener response) {
        String method = "photos.getTags";
        Hashtable params = new Hashtable();
        if(pid != null) 
            params.put("pid", pid);
        if(oid != null) 
            params.put("owner_id", oid);
        
        String requestType = "43";
        callApi(method, params, response, requestType);
    }    
    
    ////WALL////
    
    public final void getWall(String owner_id, String filter, int count, 
            int offset, ItemActionListener response) {
        // extended is always set to 1, while the owner and filter are sent only when given.
        String method = "wall.get";
        Hashtable params = new Hashtable();
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        params.put("extended", "1");
        if(filter != null) 
            params.put("filter", filter);
        
        String requestType = "45";
        callApi(method, params, response, requestType);
    }
    
    public final void postWall(String owner_id, String message, String attachment, 
            ItemActionListener response) {
        String method = "wall.post";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        // An empty message is treated like a missing one and left out of the call.
        if(message != null && message.length() > 0) {
            params.put("message", message);
        }
        if(attachment != null) 
            params.put("attachment", attachment);
        
        String requestType = "46";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteWallPost(String owner_id, String pid, ItemActionListener response) {
        String method = "wall.delete";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(pid != null) 
            params.put("post_id", pid);
        
        String requestType = "47";
        callApi(method, params, response, requestType);
    }
    
    public final void restoreWallPost(String owner_id, String pid, ItemActionListener response) {
        String method = "wall.restore";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(pid != null) 
            params.put("post_id", pid);
        
        String requestType = "48";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Comments are always requested newest first through the fixed desc sort; the script then
     * loads the authors' profiles via n@.uid and returns [comments, profiles].
     */
    public final void getWallComments(String pid, String owner_id,  int count, 
            int offset, ItemActionListener response) {
        String sub_owner_id = "";
        if(owner_id != null) 
            sub_owner_id = ",\"owner_id\":" + owner_id;
        String sub_post_id = "";
        if(pid != null) 
            sub_post_id = ",\"post_id\":" + pid;
        String sort = "desc";

        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var n=API.wall.getComments({" +
            "\"offset\":" + offset + "," +
            "\"count\":" + count + "," +
            "\"sort\":\"" + sort + "\"" + sub_owner_id + sub_post_id + "});";
        code += 
        " return [n," +
            "API.getProfiles({" +
            "\"uids\":n@.uid," + 
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid\"" +
            "})];";
        params.put("code", code);
        
        String requestType = "50";
        callApi(method, params, response, requestType);
    }
    
    public final void addWallComment(String post_id, String owner_id, String reply_to, 
            String message, ItemActionListener response) {
        // The message text is sent under the key text, not message.
        String method = "wall.addComment";
        Hashtable params = new Hashtable();
        if(message != null) 
            params.put("text", message);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(post_id != null) 
            params.put("post_id", post_id);
        
        String requestType = "51";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteWallComment(String owner_id, String cid, ItemActionListener response) {
        String method = "wall.deleteComment";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(cid != null) 
            params.put("cid", cid);
        
        String requestType = "52";
        callApi(method, params, response, requestType);
    }
    
    public final void restoreWallComment(String owner_id, String cid, ItemActionListener response) {
        String method = "wall.restoreComment";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(cid != null) 
            params.put("cid", cid);
        
        String requestType = "53";
        callApi(method, params, response, requestType);
    }
    
    public final void addWallLike(String owner_id, String pid, boolean likes, 
             ItemActionListener response) {
        String method = "wall.addLike";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(pid != null) 
            params.put("post_id", pid);
        
        String requestType = "54";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteWallLike(String owner_id, String pid, ItemActionListener response) {
        String method = "wall.deleteLike";
        Hashtable params = new Hashtable();
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(pid != null) 
            params.put("post_id", pid);
        
        String requestType = "REQUEST_WALL_DELETE_LIKE";
        callApi(method, params, response, requestType);
    }

    /////NOTES//////
    
    public final void getNotes(String uid, String sort, int count, int offset,
            ItemActionListener response) {
        // The script returns a flat array built from the notes result: its first element, then the
        // lists of nid, title, date, ncom and uid, and finally the authors' profiles, so the
        // reader must index it in that order.
        String sub_uid = "";
        if(uid != null) 
            sub_uid = ",\"uid\":" + uid;
        String sub_sort = "";

        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var n=API.notes.get({" +
            "\"offset\":" + offset + 
            ",\"count\":" + count + 
            sub_uid + sub_sort + "});";
        code += 
        " return [n[0],n@.nid,n@.title,n@.date,n@.ncom," +
            "n@.uid," +
            "API.getProfiles({" +
            "\"uids\":n@.uid,"+
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid" +
                "\"})];";
        params.put("code", code);
         
        String requestType = "22";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The nid opens the argument object and so has no leading comma, while owner_id follows it
     * with one; the reply is [id, title, text, date, ncom, user_id, profiles].
     */
    public final void getNoteById(String nid, String oid, ItemActionListener response) {
        String sub_owner_id = "";
        if(oid != null) 
            sub_owner_id = ",\"owner_id\":" + oid;
        String sub_note_ids = "";
        if(nid != null) 
            sub_note_ids = "\"nid\":" + nid;

        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var n=API.notes.getById({" +
            sub_note_ids + sub_owner_id + "});";
        code += 
        " return [n.id,n.title,n.text,n.date,n.ncom,n.user_id," +
            "API.getProfiles({" +
            "\"uids\":n.user_id," + 
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid\"" +
            "})];";
        params.put("code", code);
        
        String requestType = "23";
        callApi(method, params, response, requestType);
    }

    /**
     * Unlike getNotes, this script reads the id and user_id fields of each note and looks up
     * profiles through n@.user_id; the reply keeps the same seven-slot layout.
     */
    public final void getFriendsNotes(int count, int offset,
            ItemActionListener response) {
        String method = "execute";
        Hashtable params = new Hashtable();
        String code =
        "var n=API.notes.getFriendsNotes({" +
            "\"offset\":" + offset + 
            ",\"count\":" + count + "});";
        code += 
        " return [n[0],n@.id,n@.title,n@.date,n@.ncom," +
            "n@.user_id,"+
            "API.getProfiles({" + 
            "\"uids\":n@.user_id," +
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid\"" +
            "})];";
        params.put("code", code);
         
        String requestType = "24";
        callApi(method, params, response, requestType);
    }
    
    public final void addNote(String title, String text, int privacy, 
            int comment_privacy, ItemActionListener response) {
        String method = "notes.add";
        Hashtable params = new Hashtable();
        if(title != null) 
            params.put("title", title);
        if(text != null) 
            params.put("text", text);
        params.put("privacy", "" + privacy);
        params.put("comment_privacy", "" + comment_privacy);
       
        String requestType = "25";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Title, id and text are optional; both privacy levels are always sent as decimal text.
     */
    public final void editNote(String nid, String title, String text, int privacy, 
            int comment_privacy, ItemActionListener response) {
        String method = "notes.edit";
        Hashtable params = new Hashtable();
        if(title != null) 
            params.put("title", title);
        if(nid != null) 
            params.put("nid", nid);
        if(text != null) 
            params.put("text", text);
        params.put("privacy", "" + privacy);
        params.put("comment_privacy", "" + comment_privacy);
      
        String requestType = "26";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteNote(String nid, ItemActionListener response) {
        String method = "notes.delete";
        Hashtable params = new Hashtable();
        if(nid != null) 
            params.put("nid", nid);
       
        String requestType = "27";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The sort value 1 is placed unquoted, as a number, in the script; the reply is [comments,
     * profiles of the commenters].
     */
    public final void getNoteComments(String nid, String oid, int count, int offset,
            ItemActionListener response) {
        String sub_oid = "";
        if(oid != null) 
            sub_oid = ",\"owner_id\":" + oid;
        String sub_nid = "";
        if(nid != null) 
            sub_nid = ",\"nid\":" + nid;
        String sort = "1";
        
        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var n=API.notes.getComments({" +
            "\"offset\":" + offset + "," +
            "\"count\":" + count + "," +
            "\"sort\":" + sort + sub_oid + sub_nid + "});";
        code += 
        " return [n," +
            "API.getProfiles({" +
            "\"uids\":n@.uid," +
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid\"" +
            "})];";
        params.put("code", code);
        
        String requestType = "28";
        callApi(method, params, response, requestType);
    }
    
    public final void createNoteComment(String nid, String owner_id, String rto_cid,
            String message, ItemActionListener response) {
        String method = "notes.createComment";
        Hashtable params = new Hashtable();
        if(nid != null) 
            params.put("nid", nid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(message != null) 
            params.put("message", message);
        
        String requestType = "29";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteNoteComment(String cid, String owner_id,  
            ItemActionListener response) {
        String method = "notes.deleteComment";
        Hashtable params = new Hashtable();
        if(cid != null) 
            params.put("cid", cid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
      
        String requestType = "31";
        callApi(method, params, response, requestType);
    }
    
    public final void restoreNoteComment(String cid, String owner_id,  
            ItemActionListener response) {
        String method = "notes.restoreComment";
        Hashtable params = new Hashtable();
        if(cid != null) 
            params.put("cid", cid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        
        String requestType = "32";
        callApi(method, params, response, requestType);
    }
    
    ////DIALOGS////
    // the screens pass the page size as last_message_id (getDialogs: preview_length, searchMessages: previewLength)
    
    public final void getMessages(boolean is_inbox, int filters, int preview_length, 
            int last_message_id, int offset, ItemActionListener response) {
        // The script passes out as 1 for the sent folder and 0 for the inbox, with the count taken
        // from last_message_id as the note above says and previews cut to 50 characters.
        String method = "execute";
        Hashtable params = new Hashtable();
        int isIn = 0;
        if(!is_inbox) isIn = 1;
        String sub_filters = "";
        // A filters value of -1 means no filter, and the key is then left out of the script.
        if(filters != -1) 
            sub_filters = ",\"filters\":" + filters;
        
        String code =
        "var m=API.messages.get({" +
            "\"out\":" + isIn + "," +
            "\"offset\":" + offset + "," +
            "\"count\":" + last_message_id + sub_filters +
            ",\"preview_length\":" + 50 + "});";
        code += 
        " return [m," +
            "API.getProfiles({"+  
            "\"uids\":m@.uid,"+
            "\"fields\":\"" +
                "first_name," +
                "last_name,"+ 
                "uid\"" +
            "})];";
        
        params.put("code", code);
        
        
        // The reply type depends on the arguments: filters 1 gives "3.1" whatever the folder,
        // otherwise the inbox gives "3.2" and the sent folder "3.3". For example is_inbox false
        // with filters -1 yields "3.3".
        String requestType = null;
        if (filters == 1) 
            requestType = "3.1";
        else if (is_inbox) 
            requestType = "3.2";
        else if (!is_inbox) 
            requestType = "3.3";
        
        callApi(method, params, response, requestType); 
    }
  
    public final void getMessageById(String mid, String dmid, int count,
            ItemActionListener response) {
        String method = "messages.getById";
        Hashtable params = new Hashtable();
        if(mid != null)
            params.put("mid", mid);
        params.put("preview_length", "" + 0);
        
        String requestType = "REQUEST_GET_MESSAGE_BY_ID";
        callApi(method, params, response, requestType);
    }
       
    /**
     * The return part of the script is built first and the getHistory call is put in front of it
     * afterwards, so the final code still declares m before using it.
     */
    public final void getMessageHistory(String uid, String chat_id, int last_message_id, 
            int offset, ItemActionListener response) {
        String sub_uid = "";
        if(uid != null) 
            sub_uid = ",\"uid\":" + uid;
        String sub_chat_id = "";
        if(chat_id != null) 
            sub_chat_id = ",\"chat_id\":" + chat_id;
        // The history reply is [messages, profiles of the senders gathered with m@.from_id].
        String code =
        " return [m," +
            "API.getProfiles({" + 
            "\"uids\":m@.from_id," +
            "\"fields\":\"" +
            "first_name," + 
            "last_name," +
            "uid\"" +
            "})];";

        String method = "execute";
        Hashtable params = new Hashtable();
        code = 
        "var m=API.messages.getHistory({" +
            "\"offset\":" + offset + 
            ",\"count\":" + last_message_id + 
            sub_uid + sub_chat_id + "});" + code; 
        params.put("code", code);
        
        String requestType = "3.4";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The page size is read from preview_length, while the script's own preview length is fixed at
     * 50; the reply is [dialogs, profiles of the partners].
     */
    public final void getDialogs(int last_message_id, int preview_length, int offset, 
            ItemActionListener response) {
        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var m=API.messages.getDialogs({" +
            "\"offset\":" + offset + "," +
            "\"count\":" + preview_length + "," +
            "\"preview_length\":" + 50 + "});";
        code += 
        " return [m," +
            "API.getProfiles({" +
            "\"uids\":m@.uid," +
            "\"fields\":\"" +
                "first_name," +
                "last_name," +
                "uid" +
                "\"})];";
        params.put("code", code);
                
        String requestType = "REQUEST_GET_DIALOGS";
        callApi(method, params, response, requestType);
    }
    
    public final void markAsRead(String mids, ItemActionListener response) {
        String method = "messages.markAsRead";
        Hashtable params = new Hashtable();
        if(mids != null)
            params.put("mids", mids);
        
        String requestType = "5";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Empty or null message text is left out, and kind is always sent as the type value.
     */
    public final void sendMessage(String uid, String chat_id, String message, 
            String attachment, String users, String title, int kind, 
            ItemActionListener response) {
        String method = "messages.send";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        if(chat_id != null) 
            params.put("chat_id", chat_id);
        if(message != null && message.length() > 0) 
            params.put("message", message);
        if(attachment != null) 
            params.put("attachment", attachment);
        if(title != null) 
            params.put("title", title);
        params.put("type", "" + kind);
        
        String requestType = "8";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteMessage(String mid, ItemActionListener response) {
        String method = "messages.delete";
        Hashtable params = new Hashtable();
       
        if(mid != null) 
            params.put("mid", mid);
        
        String requestType = "9";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteDialog(String uid,  String chat_id, 
            int last_message_id, int preview_length, ItemActionListener response) {
        String method = "messages.deleteDialog";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        if(chat_id != null) 
            params.put("chat_id", chat_id);
        
        String requestType = "REQUEST_DELETE_DIALOG";
        callApi(method, params, response, requestType);
    }
    
    public final void restoreMessage(String mid, ItemActionListener response) {
        String method = "messages.restore";
        Hashtable params = new Hashtable();
        if(mid != null) 
            params.put("mid", mid);
        
        String requestType = "10";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The query is escaped and wrapped in quotes because it sits inside the script as a string
     * literal; the script then reloads the found messages with previews of 50 characters and the
     * profiles of their partners.
     */
    public final void searchMessages(String query, int previewLength, int offset, 
            int messageId, ItemActionListener response) {
        String method = "execute";
        Hashtable params = new Hashtable();
        String sub_query = "";
        if(query != null) 
            sub_query = ",\"q\":" + "\"" + escapeQuoted(query) + "\"";
        
        String code = 
        "var m=API.messages.search({" +
            "\"offset\":" + offset + 
            ",\"count\":" + previewLength +
            sub_query + "});";
        code +=
        " return [" +
            "API.messages.getById({" +
            "\"mids\":m@.mid," +
            "\"preview_length\":" + 50 + "})," +
            "API.getProfiles({" +
            "\"uids\":m@.uid," +
            "\"fields\":\"" +
            "first_name," +
            "last_name," +
            "uid\"" +
            "})];";
       params.put("code", code);
               
        String requestType = "11";
        callApi(method, params, response, requestType);
    }
    
    // escapes quotes and backslashes so the value stays inside a quoted string of execute code
    private static String escapeQuoted(String value) {
        // Walks the value once and puts a backslash before each quote and backslash, so a"b
        // becomes a\"b; the value must not be null.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '"' || ch == '\\') {
                buffer.append('\\');
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }
    
    ////PROFILE////
    
    public final void getProfiles(String uids, String fields, String name_case, ItemActionListener response) {
        // Fields and uids are forwarded as comma-separated text when given.
        String method = "getProfiles";
        Hashtable params = new Hashtable();
        if(fields != null) 
            params.put("fields", fields);
        if(uids != null) 
            params.put("uids", uids);
        
        String requestType = "4";
        callApi(method, params, response, requestType);
    }
    
    public final void getUserCounters(String uid, ItemActionListener response) {
        // Always asks for uid, counters, city and country of the one given user.
        String method = "getProfiles";
        Hashtable params = new Hashtable();
        params.put("fields", "uid,counters,city,country");
        if(uid != null)
            params.put("uids", uid);

        String requestType = "REQUEST_GET_USER_COUNTERS";
        callApi(method, params, response, requestType);
    }
    
    public final void quickSearch(String query, int start, int count, 
            ItemActionListener response) {
        // The query is put into the table without a null check, and Hashtable rejects null values,
        // so query must be non-null; start and count go out as from and to.
        Hashtable params = new Hashtable();
        params.put("act", "quick_search");
        params.put("q", query);
        params.put("from", "" + start);
        params.put("to", "" + count);
        params.put("sid", this.userApiSid != null? this.userApiSid : "-1");
        String requestType = "USERAPI_QUICK_SEARCH";
        callGetUrl("http://userapi.com/data", params, response, requestType);
    }
    
    public final void getFullProfile(String uid, ItemActionListener response) {
        // The script loads the full profile, five grammatical name cases, the city and country
        // names found through p@.city and p@.country, and the friendship state, then returns them
        // in the order fixed by the note further down. The uid is inserted unquoted, so it must be
        // numeric text.
        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var p=API.getProfiles({" +
            "\"fields\":\"" +
            "uid," + 
            "first_name," +
            "last_name," +
            "nickname," +
            "domain," +
            "sex," +
            "bdate," +
            "city," +
            "country," +
            "timezone," +
            "photo," +
            "photo_medium," +
            "photo_big," +
            "has_mobile," +
            "rate," +
            "contacts," +
            "education," +
            "online," +
            "counters," +
            "photo_rec," +
            "activity," +
            "relation" +
            "\",\"uids\":" + uid + "});";
        code += 
                "var gen=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"gen\"});";
        code += 
                "var dat=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"dat\"});";
        code += 
                "var acc=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"acc\"});";
        code += 
                "var ins=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"ins\"});";
        code += 
                "var nom=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"nom\"});";
        code += 
                "var city=API."+"places.getCityById"+"({" +
                "\"cids\":p@.city});";
        code += 
                "var country=API."+"places.getCountryById"+"({" +
                "\"cids\":p@.country});"; 
        code += 
                "var fr=API."+"friends.areFriends"+"({" +
                "\"uids\":" + uid + "});";
        code +=
                // ResponseParser.getUserFullInfo reads these nine in this order
                "var arr=[p,nom,gen,dat,acc,ins,city,country,fr];"
                + "return arr;";
        
        params.put("code", code);
         
        String requestType = "REQUEST_GET_PROFILES_FULL";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Shorter variant of getFullProfile: fewer profile fields, the gen, dat, acc, ins and abl name
     * cases, and a reply of [p, gen, dat, acc, ins, abl].
     */
    public final void getShortProfile(String uid, ItemActionListener response) {
        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var p=API.getProfiles({" +
            "\"fields\":\"" +
            "uid," + 
            "first_name," +
            "counters," +
            "last_name," +
            "sex," +
            "bdate," +
            "city," +
            "country," +
            "timezone" +
            "\",\"uids\":" + uid + "});";
        code += 
                "var gen=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"gen\"});";
        code += 
                "var dat=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"dat\"});";
        code += 
                "var acc=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"acc\"});";
        code += 
                "var ins=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"ins\"});";
        code += 
                "var abl=API."+"getProfiles"+"({" +
                "\"uids\":" + uid + "," +
                "\"name_case\":\"abl\"});";
        code +=
                "var arr=[p,gen,dat,acc,ins,abl];"
                + "return arr;";
        
        params.put("code", code);
        
        String requestType = "REQUEST_GET_PROFILES_SHORT";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Profile of the signed-in user and the new-event counters, in one execute call
     * [REQUEST_INITIAL], read by ResponseParser.getInitialRequestData: full gives
     * [profile, nom, gen, dat, acc, ins, counters], otherwise [profile, counters].
     */
    public final void loadInitialData(boolean full, ItemActionListener response) {
        // The profile is loaded for the stored userId, so a session must have been saved first.
        String method = "execute";
        Hashtable params = new Hashtable();
        String uid = this.userId;
        String code =
        "var p=API.getProfiles({" +
            "\"fields\":\"" +
            "uid," +
            "first_name," +
            "last_name," +
            "nickname," +
            "domain," +
            "sex," +
            "bdate," +
            "city," +
            "country," +
            "timezone," +
            "photo," +
            "photo_medium," +
            "photo_big," +
            "has_mobile," +
            "contacts," +
            "online," +
            "counters," +
            "photo_rec," +
            "activity," +
            "relation" +
            "\",\"uids\":" + uid + "});";
        code += "var c=API.getCounters();";
        // Each case adds one getProfiles call and one name to the return list, so after the loop
        // the list is p,nom,gen,dat,acc,ins and the script ends with return
        // [p,nom,gen,dat,acc,ins,c];.
        if (full) {
            String[] cases = {"nom", "gen", "dat", "acc", "ins"};
            String list = "p";
            for (int i = 0; i < cases.length; i++) {
                code +=
                        "var " + cases[i] + "=API.getProfiles({" +
                        "\"uids\":" + uid + "," +
                        "\"name_case\":\"" + cases[i] + "\"});";
                list += "," + cases[i];
            }
            code += "return [" + list + ",c];";
        } else {
            code += "return [p,c];";
        }

        params.put("code", code);

        String requestType = "REQUEST_INITIAL";
        callApi(method, params, response, requestType);
    }

    ////FRIENDS////

    public final void getFriends(String uid, String order, String list, int count, 
            int offset, ItemActionListener response) {
        // When the uid is the signed-in user's own id, order is set to hints; this compares
        // against currentUser, so it must be set whenever uid is given. The order argument itself
        // is sent under the key fields.
        String method = "friends.get";
        Hashtable params = new Hashtable();
        if(uid != null) {
            params.put("uid", uid);
            if(uid.equals(this.currentUser.id))
                params.put("order", "hints");
        }
        if(order != null) 
            params.put("fields", order);
        if(list != null)
            params.put("lid", list);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "6";
        callApi(method, params, response, requestType);
    }
    
    public final void getFriendRequests(int count, int offset,
            ItemActionListener response) {
        // The script passes the request list m straight to getProfiles as uids and returns that
        // profile array alone, not wrapped with a count.
        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var m=API.friends.getRequests({" + 
            "\"offset\":" + offset + 
            ",\"count\":" + count + "});";
        code += 
        " return API.getProfiles({" +
            "\"uids\":m," +
            "\"fields\":\"" +
            "first_name," +
            "last_name," +
            "online," +
            "uid\"" +
            "});";
        params.put("code", code);
        
        String requestType = "REQUEST_GET_FRIENDS_REQUESTS";
        callApi(method, params, response, requestType);
    }
    
    public final void addFriend(String uid, String message, ItemActionListener response) {
        String method = "friends.add";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        
        String requestType = "REQUEST_ADD_FRIEND";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteFriend(String uid, ItemActionListener response) {
        String method = "friends.delete";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        
        String requestType = "REQUEST_DELETE_FRIEND";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Sends no parameters of its own; callApi adds only the fixed fields.
     */
    public final void getFriendLists(ItemActionListener response) {
        String method = "friends.getLists";

        String requestType = "7.2";
        callApi(method, null, response, requestType);
    }
    
    /**
     * The order argument is sent under the key uid.
     */
    public final void getFriendsOnline(String order, ItemActionListener response) {
        String method = "friends.getOnline";
        Hashtable params = new Hashtable();
        if(order != null) 
            params.put("uid", order);
       
        String requestType = "7";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The fid argument is sent as target_uid.
     */
    public final void getMutualFriends(String fid, ItemActionListener response) {
        String method = "friends.getMutual";
        Hashtable params = new Hashtable();
        if(fid != null) 
            params.put("target_uid", fid);
        
        String requestType = "7.1";
        callApi(method, params, response, requestType);
    }
    
    ////DOCUMENTS////
    
    public final void getDocs(String oid, int count, int offset, 
            ItemActionListener response) {
        String method = "docs.get";
        Hashtable params = new Hashtable();
        if(oid != null) 
            params.put("oid", oid);
        params.put("offset", "" + offset);
        int count1 = count;
        params.put("count", "" + count1);
        
        String requestType = "REQUEST_GET_DOCUMENTS";
        callApi(method, params, response, requestType);
    }
    
    public final void getDocsUploadServer(ItemActionListener response) {
        String method = "docs.getUploadServer";

        String requestType = "REQUEST_GET_DOCUMENTS_UPLOAD_SERVER";
        callApi(method, null, response, requestType);
    }
    
    public final void saveDoc(String file, ItemActionListener response) {
        String method = "docs.save";
        Hashtable params = new Hashtable();
        if(file != null) 
            params.put("file", file);
        
        String requestType = "REQUEST_SAVE_DOCUMENT";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteDoc(String did, String oid, 
            ItemActionListener response) {
        String method = "docs.delete";
        Hashtable params = new Hashtable();
        if(did != null) 
            params.put("did", did);
        if(oid != null) 
            params.put("oid", oid);
        
        String requestType = "REQUEST_REMOVE_DOCUMENT";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Missing url or info is reported to the listener at once, with no request queued. Otherwise a
     * GET is queued with this object as its queue listener, so the reply passes through onData,
     * and onConnect lets REQUEST_SAVE_FILE through.
     */
    public final void downloadFile(String url, PickerResult info, ItemActionListener response) {
        if (url == null || info == null) {
            if (response != null) {
                response.onError("REQUEST_SAVE_FILE", 
                        new ErrorInfo(Strings.translate("File(s) download error"), 
                        null, null));
            }
            return;
        }
        HttpRequest document = new HttpRequest();
        document.setType("GET");
        // The picker result rides on the request so the code that handles the downloaded bytes can
        // tell where they belong.
        document.content = info;
        document.setName(url);
        if (this.cookie != null) {
            document.putProperty("Cookie", this.cookie);
        }
        Request request = new Request(document, this, "REQUEST_SAVE_FILE", response);
        request.setState(5);
        DownloadQueue.getInstance().addJob(request);
    }  
    
    ////LIKES////
    
    public final void getLikes(String uid, String type, String item_id, String access_hash, 
            int offset, int count, ItemActionListener response) {
        // The item type is quoted in the script while the owner and item ids are inserted raw; the
        // reply is [like count, profiles of the users who liked it].
        String method = "execute";
        Hashtable params = new Hashtable();
        String code = 
        "var m=API.likes.getList({" + 
            "\"owner_id\":" + uid + "," + 
            "\"offset\":" + offset + "," +
            "\"count\":" + count + "," + 
            "\"type\":" + "\"" + type + "\"" + "," + 
            "\"item_id\":" + item_id +  "});";
        code +=
        " return [m.count," +
            "API.getProfiles({" +
            "\"uids\":m.users," +
            "\"fields\":\"" +
            "first_name," +
            "last_name," +
            "uid\"" +
            "})];";
        params.put("code", code);
              
        String requestType = "REQUEST_GET_LIKES";
        callApi(method, params, response, requestType);
    }
    
    ////PAGES////
    
    public final void getPages(String pid, String name, String gid, String is_global, 
            String need_html, ItemActionListener response) {
        String method = "pages.get";
        Hashtable params = new Hashtable();
        if(pid != null) 
            params.put("pid", pid);
        if(gid != null) 
            params.put("gid", gid);
        if(need_html != null) 
            params.put("need_html", need_html);

        String requestType = "REQUEST_GET_PAGES";
        callApi(method, params, response, requestType);
    }
    
    /**
     * The id argument is sent as gid.
     */
    public final void getPagesTitles(String id, ItemActionListener response) {
        String method = "pages.getTitles";
        Hashtable params = new Hashtable();
        if(id != null)
            params.put("gid", id);

        String requestType = "REQUEST_GET_PAGES_TITLES";
        callApi(method, params, response, requestType);
    }
   
    ////VIDEO////
    
    public final void getVideos(String vids, String oid, 
            String albId, String width, int count, int offset, ItemActionListener response) {
        // The oid argument is sent as uid and albId as gid; vids and width go out unchanged when
        // given.
        String method = "video.get";
        Hashtable params = new Hashtable();
        if(oid != null) 
            params.put("uid", oid);
        if(albId != null)
            params.put("gid", albId);
        if(vids != null)
            params.put("videos", vids);
        if(width != null)
            params.put("width", width);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "REQUEST_GET_VIDEO";
        callApi(method, params, response, requestType);
    }
    
    public final void getVideoTags(String uid, String vid, ItemActionListener response) {
        String method = "video.getTags";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("owner_id", uid);
        if(vid != null) 
            params.put("vid", vid);
        
        String requestType = "REQUEST_GET_VIDEO_TAGS";
        callApi(method, params, response, requestType);
    }
    
    public final void addVideo(String vid, String oid, ItemActionListener response) {
        String method = "video.add";
        Hashtable params = new Hashtable();
        if(vid != null) 
            params.put("vid", vid);
        if(oid != null) 
            params.put("oid", oid);
        
        String requestType = "REQUEST_ADD_VIDEO";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteVideo(String vid, String oid, 
            ItemActionListener response) {
        String method = "video.delete";
        Hashtable params = new Hashtable();
        if(vid != null) 
            params.put("vid", vid);
        if(oid != null) 
            params.put("oid", oid);
        
        String requestType = "REQUEST_DELETE_VIDEO";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Sort is 1 for date order and 0 otherwise; hd is added only when requested.
     */
    public final void searchVideos(String query, boolean byDate, boolean hd, int count, 
            int offset, ItemActionListener response) {
        String method = "video.search";
        Hashtable params = new Hashtable();
        if(query != null)
            params.put("q", query);
        if (byDate) 
            params.put("sort", "1");
        else 
            params.put("sort", "0");
        if (hd)
            params.put("hd", "1");
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "REQUEST_SEARCH_VIDEO";
        callApi(method, params, response, requestType);
    }
    
    public final void getUserVideos(String uid, int count, int offset, ItemActionListener response) {
        String method = "video.getUserVideos";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "REQUEST_GET_USER_VIDEOS";
        callApi(method, params, response, requestType);
    }
    
    /**
     * As in getMessageHistory, the return part is written first and the getComments call is put in
     * front of it, so m is declared before use.
     */
    public final void getVideoComments(String vid, String oid, int count, int offset,
                                    ItemActionListener response) {
        String sub_oid = "";
        if(oid != null) 
            sub_oid = ",\"owner_id\":" + oid;
        String sub_vid = "";
        if(vid != null) 
            sub_vid = ",\"vid\":" + vid;
        String code = 
        " return [m," +
            "API.getProfiles({" + 
            "\"uids\":m@.from_id," +
            "\"fields\":\"first_name,last_name,uid\"" +
            "})];";

        String method = "execute";
        Hashtable params = new Hashtable();
        code = 
        "var m=API.video.getComments({" +
        "\"offset\":" + offset + 
            ",\"count\":" + count + 
            sub_oid + 
            sub_vid + "});" + code;
        
        params.put("code", code);
        
        String requestType = "REQUEST_GET_VIDEO_COMMENTS";
        callApi(method, params, response, requestType);
    }
    
    public final void createVideoComment(String vid, String owner_id, 
            String message, ItemActionListener response) {
        String method = "video.createComment";
        Hashtable params = new Hashtable();
        if(vid != null) 
            params.put("vid", vid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        if(message != null)
            params.put("message", message);
        
        String requestType = "REQUEST_VIDEO_CREATE_COMMENT";        
        callApi(method, params, response, requestType);
    }
    
    public final void deleteVideoComment(String owner_id, String cid, 
            ItemActionListener response) {
        String method = "video.deleteComment";
        Hashtable params = new Hashtable();
        if(cid != null) 
            params.put("cid", cid);
        if(owner_id != null) 
            params.put("owner_id", owner_id);
        
        String requestType = "REQUEST_DELETE_VIDEO_COMMENT";
        callApi(method, params, response, requestType);
    }
    
    ////AUDIO////
    
    public final void getAudio(String uid, String gid, String album_id, 
            String audio_ids, boolean need_user, int count, int offset, 
            ItemActionListener response) {
        // Owner, group and album filters are optional; offset and count are always sent.
        String method = "audio.get";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        if(gid != null) 
            params.put("gid", gid);
        if(album_id != null) 
            params.put("album_id", album_id);
        params.put("offset", "" + offset);
        params.put("count", "" + count);

        String requestType = "12";
        callApi(method, params, response, requestType);
    }
    
    public final void getAudioAlbums(String uid, String gid, int count, int offset, 
            ItemActionListener response) {
        String method = "audio.getAlbums";
        Hashtable params = new Hashtable();
        if(uid != null) 
            params.put("uid", uid);
        if(gid != null) 
            params.put("gid", gid);
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "REQUEST_GET_AUDIO_ALBUMS";
        callApi(method, params, response, requestType);
    }
    
    public final void getAudioById(String audioId, ItemActionListener response) {
        String method = "audio.getById";
        Hashtable params = new Hashtable();
        if(audioId != null) 
            params.put("audios", audioId);
        
        String requestType = "14";
        callApi(method, params, response, requestType);
    }
    
    /**
     * Query must be non-null because it is put into the Hashtable unchecked; sort and lyrics are
     * always sent as 0.
     */
    public final void searchAudio(String query, boolean performerOnly, 
            boolean lyrics, int count, int offset, ItemActionListener response) {
        String method = "audio.search";
        Hashtable params = new Hashtable();
        params.put("q", query);
        params.put("sort", "0");
        params.put("lyrics", "0");
        params.put("offset", "" + offset);
        params.put("count", "" + count);
        
        String requestType = "15";
        callApi(method, params, response, requestType);
    }
    
    public final void deleteAudio(String aid, String oid, ItemActionListener response) {
        String method = "audio.delete";
        Hashtable params = new Hashtable();
        if(aid != null) 
            params.put("aid", aid);
        if(oid != null) 
            params.put("oid", oid);
        
        String requestType = "16";
        callApi(method, params, response, requestType);
    }
    
    public final void restoreAudio(String aid, String oid, ItemActionListener response) {
        String method = "audio.restore";
        Hashtable params = new Hashtable();
        if(aid != null) 
            params.put("aid", aid);
        if(oid != null) 
            params.put("oid", oid);
        
        String requestType = "17";
        callApi(method, params, response, requestType);
    }
    
    public final void addAudio(String aid, String oid, String gid, ItemActionListener response) {
        String method = "audio.add";
        Hashtable params = new Hashtable();
        if(aid != null) 
            params.put("aid", aid);
        if(oid != null) 
            params.put("oid", oid);
        
        String requestType = "18";
        callApi(method, params, response, requestType);
    }
    
    ////CMD////
    
    public static String getLoginUrl(String login, String password) {
        // The login and password are placed in the query exactly as given.
        String url;
        url = "http://login.vk.com/?act=login&to=&from_host=m.vk.com&pda=1&email=" +
            login + "&pass=" + password;
        
        return url;
    }
    
    public static String getAuthPageUrl() {
        // Builds the browser authorization page address from the app id, the touch layout, the
        // browser type and a fixed settings value.
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://vk.com/login.php").
                append('?').
                append("app=").
                append("YOUR_APP_ID").
                append('&').
                append("layout=touch").
                append('&').
                append("type=browser").
                append('&').
                append("settings=").
                append("408798");
        return buffer.toString();
    }

    /**
     * Returns the base URL unchanged for null params; otherwise each pair is URL-encoded and
     * joined with '&' in Hashtable enumeration order. For example base u with {a=1} gives u?a=1,
     * and an empty table gives u? with nothing after it.
     */
    public static String buildUrl(String URL, Hashtable params) {
        if (params == null) {
            return URL;
        }
        String url = "";
        String key;
        String value;
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            key = (String) e.nextElement();
            // Every value must be a String, because of this cast.
            value = (String) params.get(key);
            if (url.length() > 0) {
                url += "&";
            }
            url += UrlUtil.encode(key) + "=" + UrlUtil.encode(value);
        }
        return URL + "?" + url;
    }

    /**
     * MD5 hex digest of the UTF-8 bytes of the given text.
     */
    private static String md5Hex(String data) {
        // Uses the UTF-8 bytes of the text, and falls back to the platform's default encoding if
        // UTF-8 is unsupported, before hashing.
        byte[] bytes;
        try {
            bytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }
        Md5Hasher md5 = new Md5Hasher(bytes);
        bytes = md5.digest();
        return Md5Hasher.toHex(bytes);
    }

    /**
     * Builds userId, then each key=value pair in sorted key order, then the secret, and returns
     * the MD5 hex of that text. For userId "1" and {v=3.0, api_id=X} it hashes "1api_id=Xv=3.0"
     * followed by the secret. A null userId or secret is appended as the text "null".
     */
    private String signParams(Hashtable params) {
        String signature = "";

        StringBuffer str = new StringBuffer();
        int i;
        Object value;
        str.append(userId);
        String[] keys;
        Vector v = new Vector();
        Enumeration e = params.keys();
        while (e.hasMoreElements()) {
            v.addElement((String) e.nextElement());
        }
        keys = new String[v.size()];
        v.copyInto(keys);
        // Sorting gives a fixed order for the signed text whatever order the Hashtable enumerates
        // its keys in.
        ImageFrame.sortCaseInsensitive(keys);
        for (i = 0; i < keys.length; i++) {
            value = params.get(keys[i]);
            // Only String values are part of the signed text; entries of any other type are
            // skipped.
            if (value instanceof String) {
                str.append(keys[i]);
                str.append("=");
                str.append(value);
            }
        }
        str.append(secret);
        signature = md5Hex(str.toString());
        return signature;
    }

    /**
     * Joins the URL-encoded pairs with '&' in enumeration order for the POST body; the order
     * differs from the signed text, which has its own sorted order.
     */
    private static byte[] encodeForm(Hashtable params) {
        String key;
        String value;
        String prm = "";
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            key = (String) e.nextElement();
            value = (String) params.get(key);
            if (prm.length() > 0) {
                prm += "&";
            }
            prm += UrlUtil.encode(key) + "=" + UrlUtil.encode(value);
        }
        return prm.getBytes();
    }

    private void callApi(String method, Hashtable params, ItemActionListener response,
            String requestType) {
        // Every signed call goes through here: the fixed fields are added, the whole table is
        // signed, then sig and sid are added and the table is sent as a form POST.
        String urlString = "http://api.vkontakte.ru/api.php";
        String signature = "";
        
        Hashtable prm = new Hashtable();
        if (params != null) {
            // The caller's table itself is reused, so after this call it also holds api_id,
            // method, v, format, sig and sid; the captcha retry strips those keys again before
            // resending.
            prm = params;
        }
        prm.put("api_id", "YOUR_APP_ID");
        prm.put("method", method);       
        prm.put("v", "3.0");
        prm.put("format", "json");
        // The signature is taken before sig and sid are added, so neither is part of the signed
        // text.
        signature = signParams(prm);
        prm.put("sig", signature);
        // Hashtable rejects null values, so a session id must have been saved before any signed
        // call is made.
        prm.put("sid", sid);
        HttpRequest document = new HttpRequest();
        document.setType("POST");
        document.setName(urlString);
        document.putProperty("Content-Type", "application/x-www-form-urlencoded");
        document.setData(encodeForm(prm));

        // This object is the queue listener, so the reply comes back through onData, which then
        // forwards it to the given response handler.
        Request request = new Request(document, this, requestType, response);
        request.setState(5);
        // The signed table is kept on the request so a captcha retry can rebuild the call with the
        // same arguments.
        request.params = prm;
        DownloadQueue.getInstance().addJob(request);
    }
    
    /**
     * Queues a GET for the userapi endpoint with this object as listener, keeping the base URL in
     * kind and the table in params so onEvent can resend it with a new sid.
     */
    private void callGetUrl(String urlString, Hashtable params, ItemActionListener response, String requestType) {
        HttpRequest document = new HttpRequest();
        // With null params the URL is used as given; the captcha retry relies on this to resend a
        // URL that already holds its query.
        String fullUrl = buildUrl(urlString, params);
        document.setType("GET");
        document.setName(fullUrl);

        Request request = new Request(document, this, requestType, response);
        request.setState(5);
        request.kind = urlString;
        request.params = params;

        DownloadQueue.getInstance().addJob(request);
    }
    
    /**
     * Builds a multipart body with one file part: the opening delimiter, a Content-Disposition
     * line with the field name and file name, the MIME type line, a blank line, the file bytes,
     * then the closing delimiter.
     */
    public final void postFile(String serverUrl, PickerResult info, String paramName, String requestType, 
            ItemActionListener response) {
        HttpRequest document = new HttpRequest();
        document.setType("POST");
        document.setName(serverUrl);
        String boundary = "multipart/form-data; boundary=-----Q233UA9dhQgP7128Nht6ThsjJkK223-----";
        // The boundary named in this header is the same text that each delimiter line repeats
        // after two hyphens.
        document.putProperty("Content-Type", boundary);
        
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            // Write file param
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String b = "-----Q233UA9dhQgP7128Nht6ThsjJkK223-----";
            String line = twoHyphens + b + lineEnd;
            os.write(line.getBytes());
            // The file name is the text after the last '/', so "e:/pics/a.jpg" gives "a.jpg", and
            // a path with no '/' is used whole because lastIndexOf returns -1.
            line  = "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\""
                    + info.path.substring(info.path.lastIndexOf('/') + 1) + "\"" + lineEnd;
            String mimeType = "Content-Type: " + DeviceConfig.getMimeType(info.path) + lineEnd + lineEnd;
            os.write(line.getBytes());
            os.write(mimeType.getBytes());
            // readFileData returns null when the file cannot be read; writing that null array
            // throws, which lands in the catch below and reports the error.
            byte[] byteArray = readFileData(info);
            os.write(byteArray);

            // Write end
            line = lineEnd + twoHyphens + b + twoHyphens + lineEnd;
            os.write(line.getBytes());
            document.setData(os.toByteArray());
        } catch (Exception e) {
            // On any failure the listener gets an error under the given requestType and nothing is
            // queued.
            Log.error("postFile error: ", e);
            if (response != null) {
                response.onError(requestType, new ErrorInfo(Strings.translate("Error"), null, null));
            }
            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }
        Request request = new Request(document, this, requestType, response);
        request.setState(5);
        request.params = null;

        DownloadQueue.getInstance().addJob(request);
    }
    
    private static byte[] readFileData(PickerResult info) {
        FileConnection fc = null;
        InputStream is = null;
        ByteArrayOutputStream out = null;
        byte[] data = null;
        try {
            String filepath = "file://localhost/" + info.path;
            Log.info("filepath: " + filepath);
            fc = (FileConnection) Connector.open(filepath, Connector.READ);
            is = fc.openInputStream();
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            data = out.toByteArray();
        } catch (Exception e) {
            Log.error("getFileData", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ex) {
                }
            }
        }
        return data;
    }
    
    /**
     * Same multipart layout as postFile, with one part per non-null file; when files or paramName
     * is null an empty body is queued instead.
     */
    public final void postFiles(String serverUrl, PickerResult[] files, String paramName, 
            String requestType, ItemActionListener response) {
        HttpRequest document = new HttpRequest();
        document.setType("POST");
        document.setName(serverUrl);
        String boundary = "multipart/form-data; boundary=-----Q233UA9dhQgP7128Nht6ThsjJkK223-----";
        document.putProperty("Content-Type", boundary);
        
        ByteArrayOutputStream os = null;
        try {
            if(files != null && paramName != null) {
                os = new ByteArrayOutputStream();
                // Write file param
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String b = "-----Q233UA9dhQgP7128Nht6ThsjJkK223-----";
                String line = "";
                // c counts every slot, including skipped null ones, so the field names follow the
                // array positions: for paramName file and files [a, null, b] the parts are named
                // file1 and file3.
                for (int i = 0, c = 1; i < files.length; ++i, c++) {
                    if (files[i] == null) {
                        continue;
                    }
                    // The first slot opens with the bare delimiter; later parts put a line end
                    // before their delimiter to end the previous file's bytes.
                    if (i == 0) {
                        line = twoHyphens + b + lineEnd;
                        os.write(line.getBytes());
                    } else {
                        line = lineEnd + twoHyphens + b + lineEnd;
                        os.write(line.getBytes());
                    }
                    line  = "Content-Disposition: form-data; name=\"" + paramName + c + "\"; filename=\""
                            + files[i].path.substring(files[i].path.lastIndexOf('/') + 1) + "\"" + lineEnd;
                    String mimeType = "Content-Type: " + DeviceConfig.getMimeType(files[i].path) + lineEnd + lineEnd;
                    os.write(line.getBytes());
                    os.write(mimeType.getBytes());
                    byte[] byteArray = readFileData(files[i]);
                    os.write(byteArray);
                }

                // Write end
                line = lineEnd + twoHyphens + b + twoHyphens + lineEnd;
                os.write(line.getBytes());
                document.setData(os.toByteArray());
            } else {
                document.setData("".getBytes());
            }
        } catch (Exception e) {
            Log.error("postFiles error: ", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        } 
        Request request = new Request(document, this, requestType, response);
        request.setState(5);
        request.params = null;

        DownloadQueue.getInstance().addJob(request);
    }
    
    public final String getUserId() {
        return userId;
    }
    
    public final String getUserApiSid() {
        return userApiSid;
    }
    
    /**
     * Logs only whether the sid is set, never its value.
     */
    public final void setUserApiSid(String usersid) {
        userApiSid = usersid;
        Log.info("sid_userApi: " + (userApiSid != null ? "set" : "null"));
    }
    
    /**
     * Overwrites all three session fields, with nulls for anything missing from the reply, and
     * clears the queue's cookies for the new session.
     */
    private void saveSession(String sidd, String secrett, String mid, String expire) {
        sid = sidd;
        secret = secrett;
        userId = mid;
        Log.info("new session started:\tmid=" + mid + "\texpire=" + expire);
        DownloadQueue.getInstance().clearCookies();
    }
    
    /**
     * Runs only while settings.soundEnabled is true; otherwise it stops the keep-alive and
     * returns. When logged in it hands a userapi history request to the queue to repeat every
     * settings.delayMillis, with the main menu as the listener for the replies.
     */
    public final void keepAlive() {
        Settings settings = Settings.getInstance();
        if (!settings.soundEnabled) {
            DownloadQueue.getInstance().stopKeepAlive();
            return;
        }
        if (isLoggedIn()) {
            HttpRequest document = new HttpRequest();
            String urlString = "http://userapi.com/data?act=history&id=" + userId + "&sid=" + getUserApiSid();
            document.setName(urlString);
            document.setType("GET");
            // the main menu reads the new counters from the keep-alive reply
            ServerRequest request = new ServerRequest(document, MainMenu.getInstance(), "REQUEST_KEEP_ALIVE");
            request.setState(0);
            DownloadQueue.getInstance().startKeepAlive(request, settings.delayMillis);
        }
    }
    
    /**
     * Clears every session field and the current user, then shuts the download queue down, so
     * requests made afterwards start without a session.
     */
    public final void logout() {
        sid = null;
        secret = null;
        userId = null;
        sessionData = null;
        userApiSid = null;
        cookie = null;
        this.currentUser = null;
        DownloadQueue.getInstance().shutdown();
        Log.info("killSession");
    }
    
    /**
     * Reads the nested response object of the login reply; when both are present, id wins over mid
     * because it is read second. Missing keys leave the matching field null, and saveSession
     * stores the result either way.
     */
    public final void parseLoginResponse(String resp) throws LoginException {
        sessionData = resp;
        JsonParser jso = null, obj = null;
        jso = new JsonParser(sessionData);
        obj = new JsonParser(jso.getString("response"));
        String secret = null;
        String userId = null;
        String expire = null;
        String sid = null;
        if (obj.has("expire")) {
            expire = obj.getString("expire");
        }
        if (obj.has("mid")) {
            userId = obj.getString("mid");
        }
        if (obj.has("id")) {
            userId = obj.getString("id");
        }
        if (obj.has("secret")) {
            secret = obj.getString("secret");
        }
        if (obj.has("sid")) {
            sid = obj.getString("sid");
        }
        saveSession(sid, secret, userId, expire);
    }
    
    public final boolean isLoggedIn() {
        return sid != null;
    }
    
    /**
     * Looks for a #session= marker, URL-decodes everything after it and reads the session fields
     * from that JSON. It returns true whenever the marker is found, even if parsing fails, and
     * false for null text or no marker.
     */
    public final boolean parseSessionFromText(String data) {
        if (data != null) {
            String param = "#session=";
            int pos = data.indexOf(param);
            if (pos != -1) {
                String session = data.substring(pos + param.length());
                if (session != null) {
                    Log.info("received session in json");
                    session = UrlUtil.decode(session);
                    Log.info("converted session");
                    try {
                        String secret = null;
                        String userId = null;
                        String expire = null;
                        String sid = null;

                        sessionData = session;
                        JsonParser rootObject;
                        // A parse error is swallowed here, so the fields read before it are saved
                        // and the rest stay null.
                        try {
                            rootObject = new JsonParser(sessionData);
                            if (rootObject.has("expire")) {
                                expire = rootObject.getString("expire");
                            }
                            if (rootObject.has("mid")) {
                                userId = rootObject.getString("mid");
                            }
                            if (rootObject.has("id")) {
                                userId = rootObject.getString("id");
                            }
                            if (rootObject.has("secret")) {
                                secret = rootObject.getString("secret");
                            }
                            if (rootObject.has("sid")) {
                                sid = rootObject.getString("sid");
                            }
                        } catch (Exception e) {
                        }
                        saveSession(sid, secret, userId, expire);
                    } catch (Exception e) {
                        Log.error("Error parsing session", e);
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    ////VALIDATION////
    
    public static boolean isSecurityCheck(String data) {
        // True when the text contains the security-check action marker anywhere; null text gives
        // false.
        if (data != null) {
            String param = "act=security_check";
            int pos = data.indexOf(param);
            if (pos != -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when the text contains the blocked-page action marker anywhere; null text gives false.
     */
    public static boolean isBlockedPage(String data) {
        if (data != null) {
            String param = "act=blocked";
            int pos = data.indexOf(param);
            if (pos != -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clears the userapi sid and the queue's cookies first so a previous session cannot leak into
     * this login, URL-encodes the credentials into the auth URL and queues it under USERAPI_LOGIN
     * with the given listener.
     */
    public final void loginWithCredentials(String login, String password, ResponseListener caller) {
        setUserApiSid(null);
        DownloadQueue.getInstance().clearCookies();
        String email = UrlUtil.encode(login);
        String pass = UrlUtil.encode(password);
        String urlLogin = "http://login.userapi.com/auth?login=force&site=1&email=" + email + "&pass=" + pass + "";
        HttpRequest document = new HttpRequest();
        document.setName(urlLogin);
        document.putProperty("Cookie", "remixchk=5; remixlang=0;");
        document.setType("GET");
        ServerRequest request = new ServerRequest(document, caller, "USERAPI_LOGIN");
        request.setState(5);
        DownloadQueue.getInstance().addJob(request);
    }
    
    /**
     * Clears the userapi sid, then scans at most 100 response headers until a key is null. A
     * Location header containing sid= sets the new userapi sid to everything after it, so a
     * Location ending in ?sid=abc stores abc. It returns false in every case.
     */
    public static boolean checkRedirect(HttpConnection conn) {
        VkApi.getInstance().setUserApiSid(null);
        try {
            int i = 0;
            String key = null;
            // Header keys are compared in lower case, so Set-Cookie and set-cookie are treated
            // alike.
            for (i = 0; i < 100 && (key = conn.getHeaderFieldKey(i)) != null; i++) {
                if (key.toLowerCase().equals("set-cookie")) {
                    String value = conn.getHeaderField(i);
                    Log.info("set-cookie received");
                    int index = value.indexOf("remixpassword=");
                    int endIndex = value.indexOf(";", index);
                    if (index != -1 && endIndex != -1) {
                        String remixpassword = value.substring(index + "remixpassword=".length(), endIndex);
                    }
                    index = value.indexOf("remixmid=");
                    endIndex = value.indexOf(";", index);
                    if (index != -1 && endIndex != -1) {
                        String remixmid = value.substring(index + "remixmid=".length(), endIndex);
                    }
                } else if (key.toLowerCase().equals("location")) {
                    String value = conn.getHeaderField(i);
                    int index = value.indexOf("sid=");
                    if (index != -1) {
                        String sid_userApi = value.substring(index + "sid=".length());
                        instance.setUserApiSid(sid_userApi);
                    }
                }
            }
        } catch (Exception e) {
            Log.error("shouldRedirectUserApiLoginRequest", e);
        }
        return false;
    }
    
    /**
     * Entry point for replies to requests queued with this object as listener. Login replies count
     * as a failure of the userapi login; userapi replies are checked for the exact
     * session-expired, privacy and captcha texts; API replies are checked for an error object.
     * Anything else goes to the handler's onResponse with the raw bytes.
     */
    public final void onData(ServerRequest request, byte[] bytes) {
        try {
            // A body arriving for the userapi login means no sid was taken from a redirect, so the
            // sid is cleared and the pending request's handler is told the server is unavailable,
            // or the busy sprite is hidden when there is no handler.
            if (request.getEntryId().equals("USERAPI_LOGIN")) {
                instance.setUserApiSid(null);
                if (this.currentRequest != null) {                    
                    if (this.currentRequest.getHandler() != null) {
                        this.currentRequest.getHandler().onError(request.getEntryId(), 
                                new ErrorInfo(Strings.translate("USER_API Server Unavailable"), 
                                null, null));
                    } else {
                        M2CScreen.getInstance().setSpriteVisible(false);
                    }
                } else {
                    M2CScreen.getInstance().setSpriteVisible(false);
                }
            }
            String data = "";
            if (bytes != null) {
                data = new String(bytes);
            }
            Log.info("FBConnect.responce=" + data);
            // The reply's request becomes the current one that the dialog and retry paths below
            // work from.
            this.currentRequest = (Request)request;
            if (request.getEntryId().startsWith("USERAPI")) {
                // Only these exact reply texts are recognized; any other text, including one with
                // extra spaces, falls through to onResponse.
                if (data.equals("{\"ok\":-1}")) {
                    // The dialog is given this object as listener, so the user's answer comes back
                    // through alertWillDismissWithCommand, which can log in again.
                    M2CScreen.getInstance().showDialog(Strings.translate(
                            "Session Expired.\nTry to reconnect?"),
                            2,
                            5, this);
                    return;
                } else if (data.equals("{\"ok\":-3}")) {
                    try {
                        if (this.currentRequest.getHandler() != null) {
                            this.currentRequest.getHandler().onError(request.getEntryId(), 
                                    new ErrorInfo(Strings.translate(
                                    "Operation prohibited by privacy settings"), null, null));
                        }
                    } catch (Exception e) {
                        Log.error("FBConnect.notifySuccess exception: ", e);
                    }
                    return;
                } else if (data.equals("{\"ok\":-2}")) {
                    // The userapi captcha uses a fixed captcha sid, and
                    // alertWillDismissWithCommand sends the same value back as fcsid.
                    String sid = "100000000";
                    MessageDialog alert = new MessageDialog(sid, "http://userapi.com/data?act=captcha&csid=" + sid, 
                            null, this);
                    M2CScreen.getInstance().setDialog(alert);
                    return;

                }
            } else {
                try {
                    if (data.startsWith("{")) {
                        JsonParser root = new JsonParser(data);
                        if (root.has("error")) {
                            // The whole reply text is parsed into an ErrorInfo and kept in
                            // lastError, so a captcha answer can later read its captchaSid.
                            this.lastError = new ErrorInfo(data);
                            ErrorInfo error = this.lastError;
                            // Error code 14 opens a captcha dialog with the sid and image from the
                            // error instead of reporting it; every other error goes to the
                            // handler's onError and stops there.
                            if (error.errorCode.equals("14")) {
                                String sid = error.captchaSid;
                                MessageDialog alert = new MessageDialog(sid, error.captchaImg, null, this);
                                M2CScreen.getInstance().setDialog(alert);
                            } else if (this.currentRequest.getHandler() != null) {
                                try {
                                    this.currentRequest.getHandler().onError(request.getEntryId(), error);
                                } catch (Exception e) {
                                    Log.error("FBConnect.notifySuccess exception: ", e);
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception ex) {
                    Log.error("FBConnect.notifySuccess exception: ", ex);
                }
            }
            try {
                if (this.currentRequest.getHandler() != null) {
                    this.currentRequest.getHandler().onResponse(request.getEntryId(), bytes);
                }
            } catch (Exception ex) {
                // If the handler's own processing throws, the same handler gets an error carrying
                // the exception text.
                this.currentRequest.getHandler().onError(request.getEntryId(), 
                        new ErrorInfo(Strings.translate("Error") + ": " + ex, 
                        null, null));
                Log.error("FBConnect.notifySuccess exception: ", ex);
            }
        } catch (Exception ex) {
            Log.error("FBConnect.notifySuccess exception: ", ex);
        }
    }

    /**
     * A failure of the userapi login is handled here unless its code is 400. On 400, with a fresh
     * userapi sid and a pending userapi request, the new sid is put into the stored params, the
     * keep-alive restarts and the request is resent from its stored URL and params. Otherwise the
     * handler gets an error or the sprite is hidden.
     */
    public final void onEvent(ServerRequest request, HttpResponse error) {
        if (request.getEntryId().equals("USERAPI_LOGIN")) {
            if (error.code != 400) {
                if (this.currentRequest == null) {
                    M2CScreen.getInstance().setSpriteVisible(false);
                } else if (this.currentRequest.getHandler() == null) {
                    M2CScreen.getInstance().setSpriteVisible(false);
                } else {
                    this.currentRequest.getHandler().onError(request.getEntryId(), 
                            new ErrorInfo(error.getText(), null, null));
                }
            } else if (this.currentRequest != null && this.userApiSid != null
                    && this.currentRequest.getEntryId().startsWith("USERAPI")) {
                // Replacing sid in the stored table means the resent GET carries the new session
                // instead of "-1" or a stale one.
                this.currentRequest.params.put("sid", this.userApiSid);
                keepAlive();
                this.callGetUrl(this.currentRequest.kind, this.currentRequest.params,
                        this.currentRequest.getHandler(), this.currentRequest.getEntryId());
            } else if (this.currentRequest != null && this.currentRequest.getHandler() != null) {
                this.currentRequest.getHandler().onError(request.getEntryId(), 
                        new ErrorInfo(Strings.translate("USER_API Server Unavailable"), null, null));
            } else {
                M2CScreen.getInstance().setSpriteVisible(false);
            }
            return;
        }
        try {
            // Other failures are passed to the request's handler as an error built from the
            // response text, and any exception from the handler is only logged.
            if (((Request)request).getHandler() != null) {
                ((Request)request).getHandler().onError(request.getEntryId(), 
                        new ErrorInfo(error.getText(), null, null));
            }
        } catch (Exception e) {
            Log.error("FBConnect.notifyFailure exception: ", e);
        }
    }

    /**
     * Accepts every connection except the userapi login, whose answer comes from checkRedirect
     * after it has read the sid from the redirect headers.
     */
    public final boolean onConnect(ServerRequest request, HttpConnection connection) {
        boolean accept = true;
        if (request.getEntryId().equals("USERAPI_LOGIN")) {
            accept = checkRedirect(connection);
        } else if (request.getEntryId().equals("REQUEST_SAVE_FILE")) {
            accept = true;
        }
        return accept;
    }

    public final void alertDidDismissWithCommand(Alert alert, int command) {
    }

    /**
     * Command 1 on an alert whose flags are 5 logs in again with the stored credentials. Command 1
     * on a captcha dialog resends the current request with the typed answer, by URL for userapi
     * requests and through callApi for signed ones.
     */
    public final void alertWillDismissWithCommand(Alert alert, int command) {
        Log.info("FBConnect.alertCommandAction");
        if (alert.flags == 5 && command == 1) {
            M2CScreen.getInstance().setSpriteVisible(true);
            loginWithCredentials(Settings.getInstance().login, Settings.getInstance().password, this);
        } else if (alert instanceof MessageDialog && command == 1) {
            MessageDialog captchaAlert = (MessageDialog)alert;
            // For userapi requests an earlier captcha answer is cut off at &fcsid, then the fixed
            // captcha sid and the encoded answer are appended; a URL ending in
            // &fcsid=..&fccode=old therefore ends in the new answer only.
            if (this.currentRequest.getEntryId().startsWith("USERAPI")) {
                String requestUrl = this.currentRequest.getOwner().getName();
                int index = requestUrl.indexOf("&fcsid");
                if (index != -1) {
                    requestUrl = requestUrl.substring(0, index);
                }
                requestUrl += "&fcsid=" + "100000000" + "&fccode=" + 
                        UrlUtil.encode(((MessageDialog)alert).getValue() == null ? 
                            "" : ((MessageDialog)alert).getValue());
                // Null params make callGetUrl use the rebuilt URL exactly as it stands.
                this.callGetUrl(requestUrl, null, this.currentRequest.getHandler(), this.currentRequest.getEntryId());
            } else {
                String method = null;
                Hashtable params = new Hashtable();
                if (this.currentRequest.params != null) {
                    String key;
                    String value;
                    for (Enumeration e = this.currentRequest.params.keys(); e.hasMoreElements();) {
                        key = (String) e.nextElement();
                        value = (String) this.currentRequest.params.get(key);
                        if (key.equals("method")) {
                            method = value;
                        } else {
                            boolean ignore = false;
                            String k = key;
                            // The fixed and signing fields that callApi added to the stored table
                            // are dropped, so callApi can add and sign them again.
                            if (k.equals("api_id")
                                    || k.equals("method")
                                    || k.equals("v")
                                    || k.equals("format")
                                    || k.equals("sig")
                                    || k.equals("sid")) {
                                ignore = true;
                            }
                            if (!ignore) {
                                params.put(key, value);
                            }
                        }
                    }
                }
                // The captcha sid from the last error and the typed answer, or an empty string
                // when none was typed, join the original arguments before the call is signed and
                // sent again.
                params.put("captcha_sid", this.lastError.captchaSid);
                params.put("captcha_key", (captchaAlert.getValue() == null ? "" : captchaAlert.getValue()));
                M2CScreen.getInstance().setSpriteVisible(true);
                callApi(method, params, this.currentRequest.getHandler(), this.currentRequest.getEntryId());
            }
        }
    }
}
