// Stand-in for the app's own backend server: answers the endpoints of util/Urls.java on loopback, from what it is sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A small working replacement for the app's server. It keeps everything in memory and computes each
 * answer from what it was sent; the lists it ships (services, countries, plans, colours, the 5S
 * sustain questions, the starting lean activities) come from the class-path resource
 * {@code /backend-seed.json}.
 *
 * <p>Routing: every endpoint is matched by the <b>last path segment</b> of the request, whatever
 * the host and prefix ({@link #baseUrl()} keeps the {@code /user/} prefix of Urls.BASE_URL).
 * Parameters are read from the query string and from the body: application/x-www-form-urlencoded,
 * multipart/form-data (text parts are fields, file parts are uploads) or a JSON object.
 * Stored files are served back with GET on {@code .../uploads/<id>/<name>} (the URLs it hands out).
 *
 * <p>Reply rule (all endpoints): HTTP 200, a JSON object with int {@code status} (200 = success;
 * 400 bad or missing input, 401 wrong password or code, 403 refused, 404 unknown user/record),
 * {@code message} (text, always) and {@code response} (the data: object or array; {} on failure).
 * So NetData's rule "success = status == 200, message from message" fits. Extra top-level keys:
 * {@code invite}: 1 on a failure whose cause is an e-mail with no account (createShare,
 * updateShare, createProjectSection, updateProjectSection, saveProjectSectionActivity,
 * addUserToProject, shareToUser, shareLeanFileToUser); absent otherwise (optInt reads 0).
 * {@code permission}: {p_read, p_section, p_activity, p_user, is_owner, is_responsible} ("yes"/"no")
 * on getProjectSectionsV1 and getProjectSectionActivitiesV1. An unknown endpoint gets HTTP 404
 * with the same JSON shape (status 404).
 *
 * <p>Ids are decimal strings from one counter, unique over all records. Dates are
 * "yyyy-MM-dd HH:mm:ss". Kinds ({@code activity_type}) are matched loosely, so any of
 * value_added, non_value_added / non_value_screen, operational(_value_added),
 * unsafe_observation / unsafeobervation, 5s_observation / sobservations, ergonomic,
 * user_section / usersection works.
 *
 * <p>Endpoints (params; what {@code response} holds):
 * <pre>
 * Account
 *  userRegister        email (or email_id), password, any profile fields (first_name, last_name, mobile_number,
 *                      country_id, business_name, tax_no, ...) -> account, status "2"; prints the code
 *  userLoginV1         email, password | unique_id, email, login_type, first_name, last_name, [is_accepted=1];
 *                      timezone, device_type -> account {user_id, id, email, status ("1" verified, "2" code
 *                      pending; social: "0" = terms not accepted yet), service_type, secret_key, first_name,
 *                      last_name, mobile_number, business_name, tax_no, services[{service_id, service_name}],
 *                      country{id, name, tax_type}}
 *  verifyOtp           user_id, otp_code -> account        resendOtp  user_id (prints a new code)
 *  forgetPassword      email (prints the new password)     checkAndUpdateEmail  user_id, email_id (prints a code)
 *  verifyEmailOtp      user_id, otp_code, email_id -> account
 *  updateProfile       user_id + any of first_name, last_name, mobile_number, country_id, business_name,
 *                      tax_no, password (with the current one as old_password) -> account
 *  updateFcmToken      user_id, fcm_token                  userLogout  user_id (forgets the token)
 *  saveFeedback        user_id, feedback, version, device  sendInviteEmail  user_id, email_id (or email)
 *  getCountryList, getServices {service_type, service_name, created_date}, getPlans, getSettings (six colours),
 *  getCustomNotifications  page (from 1, 10 a page), [user_id] -> [{id, msg, created_date}]: the general notices
 *                      (seed) and, with a user_id, that user's own
 * Plans (never granted)
 *  getUserSubscriptions user_id -> {plan{title "Free", start_datetime, end_datetime (= sign-up time), feature "",
 *                      is_recurring "0"}, days 0, hours 0}
 *  canUserViewReceivedProject user_id -> {viewProject: 1 if any project was shared/assigned to the user}
 *  checkAndroidSubscription, processAndroidBillingPlan, saveSubscription,
 *  googleRefreshToken, secretkeyVerfiy -> always 403
 * Observation files
 *  savePhysicalActivities session_id (or user_id), observation_name, observation_location, service_type,
 *                      cycle_time, datetime, value_added_activity, non_value_added_activity, operational_activity,
 *                      unsafeobervation_activity, 5sobservations_activity, ergonomic_activity (JSON arrays of
 *                      ActivityData), [sections = [{id, questions[QuestionPojo]}]] -> the file
 *  getPhysicalActivitiesV1  user_id, [service_type] -> files owned or received: [{id,
 *                      owner_id, file_name, title, location, service_type, datetime, cycle_time, created_date,
 *                      six *ActivitiesAnswers {total_yes_answers, total_answers, total_question[{id, question}]
 *                      (the yes ones)}, sections[{id, title, data}], user_id, no_of_yes_count, value_added_activity_id}]
 *  getPhysicalActivities user_id, from_date, to_date (yyyy-M-d), checked {kind: "Yes", ...} -> those files dated
 *                      (datetime) in the range, holding only the checked kinds' *ActivitiesAnswers
 *  getListOfDocValueAddedActivity | NonValueScreen | OperationalActivity | UnsafeObervation | 5sObservations
 *                      user_id, service_type -> [{id, user_id, service_type, created_date, no_of_yes_count,
 *                      value_added_activity_id | nvs_activity_id | unsafe_obervation_id | s_obverstion_id}]
 *  shareLeanFileToUser user_id, file_id, email_id
 *  getActivityDetailById activity_id, [activity_type] -> {activity_name, description, imagePath, videoPath, audioPath}
 *  saveActivityTime    user_id, activity_id, activity_type, start_time, end_time
 *  getActivityTimeLog  user_id, activity_id, [activity_type], page (from 0, 10 a page) -> [{id, activity_id,
 *                      type, start_time, end_time, created_date}]
 * Lean activities (seed list + the user's own, per kind)
 *  getLeanActivityList activity_type, service_type, user_id -> [{id, user_id, activity_name, &lt;name key of the
 *                      kind&gt;, description, imagePath, videoPath, audioPath, created_date, answer 0, activity_type}];
 *                      name keys: activity_name, non_value_activity, operational_activity, unsafe_obver_name,
 *                      5s_obver_name, ergonomic
 *  saveLeanActivity, save_activity  user_id, service_type, activity_type, activity_name, [description],
 *                      [files: a part named image/video/audio or of that MIME type] -> the activity
 *  update_activity     activity_id (or id), [activity_name], [description],
 *                      [imagePath|videoPath|audioPath text: replaces, "" clears], [files] -> the activity
 *  removeActivity      activity_id, [activity_type]
 * User sections
 *  getUserSections     user_id, [service_type] -> [{id, title, color, questions[{id, title, description, answer 0,
 *                      imagePath, videoPath, audioPath}]}]
 *  save_section        user_id, title, color       update_section  section_id, [title], [color]
 *  delete_section      section_id                  getSectionQuestions  section_id, [service_type] -> questions
 *  saveSectionQuestion user_id, section_id, title (or activity_name), [description], [files] -> the question
 *  updateSectionQuestion question_id (or id), [title], [description], [imagePath|videoPath|audioPath], [files]
 *  deleteSectionQuestion question_id
 * 5S sustain
 *  getScalability      -> [{criteria_id, criteria_name, child_criteria[{id, sub_scalability_name,
 *                      scale_measurement, industry_scalability}]}]
 *  answerScalabilityAndroid user_id, service_type, criteria (that JSON with scale_measurement filled in)
 *  getScalabilityAnserDate user_id, [service_type] -> [{created_date, file_name}]
 *  getScalabilityAnserDateList user_id, anserdatetime -> [{id, scalability_name, total_scale_measurement (mean),
 *                      total_industry_scalability (mean benchmark), sub_scalability_name, createdDate}]
 * Projects ("shares"), sections, activities
 *  createShare         user_id, title, service_type, observation_name, observation_location,
 *                      [responsible_person_email] -> ProjectData {id, user_id, title, service_type,
 *                      observation_name, observation_location, created_date, responsible_person_email,
 *                      responsible_person_id, first_name, last_name, total_progress}
 *  updateShare         user_id, share_id, title, service_type, observation_name, observation_location,
 *                      [responsible_person_email: absent or "" clears it] -> ProjectData
 *  deleteShare         user_id (the owner), share_id    getUserProjects  user_id -> owned and received projects
 *  createProjectSection user_id, project_id, section_name, [owner_email] -> section
 *  updateProjectSection user_id, section_id, [section_name], [owner_email] -> [section]
 *  getProjectSectionsV1 user_id, project_id, [req_type] -> [section {id, share_id, activity_name, user_id, owner_id,
 *                      owner_email, owner_name, section_owner_name, total_progress, created_date}] + permission
 *  getShareActivitiesById share_id -> [section]     getShareSectionById  section_id -> section
 *  deleteShareSection  user_id, section_id (with its activities, their attachments and people)
 *  getProgressByType   type (project|section|activity), type_id -> {progress: int, mean of the parts}
 *  getProjectSectionActivitiesV1 user_id, [project_id], section_id, [activity_id ("0" or absent = all)]
 *                      -> SectionItem (one) or [SectionItem] + permission. SectionItem: {id, activity_id (= the
 *                      section id), share_id, user_id, owner_id, owner_email, owner_name, question, answer,
 *                      description, created_date, start_date, end_date, first_name, last_name, user_name,
 *                      total_progress, completed_date, attachments[{id, file, file_name, file_type, type, type_id,
 *                      user_id, created_at}]}
 *  saveProjectSectionActivity user_id, section_id, question (or activity_name), [description], [start_date],
 *                      [end_date], [owner_email], [files]; with id (or activity_id = an activity's id) it edits
 *                      that activity -> SectionItem
 *  updateActivityProgressV1 user_id, id (or activity_id), progress (or total_progress) 0-100, [files] -> SectionItem
 *  deleteProjectSectionActivity user_id, id         saveSharedActivityAns  user_id, share_id, answer ([SectionItem])
 *  getChartDataByShareFileIdV1 share_id -> {section: [names], activity: {name: [{id, activity_name, question,
 *                      answer}]}}
 *  getProjectSectionChartData section_id -> [{activity_id, activity_name, completed_date ("" until 100),
 *                      progress, start_date}]
 *  getProjectLogs      type_id, page (from 0, 10 a page), [type project|section|activity], [user_id = a person]
 *                      -> [{id, msg, created_at, activity_id ("0" = not about one activity), activity_name,
 *                      project_id, section_id, section_name, user_id (who did it), username, subject_id}]
 * People and shares
 *  addUserToProject    user_id, email_id, project_id, [section_id], [permission_section|permission_activity|
 *                      permission_user|permission_read = "yes"] -> UserData
 *  updateUserToProject user_id, id, [permission_section|permission_activity|permission_user|permission_read
 *                      = "yes"/"no"] -> {p_read, p_section, p_activity, p_user}
 *  removeUserFromProject user_id, id              getProjectUser  project_id, [section_id], [activity_id]
 *                      -> [UserData {id, receiver_id, sender_id, share_id, section_id, activity_id, p_read,
 *                      p_section, p_activity, p_user, is_owner, is_responsible, user_type, email, name, addedBy}]
 *  shareToUser         sender_id, email_ids (comma separated), share_id
 *  getSharedUserByDoc  share_id -> [{id, email}]  deleteSharedUser  id -> {res: true}
 *  attachProjectFile   multipart: user_id, activity_id (the SectionItem id; or id / type_id), file_type, one
 *                      file part (any name); for a link no file part and the URL in link (or url / file /
 *                      file_name / file_path) -> {id, file (URL), file_name, file_type, type, type_id, user_id,
 *                      created_at}
 *  deleteAttachment    user_id, attachment_id
 * </pre>
 * Every change to a project, its sections, activities, people, shares or attachments adds a history
 * entry; assignments and shares add a notification for the person concerned.
 */
public final class BackendServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;
    private static final String[] PERMS = {"p_read", "p_section", "p_activity", "p_user"};
    /** Per kind: name, savePhysicalActivities field, answers key of a file, item name key, list id key. */
    private static final String[][] KINDS = {
            {"value_added", "value_added_activity", "valueAddedActivitiesAnswers", "activity_name", "value_added_activity_id"},
            {"non_value", "non_value_added_activity", "nonValueAddedActivitiesAnswers", "non_value_activity", "nvs_activity_id"},
            {"operational", "operational_activity", "operationalActivitiesAnswers", "operational_activity", "value_added_activity_id"},
            {"unsafe", "unsafeobervation_activity", "unsafeobervationActivitiesAnswers", "unsafe_obver_name", "unsafe_obervation_id"},
            {"fives", "5sobservations_activity", "fivesobservationsActivitiesAnswers", "5s_obver_name", "s_obverstion_id"},
            {"ergonomic", "ergonomic_activity", "ergonomicActivitiesAnswers", "ergonomic", "value_added_activity_id"}};

    /** An uploaded file, kept in memory. */
    public record Upload(String name, String type, byte[] data) { }

    /** One request: its fields and its uploaded files. */
    private static final class Req {
        final Map<String, String> f = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        String s(String key) {
            String v = f.get(key);
            return v == null ? "" : v.trim();
        }

        String first(String... keys) {
            for (String k : keys) if (!s(k).isEmpty()) return s(k);
            return "";
        }

        boolean has(String key) {
            return f.containsKey(key);
        }
    }

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> tables = new TreeMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IOException("backend-seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String k : new String[]{"services", "countries", "plans", "notifications"})
            for (JsonElement e : seed.getAsJsonArray(k)) t(k).add(e.getAsJsonObject().deepCopy());
        for (Map.Entry<String, JsonElement> kind : seed.getAsJsonObject("lean_activities").entrySet())
            for (JsonElement e : kind.getValue().getAsJsonArray())
                add("lean", "kind", kind.getKey(), "user_id", "0", "service_type", "", "activity_name", s(e, "activity_name"),
                        "description", s(e, "description"), "imagePath", "", "videoPath", "", "audioPath", "");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on loopback; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for Urls.BASE_URL. */
    public String baseUrl() {
        return root() + "user/";
    }

    /** For tests: a snapshot of one store (users, files, lean, logs, usections, uquestions, sustain, projects,
     * psections, pactivities, members, shares, attachments, history, notifications, invites, feedback, logins). */
    public synchronized List<JsonObject> table(String name) {
        return new ArrayList<>(t(name));
    }

    /** For tests: the pending verification code of an e-mail address ("" if none). */
    public synchronized String code(String email) {
        return s(userByEmail(email), "otp");
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend: listening, BASE_URL = " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private String root() {
        InetAddress a = http.getAddress().getAddress();
        String host = a instanceof Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress();
        return "http://" + host + ":" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int up = path.indexOf("/uploads/");
            if (up >= 0) {
                Upload u;
                synchronized (this) {
                    u = uploads.get(path.substring(up + 9).split("/")[0]);
                }
                if (u == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, u.type().isEmpty() ? "application/octet-stream" : u.type(), u.data());
                return;
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Req r = parse(ex);
            JsonObject reply;
            synchronized (this) {
                reply = dispatch(endpoint, r);
            }
            int code = reply == null ? 404 : 200;
            if (reply == null) reply = fail(404, "Unknown endpoint: " + endpoint);
            send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    fail(500, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (type.toLowerCase().contains("json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) r.f.put(e.getKey(), s(e.getValue()));
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.f);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(body, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file == null) r.f.put(name, new String(data, StandardCharsets.UTF_8));
            else {
                Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
                String key = r.files.containsKey(name) ? name + "#" + r.files.size() : name;
                r.files.put(key, new Upload(file, m.find() ? m.group(1).trim() : "", data));
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- dispatch

    private JsonObject dispatch(String e, Req r) {
        if (e.startsWith("getListOfDoc")) return docList(r, kind(e.substring(12)));
        return switch (e) {
            case "userRegister" -> register(r);
            case "userLoginV1" -> login(r);
            case "verifyOtp", "verifyEmailOtp" -> verify(r, e.equals("verifyEmailOtp"));
            case "resendOtp" -> resendOtp(r);
            case "forgetPassword" -> forgetPassword(r);
            case "checkAndUpdateEmail" -> changeEmail(r);
            case "updateProfile" -> updateProfile(r);
            case "updateFcmToken", "userLogout" -> fcm(r, e.equals("userLogout"));
            case "saveFeedback" -> user(r.s("user_id")) == null ? fail(404, "Unknown user")
                    : ok("Thank you for your feedback", add("feedback", "user_id", r.s("user_id"), "feedback",
                    r.s("feedback"), "version", r.s("version"), "device", r.s("device")));
            case "sendInviteEmail" -> sendInvite(r);
            case "getCountryList" -> ok("Countries", arr(t("countries").stream()));
            case "getServices" -> ok("Services", arr(t("services").stream().map(v -> obj("service_type",
                    s(v, "service_id"), "service_name", s(v, "service_name"), "created_date", s(v, "created_date")))));
            case "getPlans" -> ok("Plans", arr(t("plans").stream()));
            case "getSettings" -> ok("Settings", seed.getAsJsonObject("settings").deepCopy());
            case "getCustomNotifications" -> ok("Notifications", page(where("notifications", n ->
                    !n.has("user_id") || eq(n, "user_id", r.s("user_id"))), toInt(r.s("page")) - 1));
            case "getUserSubscriptions" -> subscription(r);
            case "canUserViewReceivedProject" -> ok("Received projects", obj("viewProject",
                    where("projects", p -> !eq(p, "user_id", r.s("user_id")) && sees(r.s("user_id"), p, null, null)).isEmpty() ? 0 : 1));
            case "checkAndroidSubscription", "processAndroidBillingPlan" -> fail(403, "The purchase could not be verified");
            case "saveSubscription" -> fail(403, "Plans can only be bought in Google Play");
            case "googleRefreshToken" -> fail(403, "Google Play verification is not available");
            case "secretkeyVerfiy" -> fail(403, "Invalid security key");
            case "savePhysicalActivities" -> saveFile(r);
            case "getPhysicalActivitiesV1" -> files(r);
            case "getPhysicalActivities" -> compare(r);
            case "shareLeanFileToUser" -> shareFile(r);
            case "getActivityDetailById" -> activityDetail(r);
            case "saveActivityTime" -> saveTime(r);
            case "getActivityTimeLog" -> ok("Time log", page(where("logs", l -> eq(l, "user_id", r.s("user_id"))
                    && eq(l, "activity_id", r.s("activity_id")) && (r.s("activity_type").isEmpty()
                    || eq(l, "type", kind(r.s("activity_type"))))), toInt(r.s("page"))));
            case "getLeanActivityList" -> leanList(r);
            case "saveLeanActivity", "save_activity" -> saveLean(r, false);
            case "update_activity" -> saveLean(r, true);
            case "removeActivity" -> t("lean").remove(find("lean", r.s("activity_id")))
                    ? ok("Activity removed", null) : fail(404, "Activity not found");
            case "getUserSections" -> ok("Sections", arr(where("usections", x -> eq(x, "user_id", r.s("user_id")))
                    .stream().map(this::userSectionJson)));
            case "save_section", "update_section" -> saveUserSection(r, e.equals("update_section"));
            case "delete_section" -> deleteUserSection(r);
            case "getSectionQuestions" -> find("usections", r.s("section_id")) == null ? fail(404, "Section not found")
                    : ok("Questions", arr(where("uquestions", q -> eq(q, "section_id", r.s("section_id")))
                    .stream().map(this::questionJson)));
            case "saveSectionQuestion", "updateSectionQuestion" -> saveQuestion(r, e.equals("updateSectionQuestion"));
            case "deleteSectionQuestion" -> t("uquestions").remove(find("uquestions", r.s("question_id")))
                    ? ok("Question removed", null) : fail(404, "Question not found");
            case "getScalability" -> ok("Criteria", seed.getAsJsonArray("scalability").deepCopy());
            case "answerScalabilityAndroid" -> answerSustain(r);
            case "getScalabilityAnserDate" -> ok("Answers", arr(where("sustain", x -> eq(x, "user_id", r.s("user_id"))
                    && (r.s("service_type").isEmpty() || eq(x, "service_type", r.s("service_type")))).stream()
                    .map(x -> obj("created_date", s(x, "created_date"), "file_name", s(x, "file_name")))));
            case "getScalabilityAnserDateList" -> sustainChart(r);
            case "createShare", "updateShare" -> saveProject(r, e.equals("updateShare"));
            case "deleteShare" -> deleteProject(r);
            case "getUserProjects" -> ok("Projects", arr(reversed(where("projects", p -> eq(p, "user_id", r.s("user_id"))
                    || sees(r.s("user_id"), p, null, null))).stream().map(this::projectJson)));
            case "createProjectSection", "updateProjectSection" -> saveSection(r, e.equals("updateProjectSection"));
            case "getProjectSectionsV1" -> sections(r);
            case "getShareActivitiesById" -> ok("Sections", arr(where("psections", x -> eq(x, "share_id", r.s("share_id")))
                    .stream().map(this::sectionJson)));
            case "getShareSectionById" -> find("psections", r.s("section_id")) == null ? fail(404, "Section not found")
                    : ok("Section", sectionJson(find("psections", r.s("section_id"))));
            case "getProgressByType" -> ok("Progress", obj("progress", progress(r.s("type"), r.s("type_id"))));
            case "getProjectSectionActivitiesV1" -> activities(r);
            case "saveProjectSectionActivity" -> saveActivity(r);
            case "updateActivityProgressV1" -> saveProgress(r);
            case "deleteProjectSectionActivity" -> deleteActivity(r);
            case "deleteShareSection" -> deleteSection(r);
            case "saveSharedActivityAns" -> saveAnswers(r);
            case "getChartDataByShareFileIdV1" -> chartData(r);
            case "getProjectSectionChartData" -> ok("Milestones", arr(where("pactivities", a -> eq(a, "section_id",
                    r.s("section_id"))).stream().map(a -> obj("activity_id", id(a), "activity_name", s(a, "question"),
                    "completed_date", s(a, "completed_date"), "progress", s(a, "total_progress"), "start_date", s(a, "start_date")))));
            case "getProjectLogs" -> history(r);
            case "addUserToProject" -> addMember(r);
            case "updateUserToProject" -> updateMember(r);
            case "removeUserFromProject" -> removeMember(r);
            case "getProjectUser" -> people(r);
            case "shareToUser" -> shareProject(r);
            case "getSharedUserByDoc" -> ok("Shared with", arr(where("shares", x -> eq(x, "share_id", r.s("share_id")))
                    .stream().map(x -> obj("id", id(x), "email", s(x, "email")))));
            case "deleteSharedUser" -> unshareProject(r);
            case "attachProjectFile" -> attachFile(r);
            case "deleteAttachment" -> deleteFile(r);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- account

    private JsonObject register(Req r) {
        String email = r.first("email", "email_id");
        if (email.isEmpty() || r.s("password").isEmpty()) return fail(400, "Email and password are required");
        if (userByEmail(email) != null) return fail(400, "This email is already registered");
        JsonObject u = add("users");
        r.f.forEach((k, v) -> {
            if (!Arrays.asList("id", "user_id", "status", "otp").contains(k)) u.addProperty(k, v.trim());
        });
        put(u, "email", email, "login_type", "app", "status", "2");
        newCode(u, email);
        return ok("Registration successful. A verification code has been sent to " + email, account(u, null));
    }

    private JsonObject login(Req r) {
        JsonObject u;
        if (!r.s("unique_id").isEmpty()) {
            String key = r.s("login_type") + "_id";
            u = where("users", x -> eq(x, key, r.s("unique_id"))).stream().findFirst().orElse(userByEmail(r.s("email")));
            if (u == null) {
                if (!r.s("is_accepted").equals("1"))
                    return ok("Please accept the terms and conditions", obj("status", "0"));
                u = add("users", "email", r.s("email"), "password", "", "first_name", r.s("first_name"),
                        "last_name", r.s("last_name"), "login_type", r.s("login_type"));
            }
            put(u, key, r.s("unique_id"), "status", "1");
        } else {
            u = userByEmail(r.s("email"));
            if (u == null || r.s("password").isEmpty() || !eq(u, "password", r.s("password")))
                return fail(401, "Invalid email or password");
        }
        put(u, "timezone", r.s("timezone"), "device_type", r.s("device_type"));
        JsonObject login = add("logins", "user_id", id(u), "device_type", r.s("device_type"));
        return ok(eq(u, "status", "1") ? "Login successful" : "Please verify your email address", account(u, login));
    }

    private JsonObject verify(Req r, boolean newMail) {
        JsonObject u = user(r.s("user_id"));
        if (u == null) return fail(404, "Unknown user");
        if (s(u, "otp").isEmpty() || !eq(u, "otp", r.s("otp_code"))
                || (newMail && !eq(u, "pending_email", r.s("email_id")))) return fail(401, "Invalid verification code");
        if (newMail) put(u, "email", s(u, "pending_email"));
        u.remove("otp");
        u.remove("pending_email");
        put(u, "status", "1");
        return ok(newMail ? "Your email address has been updated" : "Your account has been verified", account(u, null));
    }

    private JsonObject resendOtp(Req r) {
        JsonObject u = user(r.s("user_id"));
        if (u == null) return fail(404, "Unknown user");
        String to = s(u, "pending_email").isEmpty() ? s(u, "email") : s(u, "pending_email");
        newCode(u, to);
        return ok("A new verification code has been sent to " + to, null);
    }

    private JsonObject forgetPassword(Req r) {
        JsonObject u = userByEmail(r.s("email"));
        if (u == null) return fail(404, "This email address is not registered");
        String pw = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        put(u, "password", pw);
        // In this stub the new password is only printed to standard output and no mail is sent,
        // although the reply says it has been sent.
        System.out.println("backend: new password for " + s(u, "email") + ": " + pw);
        return ok("A new password has been sent to " + s(u, "email"), null);
    }

    private JsonObject changeEmail(Req r) {
        JsonObject u = user(r.s("user_id")), other = userByEmail(r.s("email_id"));
        if (u == null) return fail(404, "Unknown user");
        if (r.s("email_id").isEmpty()) return fail(400, "Email is required");
        if (other != null && other != u) return fail(400, "This email address is already in use");
        put(u, "pending_email", r.s("email_id"));
        newCode(u, r.s("email_id"));
        return ok("A verification code has been sent to " + r.s("email_id"), null);
    }

    private JsonObject updateProfile(Req r) {
        JsonObject u = user(r.s("user_id"));
        if (u == null) return fail(404, "Unknown user");
        if (r.has("password") && r.s("password").isEmpty()) return fail(400, "Password is required");
        if (r.has("password") && !eq(u, "password", r.s("old_password"))) return fail(401, "Your old password is incorrect");
        for (String k : new String[]{"first_name", "last_name", "mobile_number", "country_id", "business_name", "tax_no", "password"})
            if (r.has(k)) put(u, k, r.s(k));
        return ok("Profile updated", account(u, null));
    }

    private JsonObject fcm(Req r, boolean logout) {
        JsonObject u = user(r.s("user_id"));
        if (u == null) return fail(404, "Unknown user");
        put(u, "fcm_token", logout ? "" : r.s("fcm_token"));
        return ok(logout ? "Logged out" : "Token updated", null);
    }

    private JsonObject sendInvite(Req r) {
        String mail = r.first("email_id", "email");
        if (mail.isEmpty()) return fail(400, "Email is required");
        add("invites", "user_id", r.s("user_id"), "email", mail);
        // In this stub the invitation is only recorded in the invites table and printed to
        // standard output; no e-mail is delivered, although the endpoint's name and the reply
        // speak of one.
        System.out.println("backend: invitation mail to " + mail + " from " + name(user(r.s("user_id"))));
        return ok("An invitation has been sent to " + mail, null);
    }

    private JsonObject subscription(Req r) {
        JsonObject u = user(r.s("user_id"));
        if (u == null) return fail(404, "Unknown user");
        JsonObject plan = obj("id", "0", "title", "Free", "start_datetime", s(u, "created_date"),
                "end_datetime", s(u, "created_date"), "feature", "", "is_recurring", "0");
        return ok("You have no active subscription", obj("plan", plan, "days", 0, "hours", 0));
    }

    private void newCode(JsonObject u, String email) {
        String code = String.format("%04d", random.nextInt(10000));
        put(u, "otp", code);
        // In this stub every verification code is only printed to standard output; no mail goes
        // out, although the replies of userRegister, resendOtp and checkAndUpdateEmail say a code
        // has been sent.
        System.out.println("backend: verification code for " + email + ": " + code);
    }

    private JsonObject account(JsonObject u, JsonObject login) {
        JsonObject c = find("countries", s(u, "country_id"));
        JsonObject a = obj("user_id", Long.parseLong(id(u)), "id", login == null ? 0 : Long.parseLong(id(login)),
                "email", s(u, "email"), "status", s(u, "status"), "service_type", s(u, "service_type"), "secret_key", "",
                "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "mobile_number", s(u, "mobile_number"),
                "business_name", s(u, "business_name"), "tax_no", s(u, "tax_no"), "login_type", s(u, "login_type"),
                "country", obj("id", s(c, "id"), "name", s(c, "name"), "tax_type", s(c, "tax_type")));
        a.add("services", arr(t("services").stream().map(v -> obj("service_id", s(v, "service_id"), "service_name", s(v, "service_name")))));
        return a;
    }

    // ---------------------------------------------------------------- observation files

    private JsonObject saveFile(Req r) {
        String uid = r.first("session_id", "user_id");
        if (user(uid) == null) return fail(404, "Unknown user");
        JsonObject f = add("files", "owner_id", uid, "title", r.s("observation_name"), "location", r.s("observation_location"),
                "service_type", r.s("service_type"), "cycle_time", r.s("cycle_time"), "datetime", r.s("datetime"),
                "shared_with", new JsonArray());
        for (String[] k : KINDS) f.add(k[0], answers(array(r.s(k[1])), "activity_name"));
        JsonArray sections = new JsonArray();
        for (JsonElement e : array(r.s("sections")))
            sections.add(obj("id", s(e, "id"), "title", s(find("usections", s(e, "id")), "title"),
                    "answers", answers(array(e.getAsJsonObject().get("questions")), "title")));
        f.add("sections", sections);
        return ok("Your file has been saved", fileJson(f));
    }

    private static JsonArray answers(JsonArray items, String nameKey) {
        return arr(stream(items).map(o -> obj("id", s(o, "id"), "name", s(o, nameKey), "answer", s(o, "answer"))));
    }

    private static JsonObject summary(JsonArray answers) {
        JsonArray yes = arr(stream(answers).filter(o -> eq(o, "answer", "1")).map(o -> obj("id", s(o, "id"), "question", s(o, "name"))));
        return obj("total_yes_answers", String.valueOf(yes.size()), "total_answers", String.valueOf(answers.size()), "total_question", yes);
    }

    private JsonObject fileJson(JsonObject f) {
        String title = s(f, "title");
        JsonObject o = obj("id", id(f), "owner_id", s(f, "owner_id"), "user_id", s(f, "owner_id"),
                "file_name", title.isEmpty() ? "File " + id(f) : (title + " " + s(f, "datetime")).trim(), "title", title,
                "location", s(f, "location"), "service_type", s(f, "service_type"), "datetime", s(f, "datetime"),
                "cycle_time", s(f, "cycle_time"), "created_date", s(f, "created_date"), "value_added_activity_id", id(f));
        int yes = 0;
        for (String[] k : KINDS) {
            JsonObject sum = summary(f.getAsJsonArray(k[0]));
            o.add(k[2], sum);
            yes += toInt(s(sum, "total_yes_answers"));
        }
        o.add("sections", arr(stream(f.getAsJsonArray("sections")).map(x -> obj("id", s(x, "id"), "title", s(x, "title"),
                "data", summary(x.getAsJsonArray("answers"))))));
        o.addProperty("no_of_yes_count", yes);
        return o;
    }

    private JsonObject files(Req r) {
        String uid = r.s("user_id"), st = r.s("service_type");
        if (user(uid) == null) return fail(404, "Unknown user");
        return ok("Files", arr(reversed(where("files", f -> (eq(f, "owner_id", uid)
                || f.getAsJsonArray("shared_with").contains(new JsonPrimitive(uid)))
                && (st.isEmpty() || eq(f, "service_type", st)))).stream().map(this::fileJson)));
    }

    private JsonObject compare(Req r) {
        JsonObject reply = files(r);
        if (!reply.get("response").isJsonArray()) return reply;
        DateTimeFormatter form = DateTimeFormatter.ofPattern("yyyy-M-d"), dated = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        LocalDate from = LocalDate.parse(r.s("from_date"), form), to = LocalDate.parse(r.s("to_date"), form);
        List<String> checked = JsonParser.parseString(r.s("checked")).getAsJsonObject().keySet().stream().map(BackendServer::kind).toList();
        return ok("Files", arr(stream(reply.getAsJsonArray("response")).filter(f -> {
                    LocalDate day = LocalDate.parse(s(f, "datetime"), dated);
                    return !day.isBefore(from) && !day.isAfter(to);
                }).peek(f -> Arrays.stream(KINDS)
                .filter(k -> !checked.contains(k[0])).forEach(k -> f.remove(k[2])))));
    }

    private JsonObject docList(Req r, String kind) {
        String[] k = kindRow(kind);
        if (k == null) return null;
        return ok("Files", arr(reversed(where("files", f -> eq(f, "owner_id", r.s("user_id"))
                && (r.s("service_type").isEmpty() || eq(f, "service_type", r.s("service_type")))
                && f.getAsJsonArray(k[0]).size() > 0)).stream().map(f -> obj("id", id(f), "user_id", s(f, "owner_id"),
                "service_type", s(f, "service_type"), "created_date", s(f, "created_date"),
                "no_of_yes_count", toInt(s(summary(f.getAsJsonArray(k[0])), "total_yes_answers")), k[4], id(f)))));
    }

    private JsonObject shareFile(Req r) {
        JsonObject u = user(r.s("user_id")), f = find("files", r.s("file_id")), to = userByEmail(r.s("email_id"));
        if (u == null || f == null) return fail(404, "File not found");
        if (r.s("email_id").isEmpty()) return fail(400, "Email is required");
        if (to == null) return invite(r.s("email_id"));
        JsonArray with = f.getAsJsonArray("shared_with");
        if (to == u) return fail(400, "You cannot share a file with yourself");
        if (with.contains(new JsonPrimitive(id(to)))) return fail(400, "This file is already shared with " + r.s("email_id"));
        with.add(id(to));
        notify(id(to), name(u) + " shared the file " + s(fileJson(f), "file_name") + " with you");
        return ok("File shared with " + r.s("email_id"), fileJson(f));
    }

    private JsonObject activityDetail(Req r) {
        String id = r.s("activity_id");
        JsonObject a = find("lean", id), q = find("uquestions", id);
        if (a != null || q != null) {
            JsonObject x = a != null ? a : q;
            return ok("Activity", obj("activity_name", a != null ? s(a, "activity_name") : s(q, "title"),
                    "description", s(x, "description"), "imagePath", s(x, "imagePath"), "videoPath", s(x, "videoPath"), "audioPath", s(x, "audioPath")));
        }
        for (JsonObject f : t("files")) {   // removed since the file was saved: its name is still in the file
            List<JsonElement> all = new ArrayList<>();
            for (String[] k : KINDS) f.getAsJsonArray(k[0]).forEach(all::add);
            stream(f.getAsJsonArray("sections")).forEach(x -> x.getAsJsonArray("answers").forEach(all::add));
            for (JsonElement e : all)
                if (s(e, "id").equals(id))
                    return ok("Activity", obj("activity_name", s(e, "name"), "description", "", "imagePath", "", "videoPath", "", "audioPath", ""));
        }
        return fail(404, "Activity not found");
    }

    private JsonObject saveTime(Req r) {
        if (user(r.s("user_id")) == null) return fail(404, "Unknown user");
        if (r.s("start_time").isEmpty() || r.s("end_time").isEmpty()) return fail(400, "Start and end time are required");
        return ok("Time saved", add("logs", "user_id", r.s("user_id"), "activity_id", r.s("activity_id"),
                "type", kind(r.s("activity_type")), "start_time", r.s("start_time"), "end_time", r.s("end_time")));
    }

    // ---------------------------------------------------------------- lean activities and user sections

    private JsonObject leanList(Req r) {
        String k = kind(r.s("activity_type")), uid = r.s("user_id"), st = r.s("service_type");
        if (kindRow(k) == null) return fail(400, "Unknown activity type");
        return ok("Activities", arr(where("lean", a -> eq(a, "kind", k) && (eq(a, "user_id", "0")
                || (eq(a, "user_id", uid) && (st.isEmpty() || s(a, "service_type").isEmpty() || eq(a, "service_type", st)))))
                .stream().map(this::leanJson)));
    }

    private JsonObject leanJson(JsonObject a) {
        String[] k = kindRow(s(a, "kind"));
        JsonObject o = obj("id", id(a), "user_id", toLong(s(a, "user_id")), "activity_name", s(a, "activity_name"),
                "description", s(a, "description"), "imagePath", s(a, "imagePath"), "videoPath", s(a, "videoPath"),
                "audioPath", s(a, "audioPath"), "created_date", s(a, "created_date"), "answer", 0, "activity_type", s(a, "kind"));
        o.addProperty(k == null ? "activity_name" : k[3], s(a, "activity_name"));
        return o;
    }

    private JsonObject saveLean(Req r, boolean update) {
        String name = r.first("activity_name", "title", "name");
        JsonObject a;
        if (update) {
            a = find("lean", r.first("activity_id", "id"));
            if (a == null) return fail(404, "Activity not found");
        } else {
            String k = kind(r.s("activity_type"));
            if (user(r.s("user_id")) == null) return fail(404, "Unknown user");
            if (kindRow(k) == null) return fail(400, "Unknown activity type");
            if (name.isEmpty()) return fail(400, "Activity name is required");
            a = add("lean", "kind", k, "user_id", r.s("user_id"), "service_type", r.s("service_type"), "activity_name", name,
                    "description", "", "imagePath", "", "videoPath", "", "audioPath", "");
        }
        if (!name.isEmpty()) put(a, "activity_name", name);
        if (r.has("description")) put(a, "description", r.s("description"));
        media(a, r);
        return ok(update ? "Activity updated" : "Activity added", leanJson(a));
    }

    private JsonObject userSectionJson(JsonObject x) {
        JsonObject o = obj("id", id(x), "title", s(x, "title"), "color", s(x, "color"), "created_date", s(x, "created_date"));
        o.add("questions", arr(where("uquestions", q -> eq(q, "section_id", id(x))).stream().map(this::questionJson)));
        return o;
    }

    private JsonObject questionJson(JsonObject q) {
        return obj("id", id(q), "section_id", s(q, "section_id"), "title", s(q, "title"), "description", s(q, "description"),
                "answer", 0, "imagePath", s(q, "imagePath"), "videoPath", s(q, "videoPath"), "audioPath", s(q, "audioPath"));
    }

    private JsonObject saveUserSection(Req r, boolean update) {
        JsonObject x = update ? find("usections", r.s("section_id")) : null;
        if (update && x == null) return fail(404, "Section not found");
        if (!update && user(r.s("user_id")) == null) return fail(404, "Unknown user");
        if ((!update || r.has("title")) && r.s("title").isEmpty()) return fail(400, "Title is required");
        if (x == null) x = add("usections", "user_id", r.s("user_id"), "title", "", "color", "");
        if (r.has("title")) put(x, "title", r.s("title"));
        if (r.has("color")) put(x, "color", r.s("color"));
        return ok(update ? "Section updated" : "Section saved", userSectionJson(x));
    }

    private JsonObject deleteUserSection(Req r) {
        JsonObject x = find("usections", r.s("section_id"));
        if (x == null) return fail(404, "Section not found");
        t("usections").remove(x);
        t("uquestions").removeIf(q -> eq(q, "section_id", id(x)));
        return ok("Section deleted", null);
    }

    private JsonObject saveQuestion(Req r, boolean update) {
        String title = r.first("title", "activity_name", "question");
        JsonObject q = update ? find("uquestions", r.first("question_id", "id", "activity_id")) : null;
        if (update && q == null) return fail(404, "Question not found");
        if (!update) {
            if (find("usections", r.s("section_id")) == null) return fail(404, "Section not found");
            if (title.isEmpty()) return fail(400, "Title is required");
            q = add("uquestions", "section_id", r.s("section_id"), "user_id", r.s("user_id"), "title", title,
                    "description", "", "imagePath", "", "videoPath", "", "audioPath", "");
        }
        if (!title.isEmpty()) put(q, "title", title);
        if (r.has("description")) put(q, "description", r.s("description"));
        media(q, r);
        return ok(update ? "Question updated" : "Question added", questionJson(q));
    }

    /** Media of an activity or question: text fields replace a path, uploaded files are stored and linked. */
    private void media(JsonObject o, Req r) {
        for (String m : new String[]{"image", "video", "audio"}) if (r.has(m + "Path")) put(o, m + "Path", r.s(m + "Path"));
        for (Map.Entry<String, Upload> e : r.files.entrySet()) {
            String n = e.getKey().toLowerCase(), slot = n.contains("image") || n.contains("photo") ? "image"
                    : n.contains("video") ? "video" : n.contains("audio") || n.contains("record") ? "audio" : mainType(e.getValue());
            if (Arrays.asList("image", "video", "audio").contains(slot)) put(o, slot + "Path", store(e.getValue()));
        }
    }

    private String store(Upload u) {
        String id = String.valueOf(nextId++);
        uploads.put(id, u);
        return root() + "uploads/" + id + "/" + URLEncoder.encode(u.name(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String mainType(Upload u) {
        String t = u.type().toLowerCase(), n = u.name().toLowerCase();
        if (t.contains("/") && !t.startsWith("application/octet-stream")) return t.substring(0, t.indexOf('/'));
        if (n.matches(".*\\.(jpe?g|png|gif|webp|bmp)$")) return "image";
        if (n.matches(".*\\.(mp4|3gp|mkv|webm|mov)$")) return "video";
        if (n.matches(".*\\.(mp3|m4a|aac|wav|amr|ogg)$")) return "audio";
        return "other";
    }

    // ---------------------------------------------------------------- 5S sustain

    private JsonObject answerSustain(Req r) {
        if (user(r.s("user_id")) == null) return fail(404, "Unknown user");
        JsonArray criteria = array(r.s("criteria"));
        if (criteria.isEmpty()) return fail(400, "No answers were sent");
        String now = now();
        return ok("Your answers have been saved", add("sustain", "user_id", r.s("user_id"), "service_type", r.s("service_type"),
                "file_name", "5S Sustain " + now, "created_date", now, "criteria", criteria));
    }

    private JsonObject sustainChart(Req r) {
        JsonObject x = where("sustain", a -> eq(a, "user_id", r.s("user_id")) && eq(a, "created_date", r.s("anserdatetime")))
                .stream().findFirst().orElse(null);
        if (x == null) return fail(404, "No answers on that date");
        Map<String, String> bench = new HashMap<>();
        for (JsonElement c : seed.getAsJsonArray("scalability"))
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("child_criteria")) bench.put(s(ch, "id"), s(ch, "industry_scalability"));
        return ok("Answers", arr(stream(x.getAsJsonArray("criteria")).map(c -> {
            List<JsonObject> ch = stream(array(c.get("child_criteria"))).collect(Collectors.toList());
            double got = ch.stream().mapToDouble(o -> toDouble(s(o, "scale_measurement"))).average().orElse(0);
            double ind = ch.stream().mapToDouble(o -> toDouble(bench.getOrDefault(s(o, "id"), s(o, "industry_scalability")))).average().orElse(0);
            return obj("id", s(c, "criteria_id"), "scalability_name", s(c, "criteria_name"), "total_scale_measurement", got,
                    "total_industry_scalability", ind, "sub_scalability_name",
                    ch.stream().map(o -> s(o, "sub_scalability_name")).collect(Collectors.joining(", ")), "createdDate", s(x, "created_date"));
        })));
    }

    // ---------------------------------------------------------------- projects

    private JsonObject projectJson(JsonObject p) {
        JsonObject o = p.deepCopy(), u = user(s(p, "user_id"));
        put(o, "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "total_progress", String.valueOf(progress("project", id(p))));
        return o;
    }

    private JsonObject sectionJson(JsonObject x) {
        return obj("id", id(x), "share_id", s(x, "share_id"), "activity_name", s(x, "activity_name"), "user_id", s(x, "user_id"),
                "owner_id", s(x, "owner_id"), "owner_email", s(x, "owner_email"), "owner_name", name(user(s(x, "owner_id"))),
                "section_owner_name", name(user(s(x, "user_id"))), "total_progress", String.valueOf(progress("section", id(x))),
                "created_date", s(x, "created_date"));
    }

    private JsonObject itemJson(JsonObject a) {
        JsonObject c = user(s(a, "user_id"));
        JsonObject o = obj("id", id(a), "activity_id", s(a, "section_id"), "share_id", s(a, "share_id"), "user_id", s(a, "user_id"),
                "owner_id", s(a, "owner_id"), "owner_email", s(a, "owner_email"), "owner_name", name(user(s(a, "owner_id"))),
                "question", s(a, "question"), "answer", s(a, "answer"), "description", s(a, "description"),
                "created_date", s(a, "created_date"), "start_date", s(a, "start_date"), "end_date", s(a, "end_date"),
                "first_name", s(c, "first_name"), "last_name", s(c, "last_name"), "user_name", name(c),
                "total_progress", s(a, "total_progress"), "completed_date", s(a, "completed_date"));
        o.add("attachments", arr(where("attachments", x -> eq(x, "type_id", id(a))).stream()));
        return o;
    }

    private int progress(String type, String id) {
        List<Integer> parts = switch (type) {
            case "activity" -> List.of(toInt(s(find("pactivities", id), "total_progress")));
            case "section" -> where("pactivities", a -> eq(a, "section_id", id)).stream().map(a -> toInt(s(a, "total_progress"))).toList();
            default -> where("psections", x -> eq(x, "share_id", id)).stream().map(x -> progress("section", id(x))).toList();
        };
        return (int) Math.round(parts.stream().mapToInt(Integer::intValue).average().orElse(0));
    }

    private JsonObject saveProject(Req r, boolean update) {
        String uid = r.s("user_id"), mail = r.s("responsible_person_email");
        JsonObject u = user(uid), p = update ? find("projects", r.s("share_id")) : null, resp = userByEmail(mail);
        if (u == null || (update && p == null)) return fail(404, update ? "Project not found" : "Unknown user");
        if ((!update || r.has("title")) && r.s("title").isEmpty()) return fail(400, "Title is required");
        if (!mail.isEmpty() && resp == null) return invite(mail);
        if (p == null) {
            p = add("projects", "user_id", uid);
            member(id(p), "", "", uid, uid, true, false);
        }
        for (String k : new String[]{"title", "service_type", "observation_name", "observation_location"})
            if (r.has(k) || !update) put(p, k, r.s(k));
        if (resp != null && !eq(p, "responsible_person_id", id(resp)))
            notify(id(resp), name(u) + " made you responsible for the project " + s(p, "title"));
        put(p, "responsible_person_email", mail, "responsible_person_id", id(resp));
        responsible(p, null, null, id(resp), uid);
        log(p, null, null, uid, id(resp), (update ? "updated" : "created") + " the project " + s(p, "title"));
        return ok(update ? "Project updated" : "Project created", projectJson(p));
    }

    private JsonObject deleteProject(Req r) {
        JsonObject p = find("projects", r.s("share_id"));
        if (p == null) return fail(404, "Project not found");
        if (!eq(p, "user_id", r.s("user_id"))) return fail(403, "Only the owner can delete this project");
        String pid = id(p);
        t("projects").remove(p);
        for (JsonObject a : where("pactivities", a -> eq(a, "share_id", pid))) t("attachments").removeIf(x -> eq(x, "type_id", id(a)));
        for (String table : new String[]{"psections", "pactivities", "members", "shares"}) t(table).removeIf(x -> eq(x, "share_id", pid));
        t("history").removeIf(h -> eq(h, "project_id", pid));
        return ok("Project deleted", null);
    }

    private JsonObject saveSection(Req r, boolean update) {
        String uid = r.s("user_id"), mail = r.s("owner_email"), name = r.s("section_name");
        JsonObject u = user(uid), x = update ? find("psections", r.s("section_id")) : null, owner = userByEmail(mail);
        JsonObject p = find("projects", x != null ? s(x, "share_id") : r.s("project_id"));
        if (u == null || p == null || (update && x == null)) return fail(404, "Project or section not found");
        if ((!update || r.has("section_name")) && name.isEmpty()) return fail(400, "Section name is required");
        if (!mail.isEmpty() && owner == null) return invite(mail);
        if (x == null) x = add("psections", "share_id", id(p), "user_id", uid, "activity_name", name, "owner_id", "", "owner_email", "");
        if (!name.isEmpty()) put(x, "activity_name", name);
        if (!update || r.has("owner_email")) {
            if (owner != null && !eq(x, "owner_id", id(owner)))
                notify(id(owner), name(u) + " made you responsible for the section " + s(x, "activity_name") + " of " + s(p, "title"));
            put(x, "owner_id", id(owner), "owner_email", mail);
            responsible(p, x, null, id(owner), uid);
        }
        log(p, x, null, uid, id(owner), (update ? "updated" : "added") + " the section " + s(x, "activity_name"));
        JsonObject j = sectionJson(x);
        return ok(update ? "Section updated" : "Section added", update ? arr(Stream.of(j)) : j);
    }

    private JsonObject sections(Req r) {
        String uid = r.s("user_id");
        JsonObject p = find("projects", r.s("project_id"));
        if (p == null) return fail(404, "Project not found");
        if (!sees(uid, p, null, null)) return fail(403, "You have no access to this project");
        JsonObject reply = ok("Sections", arr(where("psections", x -> eq(x, "share_id", id(p)) && sees(uid, p, x, null))
                .stream().map(this::sectionJson)));
        reply.add("permission", permission(uid, p, null, null));
        return reply;
    }

    private JsonObject activities(Req r) {
        String uid = r.s("user_id"), aid = r.s("activity_id");
        boolean one = !aid.isEmpty() && !aid.equals("0");
        JsonObject a = one ? find("pactivities", aid) : null;
        JsonObject x = find("psections", a != null ? s(a, "section_id") : r.s("section_id"));
        if (x == null || (one && a == null)) return fail(404, one ? "This activity no longer exists" : "Section not found");
        JsonObject p = find("projects", s(x, "share_id"));
        if (!sees(uid, p, x, a)) return fail(403, "You have no access to this section");
        JsonObject reply = one ? ok("Activity", itemJson(a)) : ok("Activities", arr(where("pactivities", y ->
                eq(y, "section_id", id(x)) && sees(uid, p, x, y)).stream().map(this::itemJson)));
        reply.add("permission", permission(uid, p, x, a));
        return reply;
    }

    private JsonObject saveActivity(Req r) {
        String uid = r.s("user_id"), mail = r.s("owner_email"), q = r.first("question", "activity_name", "title");
        JsonObject a = find("pactivities", r.s("id"));
        if (a == null) a = find("pactivities", r.s("activity_id"));
        boolean isNew = a == null;
        JsonObject x = find("psections", !isNew ? s(a, "section_id") : r.first("section_id", "activity_id"));
        JsonObject u = user(uid), owner = userByEmail(mail);
        if (u == null || x == null) return fail(404, "Section not found");
        JsonObject p = find("projects", s(x, "share_id"));
        if (isNew && q.isEmpty()) return fail(400, "Activity name is required");
        if (!mail.isEmpty() && owner == null) return invite(mail);
        if (isNew) a = add("pactivities", "share_id", id(p), "section_id", id(x), "user_id", uid, "question", q, "answer", "0",
                "description", "", "start_date", "", "end_date", "", "owner_id", "", "owner_email", "", "total_progress", "0", "completed_date", "");
        if (!q.isEmpty()) put(a, "question", q);
        for (String k : new String[]{"description", "start_date", "end_date"}) if (r.has(k)) put(a, k, r.s(k));
        if (r.has("owner_email")) {
            if (owner != null && !eq(a, "owner_id", id(owner)))
                notify(id(owner), name(u) + " made you responsible for the activity " + s(a, "question") + " of " + s(p, "title"));
            put(a, "owner_id", id(owner), "owner_email", mail);
            responsible(p, x, a, id(owner), uid);
        }
        attachAll(p, x, a, uid, r);
        log(p, x, a, uid, id(owner), (isNew ? "added" : "updated") + " the activity " + s(a, "question"));
        return ok(isNew ? "Activity added" : "Activity updated", itemJson(a));
    }

    private JsonObject saveProgress(Req r) {
        JsonObject a = find("pactivities", r.first("id", "activity_id"));
        if (a == null) return fail(404, "Activity not found");
        String v = r.first("progress", "total_progress", "activity_progress");
        if (v.isEmpty()) return fail(400, "Progress is required");
        int pr = Math.max(0, Math.min(100, toInt(v)));
        put(a, "total_progress", String.valueOf(pr), "completed_date", pr < 100 ? "" : s(a, "completed_date").isEmpty() ? now() : s(a, "completed_date"));
        JsonObject x = find("psections", s(a, "section_id")), p = find("projects", s(a, "share_id"));
        attachAll(p, x, a, r.s("user_id"), r);
        log(p, x, a, r.s("user_id"), "", "set the progress of " + s(a, "question") + " to " + pr + "%");
        return ok("Progress updated", itemJson(a));
    }

    private JsonObject deleteSection(Req r) {
        JsonObject x = find("psections", r.s("section_id"));
        if (x == null) return fail(404, "Section not found");
        t("psections").remove(x);
        for (JsonObject a : where("pactivities", a -> eq(a, "section_id", id(x)))) t("attachments").removeIf(y -> eq(y, "type_id", id(a)));
        t("pactivities").removeIf(a -> eq(a, "section_id", id(x)));
        t("members").removeIf(m -> eq(m, "section_id", id(x)));
        log(find("projects", s(x, "share_id")), null, null, r.s("user_id"), "", "deleted the section " + s(x, "activity_name"));
        return ok("Section deleted", null);
    }

    private JsonObject deleteActivity(Req r) {
        JsonObject a = find("pactivities", r.s("id"));
        if (a == null) return fail(404, "Activity not found");
        t("pactivities").remove(a);
        t("attachments").removeIf(x -> eq(x, "type_id", id(a)));
        t("members").removeIf(m -> eq(m, "activity_id", id(a)));
        log(find("projects", s(a, "share_id")), find("psections", s(a, "section_id")), null, r.s("user_id"), "",
                "deleted the activity " + s(a, "question"));
        return ok("Activity deleted", null);
    }

    private JsonObject saveAnswers(Req r) {
        JsonObject p = find("projects", r.s("share_id"));
        if (p == null) return fail(404, "Project not found");
        List<JsonObject> done = new ArrayList<>();
        for (JsonElement e : array(r.s("answer"))) {
            JsonObject a = find("pactivities", s(e, "id"));
            if (a != null && eq(a, "share_id", id(p))) {
                put(a, "answer", s(e, "answer"));
                done.add(a);
            }
        }
        if (done.isEmpty()) return fail(400, "No answers were sent");
        log(p, find("psections", s(done.get(0), "section_id")), null, r.s("user_id"), "", "saved the answers of " + done.size() + " activities");
        return ok("Answers saved", arr(done.stream().map(this::itemJson)));
    }

    private JsonObject chartData(Req r) {
        JsonObject p = find("projects", r.s("share_id"));
        if (p == null) return fail(404, "Project not found");
        JsonArray names = new JsonArray();
        JsonObject byName = new JsonObject();
        for (JsonObject x : where("psections", x -> eq(x, "share_id", id(p)))) {
            String n = s(x, "activity_name");
            if (!byName.has(n)) {
                names.add(n);
                byName.add(n, new JsonArray());
            }
            where("pactivities", a -> eq(a, "section_id", id(x))).forEach(a -> byName.getAsJsonArray(n).add(obj("id", id(a),
                    "activity_name", n, "question", s(a, "question"), "answer", s(a, "answer"))));
        }
        return ok("Chart data", obj("section", names, "activity", byName));
    }

    private JsonObject history(Req r) {
        String id = r.s("type_id"), who = r.s("user_id");
        return ok("History", page(where("history", h -> (switch (r.s("type")) {
            case "project" -> eq(h, "project_id", id);
            case "section" -> eq(h, "section_id", id);
            case "activity" -> eq(h, "activity_id", id);
            default -> eq(h, "project_id", id) || eq(h, "section_id", id) || eq(h, "activity_id", id);
        }) && (who.isEmpty() || eq(h, "user_id", who) || eq(h, "subject_id", who))), toInt(r.s("page"))));
    }

    // ---------------------------------------------------------------- people, shares, attachments

    private JsonObject member(String pid, String sid, String aid, String to, String from, boolean owner, boolean resp) {
        String all = owner || resp ? "yes" : "no";
        return add("members", "share_id", pid, "section_id", sid, "activity_id", aid, "receiver_id", to, "sender_id", from,
                "p_read", "yes", "p_section", all, "p_activity", all, "p_user", all,
                "is_owner", owner ? "yes" : "no", "is_responsible", resp ? "yes" : "no", "user_type", "");
    }

    /** Keeps one "responsible" member row per project / section / activity, for the person now named. */
    private void responsible(JsonObject p, JsonObject x, JsonObject a, String uid, String from) {
        String sid = id(x), aid = id(a);
        Predicate<JsonObject> level = m -> eq(m, "share_id", id(p)) && eq(m, "section_id", sid) && eq(m, "activity_id", aid) && eq(m, "is_responsible", "yes");
        t("members").removeIf(m -> level.test(m) && !eq(m, "receiver_id", uid));
        if (!uid.isEmpty() && where("members", level).isEmpty()) member(id(p), sid, aid, uid, from, false, true);
    }

    private boolean shared(String uid, JsonObject p) {
        return !where("shares", x -> eq(x, "share_id", id(p)) && eq(x, "receiver_id", uid)).isEmpty();
    }

    /** Whether uid may see the project (x, a null), the section (a null) or the activity. */
    private boolean sees(String uid, JsonObject p, JsonObject x, JsonObject a) {
        if (uid.isEmpty() || eq(p, "user_id", uid) || eq(p, "responsible_person_id", uid) || shared(uid, p)) return true;
        for (JsonObject m : where("members", m -> eq(m, "share_id", id(p)) && eq(m, "receiver_id", uid)))
            if (x == null || s(m, "section_id").isEmpty() || (eq(m, "section_id", id(x))
                    && (a == null || s(m, "activity_id").isEmpty() || eq(m, "activity_id", id(a))))) return true;
        return (x != null && eq(x, "owner_id", uid)) || (a != null && eq(a, "owner_id", uid));
    }

    private JsonObject permission(String uid, JsonObject p, JsonObject x, JsonObject a) {
        boolean owner = eq(p, "user_id", uid), resp = eq(p, "responsible_person_id", uid)
                || (x != null && eq(x, "owner_id", uid)) || (a != null && eq(a, "owner_id", uid));
        JsonObject perm = obj("is_owner", owner ? "yes" : "no", "is_responsible", resp ? "yes" : "no");
        List<JsonObject> rows = where("members", m -> eq(m, "share_id", id(p)) && eq(m, "receiver_id", uid)
                && (s(m, "section_id").isEmpty() || (x != null && eq(m, "section_id", id(x))
                && (s(m, "activity_id").isEmpty() || (a != null && eq(m, "activity_id", id(a)))))));
        for (String k : PERMS)
            perm.addProperty(k, owner || resp || (k.equals("p_read") && shared(uid, p))
                    || rows.stream().anyMatch(m -> eq(m, k, "yes")) ? "yes" : "no");
        return perm;
    }

    private JsonObject userJson(JsonObject m) {
        JsonObject o = m.deepCopy(), u = user(s(m, "receiver_id"));
        put(o, "email", s(u, "email"), "name", name(u), "addedBy", name(user(s(m, "sender_id"))));
        return o;
    }

    private JsonObject addMember(Req r) {
        String uid = r.s("user_id"), mail = r.s("email_id");
        JsonObject u = user(uid), p = find("projects", r.s("project_id")), to = userByEmail(mail);
        JsonObject x = find("psections", r.s("section_id")), a = find("pactivities", r.s("activity_id"));
        if (u == null || p == null) return fail(404, "Project not found");
        if (mail.isEmpty()) return fail(400, "Email is required");
        if (to == null) return invite(mail);
        if (eq(p, "user_id", id(to))) return fail(400, mail + " owns this project");
        String sid = id(x), aid = id(a), place = x == null ? "the project " + s(p, "title") : "the section " + s(x, "activity_name") + " of " + s(p, "title");
        if (!where("members", m -> eq(m, "share_id", id(p)) && eq(m, "section_id", sid) && eq(m, "activity_id", aid)
                && eq(m, "receiver_id", id(to))).isEmpty()) return fail(400, mail + " is already added to " + place);
        JsonObject m = member(id(p), sid, aid, id(to), uid, false, false);
        boolean any = false;
        for (String k : new String[]{"p_section", "p_activity", "p_user"}) {
            boolean y = r.s("permission_" + k.substring(2)).equals("yes");
            put(m, k, y ? "yes" : "no");
            any |= y;
        }
        put(m, "p_read", any || r.s("permission_read").equals("yes") ? "yes" : "no");
        notify(id(to), name(u) + " added you to " + place);
        log(p, x, a, uid, id(to), "added " + name(to) + " to " + place);
        return ok(name(to) + " has been added", userJson(m));
    }

    private JsonObject updateMember(Req r) {
        JsonObject m = find("members", r.s("id"));
        if (m == null) return fail(404, "This person is no longer assigned");
        for (String k : PERMS) if (r.has("permission_" + k.substring(2))) put(m, k, r.s("permission_" + k.substring(2)).equals("yes") ? "yes" : "no");
        JsonObject to = user(s(m, "receiver_id"));
        log(find("projects", s(m, "share_id")), find("psections", s(m, "section_id")), find("pactivities", s(m, "activity_id")),
                r.s("user_id"), id(to), "changed the permissions of " + name(to));
        return ok("Permissions updated", obj("p_read", s(m, "p_read"), "p_section", s(m, "p_section"),
                "p_activity", s(m, "p_activity"), "p_user", s(m, "p_user")));
    }

    private JsonObject removeMember(Req r) {
        JsonObject m = find("members", r.s("id"));
        if (m == null) return fail(404, "This person is no longer assigned");
        if (eq(m, "is_owner", "yes")) return fail(400, "The owner cannot be removed");
        t("members").remove(m);
        JsonObject to = user(s(m, "receiver_id")), p = find("projects", s(m, "share_id"));
        log(p, find("psections", s(m, "section_id")), find("pactivities", s(m, "activity_id")), r.s("user_id"), id(to), "removed " + name(to));
        notify(id(to), name(user(r.s("user_id"))) + " removed you from " + s(p, "title"));
        return ok(name(to) + " has been removed", null);
    }

    private JsonObject people(Req r) {
        String sid = r.s("section_id"), aid = r.s("activity_id");
        if (find("projects", r.s("project_id")) == null) return fail(404, "Project not found");
        return ok("People", arr(where("members", m -> eq(m, "share_id", r.s("project_id")) && (!aid.isEmpty() ? eq(m, "activity_id", aid)
                : !sid.isEmpty() ? eq(m, "section_id", sid) && s(m, "activity_id").isEmpty() : s(m, "section_id").isEmpty()))
                .stream().map(this::userJson)));
    }

    private JsonObject shareProject(Req r) {
        String uid = r.s("sender_id");
        JsonObject u = user(uid), p = find("projects", r.s("share_id"));
        if (u == null || p == null) return fail(404, "Project not found");
        List<String> mails = Arrays.stream(r.s("email_ids").split(",")).map(String::trim).filter(m -> !m.isEmpty()).toList();
        if (mails.isEmpty()) return fail(400, "Email is required");
        for (String mail : mails) {
            JsonObject to = userByEmail(mail);
            if (to == null) return invite(mail);
            if (to == u) return fail(400, "You cannot share a project with yourself");
            if (shared(id(to), p)) return fail(400, "Project already shared with " + mail);
        }
        for (String mail : mails) {
            JsonObject to = userByEmail(mail);
            add("shares", "share_id", id(p), "sender_id", uid, "receiver_id", id(to), "email", s(to, "email"));
            notify(id(to), name(u) + " shared the project " + s(p, "title") + " with you");
            log(p, null, null, uid, id(to), "shared the project with " + mail);
        }
        return ok("Project shared with " + String.join(", ", mails), null);
    }

    private JsonObject unshareProject(Req r) {
        JsonObject x = find("shares", r.s("id"));
        if (x == null) return fail(404, "Share not found");
        t("shares").remove(x);
        log(find("projects", s(x, "share_id")), null, null, s(x, "sender_id"), s(x, "receiver_id"), "stopped sharing the project with " + s(x, "email"));
        return ok("The project is no longer shared with " + s(x, "email"), obj("res", true));
    }

    private JsonObject attachFile(Req r) {
        JsonObject a = find("pactivities", r.first("activity_id", "id", "type_id"));
        if (a == null) return fail(404, "Activity not found");
        String link = r.first("link", "url", "file", "file_name", "file_path");
        if (r.files.isEmpty() && link.isEmpty()) return fail(400, "No file was sent");
        JsonObject p = find("projects", s(a, "share_id")), x = find("psections", s(a, "section_id"));
        JsonObject att = r.files.isEmpty() ? attach(a, r.s("user_id"), null, link, r.s("file_type").isEmpty() ? "link" : r.s("file_type"))
                : attachAll(p, x, a, r.s("user_id"), r).get(0);
        if (r.files.isEmpty()) log(p, x, a, r.s("user_id"), "", "attached " + s(att, "file_name") + " to " + s(a, "question"));
        return ok("File uploaded", att);
    }

    private List<JsonObject> attachAll(JsonObject p, JsonObject x, JsonObject a, String uid, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Upload up : r.files.values()) {
            JsonObject att = attach(a, uid, up, "", r.s("file_type"));
            log(p, x, a, uid, "", "attached " + s(att, "file_name") + " to " + s(a, "question"));
            list.add(att);
        }
        return list;
    }

    private JsonObject attach(JsonObject a, String uid, Upload up, String link, String type) {
        String ft = !type.isEmpty() ? type.split("/")[0].toLowerCase() : up == null ? "link" : mainType(up);
        return add("attachments", "type", "activity", "type_id", id(a), "user_id", uid, "file", up == null ? link : store(up),
                "file_name", up == null ? link : up.name(), "file_type", ft, "created_at", now());
    }

    private JsonObject deleteFile(Req r) {
        JsonObject x = find("attachments", r.s("attachment_id"));
        if (x == null) return fail(404, "Attachment not found");
        t("attachments").remove(x);
        JsonObject a = find("pactivities", s(x, "type_id"));
        if (a != null) log(find("projects", s(a, "share_id")), find("psections", s(a, "section_id")), a, r.s("user_id"), "",
                "deleted the attachment " + s(x, "file_name"));
        return ok("Attachment deleted", null);
    }

    private void log(JsonObject p, JsonObject x, JsonObject a, String actor, String subject, String what) {
        if (p == null) return;
        String who = name(user(actor));
        add("history", "project_id", id(p), "section_id", x == null ? "0" : id(x), "section_name", s(x, "activity_name"),
                "activity_id", a == null ? "0" : id(a), "activity_name", s(a, "question"), "user_id", actor, "username", who,
                "subject_id", subject, "msg", (who.isEmpty() ? "Someone" : who) + " " + what, "created_at", now());
    }

    private void notify(String uid, String msg) {
        add("notifications", "user_id", uid, "msg", msg);
    }

    // ---------------------------------------------------------------- store and JSON helpers

    private List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private JsonObject find(String table, String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonObject o : t(table)) if (eq(o, "id", id)) return o;
        return null;
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    private JsonObject add(String table, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(nextId++));
        put(o, kv);
        if (!o.has("created_date")) o.addProperty("created_date", now());
        t(table).add(o);
        return o;
    }

    private JsonObject user(String id) {
        return find("users", id);
    }

    private JsonObject userByEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (JsonObject u : t("users")) if (s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static String name(JsonObject u) {
        String n = (s(u, "first_name") + " " + s(u, "last_name")).trim();
        return n.isEmpty() ? s(u, "email") : n;
    }

    /** Newest first, page p (from 0) of PAGE entries. */
    private static JsonArray page(List<JsonObject> list, int p) {
        List<JsonObject> l = reversed(list);
        int from = Math.max(0, p) * PAGE;
        return arr(from >= l.size() ? Stream.empty() : l.subList(from, Math.min(l.size(), from + PAGE)).stream());
    }

    private static List<JsonObject> reversed(List<JsonObject> list) {
        List<JsonObject> l = new ArrayList<>(list);
        Collections.reverse(l);
        return l;
    }

    private static String kind(String type) {
        String s = type.toLowerCase().replaceAll("[^a-z0-9]", "");
        if (s.isEmpty()) return "";
        if (s.contains("section")) return "user_section";
        if (s.startsWith("non") || s.contains("nonvalue")) return "non_value";
        if (s.contains("operational")) return "operational";
        if (s.contains("unsafe")) return "unsafe";
        if (s.contains("5s") || s.contains("fives") || s.startsWith("sobserv")) return "fives";
        if (s.contains("ergonomic")) return "ergonomic";
        if (s.contains("value")) return "value_added";
        return s;
    }

    private static String[] kindRow(String kind) {
        for (String[] k : KINDS) if (k[0].equals(kind)) return k;
        return null;
    }

    private static JsonObject ok(String message, JsonElement response) {
        return obj("status", 200, "message", message, "response", response == null ? new JsonObject() : response);
    }

    private static JsonObject fail(int status, String message) {
        return obj("status", status, "message", message, "response", new JsonObject());
    }

    private static JsonObject invite(String mail) {
        JsonObject o = fail(404, mail + " has no account yet. Would you like to send an invitation?");
        o.addProperty("invite", 1);
        return o;
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray arr(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static Stream<JsonObject> stream(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l.stream();
    }

    /** A JSON array from an element or from text ("" or bad text gives an empty array). */
    private static JsonArray array(Object v) {
        if (v instanceof JsonArray a) return a;
        try {
            JsonElement e = v instanceof JsonElement j ? (j.isJsonPrimitive() ? JsonParser.parseString(j.getAsString()) : j)
                    : v == null || v.toString().isBlank() ? null : JsonParser.parseString(v.toString());
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException ex) {
            return new JsonArray();
        }
    }

    private static String s(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        return s(o.getAsJsonObject().get(key));
    }

    private static String s(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String id(JsonObject o) {
        return s(o, "id");
    }

    private static boolean eq(JsonObject o, String key, String value) {
        return s(o, key).equals(value);
    }

    private static int toInt(String v) {
        return (int) Math.round(toDouble(v));
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
