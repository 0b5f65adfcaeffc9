// Stand-in for the teacher's classroom console (not rebuilt): the state of the class it runs.
package classroom.console;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import the.flash.protocol.command.CommandAble;

/**
 * Stand-in for the teacher's classroom console (not rebuilt): the class it runs. The state is
 * kept as the JSON the protocol carries, under the field names of the.flash beans; it starts from
 * a class description, answers the students' requests and is changed by them and by the
 * console's broadcasts.
 */
class ClassState {
    private static final String DEFAULTS = "{lessonId:'lesson-1',courseId:1,canLeave:true,showWeb:false,"
            + "showStuApp:false,teacherId:1,teacherName:'Teacher',className:'Class 1',subjectId:1,"
            + "classListResult:{id:1,type:1},subjectListResult:{subjectName:'Math'},allStudents:[],allTeams:[],"
            + "allFiles:[],boardBeanList:[],examBoardList:[],voteDataBeans:[],rushAnswerDataBeans:[],"
            + "chooseAnswerDataBeans:[],learningGoalsBean:{content:''},infoBean:{isOpen:false,protocol:0},"
            + "isLocked:false,collections:{}}";
    private static final String[] LOGIN_KEYS = {"lessonId", "courseId", "canLeave", "showWeb", "showStuApp",
            "allStudents", "allTeams", "classListResult", "subjectListResult", "allFiles"};

    /** Request -> {state key, reply key} or {list, reply key, request's id field, bean's id field}. */
    private static final Map<Integer, String[]> GET = new HashMap<>();
    /** Broadcast -> {list, payload field, id field}: the bean replaces the one with its id, or is added. */
    private static final Map<Integer, String[]> PUT = new HashMap<>();
    /** Broadcast -> {payload field, state key}. */
    private static final Map<Integer, String[]> SET = new HashMap<>();

    static {
        rule(GET, new String[]{"courseId", "courseId"}, CommandAble.RQ.GETCURRENTCOURSE);
        rule(GET, new String[]{"learningGoalsBean", "learningGoalsBean"}, CommandAble.RQ.GET_LEARNING_GOAL);
        rule(GET, new String[]{"infoBean", "infoBean"}, CommandAble.RQ.STUDENT_GET_MIRROR_INFO_REQ);
        rule(GET, new String[]{"isLocked", "isLocked"}, CommandAble.RQ.GET_LOCK_SCREEN_STATE_REQ);
        rule(GET, new String[]{"otherSet", "otherSet"}, CommandAble.RQ.OTHERSET_TEACHER_GET);
        rule(GET, new String[]{"boardBeanList", "boardBeanList"}, CommandAble.RQ.GETBOARDLIST);
        rule(GET, new String[]{"examBoardList", "boardBeanList"}, CommandAble.RQ.GETEXAMBOARDLIST);
        rule(GET, new String[]{"voteDataBeans", "voteDataBeans"}, CommandAble.RQ.GET_VOTE_LIST);
        rule(GET, new String[]{"rushAnswerDataBeans", "rushAnswerDataBeans"}, CommandAble.RQ.GET_RUSH_LIST);
        rule(GET, new String[]{"chooseAnswerDataBeans", "chooseAnswerDataBeans"}, CommandAble.RQ.STUDENT_GET_CHOOSE_ANSWER_LIST);
        rule(GET, new String[]{"boardBeanList", "showBoardBean", "boardId", "showId"}, CommandAble.RQ.GETBOARDBYID);
        rule(GET, new String[]{"examBoardList", "examBoardBean", "boardId", "boardId"}, CommandAble.RQ.GETEXAMBOARDBYID);
        rule(GET, new String[]{"voteDataBeans", "voteDataBean", "uuid", "uuid"}, CommandAble.RQ.GET_VOTE_BY_ID);
        rule(GET, new String[]{"rushAnswerDataBeans", "rushAnswerDataBean", "uuid", "uuid"}, CommandAble.RQ.GET_RUSH_BY_ID);
        rule(GET, new String[]{"chooseAnswerDataBeans", "chooseAnswerDataBean", "uuid", "uuid"}, CommandAble.RQ.GET_CHOOSE_ANSWER_BY_ID);

        rule(PUT, new String[]{"boardBeanList", "showBoardBean", "showId"}, CommandAble.BC.SHOWBOARDADD);
        rule(PUT, new String[]{"examBoardList", "examBoardBean", "boardId"},
                CommandAble.BC.EXAMBOARDADD, CommandAble.BC.EXAMBOARDSTOP, CommandAble.BC.EXAMBOARDSTART);
        rule(PUT, new String[]{"examBoardList", "boardBean", "boardId"}, CommandAble.BC.EXAMBOARDUPDATE);
        rule(PUT, new String[]{"voteDataBeans", "voteDataBean", "uuid"},
                CommandAble.BC.VOTE_ADD, CommandAble.BC.VOTE_END, CommandAble.BC.VOTE_STATE_CHANGE, CommandAble.BC.VOTE_CLOSE);
        rule(PUT, new String[]{"rushAnswerDataBeans", "rushAnswerDataBean", "uuid"},
                CommandAble.BC.RUSH_CREATE, CommandAble.BC.RUSH_START, CommandAble.BC.RUSH_END,
                CommandAble.BC.RUSH_STATE_CHANGE, CommandAble.BC.RUSH_CLOSE);
        rule(PUT, new String[]{"chooseAnswerDataBeans", "chooseAnswerDataBean", "uuid"},
                CommandAble.BC.CHOOSE_ANSWER_STATE_CHANGE, CommandAble.BC.CHOOSE_ANSWER_ADD);

        rule(SET, new String[]{"courseId", "courseId"}, CommandAble.BC.STARTCOURSE);
        rule(SET, new String[]{"canLeave", "canLeave"}, CommandAble.BC.LESSONCANLEAVE);
        rule(SET, new String[]{"showApp", "showStuApp"}, CommandAble.BC.SHOW_STU_APP);
        rule(SET, new String[]{"showWeb", "showWeb"}, CommandAble.BC.SHOW_STU_WEB);
        rule(SET, new String[]{"otherSet", "otherSet"}, CommandAble.BC.OTHERSET_CHANGE);
        rule(SET, new String[]{"learningGoalsBean", "learningGoalsBean"}, CommandAble.BC.LEARN_GOALS_CHANGE);
        rule(SET, new String[]{"infoBean", "infoBean"}, CommandAble.BC.STUDENT_BROADCAST_CHANGE);
        rule(SET, new String[]{"isLocked", "isLocked"}, CommandAble.BC.LOCK_SCREEN_STATE_CHANGE);
    }

    private final JsonObject state = JsonParser.parseString(DEFAULTS).getAsJsonObject();
    /** Student ids with a logged-in session, once per session. */
    private final List<String> online = new ArrayList<>();
    /** Anyone may join a class described without students. */
    private final boolean openRoster;
    private final String fileUrl;

    /**
     * fileUrl is where the console's HTTP server serves its files: files of the class that carry
     * no masterHttpUrl get fileUrl + their fileName.
     */
    ClassState(JsonObject description, String fileUrl) {
        description.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
        openRoster = list("allStudents").size() == 0;
        this.fileUrl = fileUrl;
        list("allFiles").forEach(f -> fileUrl(f.getAsJsonObject()));
    }

    private static void rule(Map<Integer, String[]> rules, String[] rule, int... commands) {
        for (int command : commands) rules.put(command, rule);
    }

    /** The UDP announcement and /online.json: a the.flash.udp.UdpPacket for the given TCP port. */
    synchronized JsonObject announcement(int port, String host) {
        JsonObject a = new JsonObject();
        a.addProperty("port", port);
        a.addProperty("hosts", host);
        a.add("classId", state.getAsJsonObject("classListResult").get("id"));
        a.add("subjectName", state.getAsJsonObject("subjectListResult").get("subjectName"));
        for (String key : new String[]{"subjectId", "teacherId", "lessonId", "className", "teacherName"}) {
            a.add(key, state.get(key));
        }
        if (!state.has("otherSet")) {
            JsonObject otherSet = new JsonObject();
            // the class's QR code holds what a student's scanner joins with: host and sendTime;
            // its code, typed to join through the school cloud, is six digits of its own
            JsonObject qrcode = a.deepCopy();
            qrcode.add("host", qrcode.remove("hosts"));
            qrcode.addProperty("sendTime", System.currentTimeMillis());
            otherSet.addProperty("qrcode", qrcode.toString());
            otherSet.addProperty("code", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
            state.add("otherSet", otherSet);
        }
        // the class's connect code, for the school cloud stand-in's connect/code (UdpPacket ignores it)
        a.add("code", state.getAsJsonObject("otherSet").get("code"));
        return a;
    }

    /** A LoginResponsePacket's fields: students not on the class's roster are refused. */
    synchronized JsonObject login(String userId, String userName) {
        JsonObject me = find(list("allStudents"), "id", userId);
        if (me == null && openRoster) {
            me = new JsonObject();
            me.addProperty("id", userId);
            me.addProperty("name", userName);
            list("allStudents").add(me);
        }
        JsonObject answer = new JsonObject();
        for (String key : LOGIN_KEYS) answer.add(key, state.get(key));
        answer.addProperty("userId", userId);
        answer.addProperty("userName", userName);
        answer.addProperty("success", me != null);
        answer.add("myself", me);
        if (me == null) answer.addProperty("reason", "not in this class");
        else online.add(userId);
        return answer.deepCopy();
    }

    /** Ends one session of a student; gives the student as listed. */
    synchronized JsonObject leave(String userId) {
        online.remove(userId);
        return find(list("allStudents"), "id", userId);
    }

    /** The reply to a request of the student userId, or null for a request it does not answer. */
    synchronized JsonObject answer(String userId, int command, JsonObject p) {
        JsonObject answer = new JsonObject();
        String[] get = GET.get(command);
        if (get != null) {
            answer.add(get[1], get.length == 2 ? state.get(get[0]) : find(list(get[0]), get[3], str(p, get[2])));
            return answer.deepCopy();
        }
        switch (command) {
            case CommandAble.RQ.COMMITSHOW: { // commit show
                JsonObject board = find(list("boardBeanList"), "showId", str(p, "boardId"));
                if (board != null) {
                    JsonObject item = new JsonObject();
                    item.add("boardId", p.get("boardId"));
                    item.add("commitId", p.get("commitId"));
                    item.add("fileInfoBean", p.get("fileInfoBean"));
                    item.add("studentId", p.get("userId"));
                    item.add("isLeader", p.get("leader"));
                    item.add("teamId", p.get("teamId"));
                    item.addProperty("uploadTime", System.currentTimeMillis());
                    JsonObject student = find(list("allStudents"), "id", str(p, "userId"));
                    if (student != null) item.add("studentName", student.get("name"));
                    put(array(board, "showItemList"), "studentId", item);
                }
                answer.addProperty("success", board != null);
                break;
            }
            case CommandAble.RQ.STUDENT_SHOW_BOARD_LIKE: { // like a commit
                JsonObject board = find(list("boardBeanList"), "showId", str(p, "boardId"));
                JsonObject item = board == null ? null : find(array(board, "showItemList"), "commitId", str(p, "commitId"));
                if (item != null) {
                    JsonArray likes = array(item, "likeList");
                    JsonObject old = find(likes, "studentId", str(p, "studentId"));
                    if (old != null) likes.remove(old);
                    if (p.get("like").getAsBoolean()) {
                        JsonObject like = new JsonObject();
                        like.add("studentId", p.get("studentId"));
                        like.addProperty("like", true);
                        like.addProperty("createTime", System.currentTimeMillis());
                        likes.add(like);
                    }
                }
                break;
            }
            case CommandAble.RQ.STUDENT_SHOWBOARD_ADD_COLLECTION: { // add to the student's collection
                JsonObject collected = new JsonObject();
                collected.addProperty("collectId", java.util.UUID.randomUUID().toString());
                collected.add("fileInfoBean", p.get("fileInfoBean"));
                array(state.getAsJsonObject("collections"), userId).add(collected);
                answer.addProperty("success", true);
                break;
            }
            case CommandAble.RQ.SHOWBOARD_GET_COLLECTION:
                answer.add("collection", array(state.getAsJsonObject("collections"), userId));
                break;
            case CommandAble.RQ.EXAMCOMMIT: // exam commit, whole or of the items sent so far
            case CommandAble.RQ.EXAMITEMCOMMIT: { // one exam item
                JsonObject board = find(list("examBoardList"), "boardId", str(p, "boardId"));
                if (board == null) break;
                JsonObject answers = board.has("examAnswerMap") ? board.getAsJsonObject("examAnswerMap") : new JsonObject();
                board.add("examAnswerMap", answers);
                String studentId = str(p, "studentId");
                JsonObject mine = p.has("examRespondenceBean") ? p.getAsJsonObject("examRespondenceBean") : answers.getAsJsonObject(studentId);
                if (mine == null) {
                    mine = new JsonObject();
                    mine.add("boardId", p.get("boardId"));
                    mine.addProperty("studentId", studentId);
                }
                answers.add(studentId, mine);
                if (command == CommandAble.RQ.EXAMITEMCOMMIT) {
                    JsonObject item = p.getAsJsonObject("itemBean");
                    put(array(mine, "itemBeanList"), "examItemId", item);
                    if (!mine.has("itemBeanHashMap")) mine.add("itemBeanHashMap", new JsonObject());
                    mine.getAsJsonObject("itemBeanHashMap").add(str(item, "examItemId"), item);
                } else {
                    mine.addProperty("updateTime", System.currentTimeMillis());
                }
                break;
            }
            case CommandAble.RQ.POSTFILESTATE: { // file received or not
                JsonObject file = find(list("allFiles"), "fileId", str(p, "fileId"));
                if (file != null && p.get("success").getAsBoolean()) {
                    JsonArray received = array(file, "clientIdReceiveStateList");
                    if (!received.contains(p.get("studentId"))) received.add(p.get("studentId"));
                }
                break;
            }
            case CommandAble.RQ.TEACHER_GET_ONLINE_STUDENTS: {
                JsonArray ids = new JsonArray();
                online.stream().distinct().forEach(ids::add);
                answer.add("ids", ids);
                break;
            }
            case CommandAble.RQ.STUDENT_VOTE: { // vote: the student's choice replaces the earlier one
                JsonObject vote = find(list("voteDataBeans"), "uuid", str(p, "voteUuid"));
                if (vote != null) {
                    JsonArray chosen = p.getAsJsonArray("voteUuidList");
                    for (JsonElement item : array(vote, "itemBeans")) {
                        JsonArray votes = array(item.getAsJsonObject(), "studentVotes");
                        votes.remove(p.get("studentId"));
                        if (chosen != null && chosen.contains(item.getAsJsonObject().get("uuid"))) votes.add(p.get("studentId"));
                    }
                }
                answer.add("voteDataBean", vote);
                break;
            }
            case CommandAble.RQ.STUDENT_RUSH_ACTION: { // rush
                JsonObject rush = find(list("rushAnswerDataBeans"), "uuid", str(p, "uuid"));
                if (rush != null && !array(rush, "rusher").contains(p.get("studentId"))) {
                    array(rush, "rusher").add(p.get("studentId"));
                }
                answer.addProperty("success", rush != null);
                break;
            }
            case CommandAble.RQ.CHOOSE_ANSWER_STUDENT_COMMAND: { // the chosen student answers
                JsonObject choose = find(list("chooseAnswerDataBeans"), "uuid", str(p, "uuid"));
                if (choose != null) {
                    choose.addProperty("studentCommanded", true);
                    choose.addProperty("studentChooseId", userId);
                }
                answer.addProperty("success", choose != null);
                break;
            }
            case CommandAble.RQ.HELLOWORLD: // hello world
            case CommandAble.RQ.MESSAGE: // message
            case CommandAble.RQ.CHOOSE_ANSWER_STUDENT_END: // choose answer ended by the student
                break;
            default:
                return null;
        }
        return answer.deepCopy();
    }

    /** The work a student has on a show board, as the board holds it, or null. */
    synchronized JsonObject commit(String boardId, String studentId) {
        JsonObject board = find(list("boardBeanList"), "showId", boardId);
        JsonObject item = board == null ? null : find(array(board, "showItemList"), "studentId", studentId);
        return item == null ? null : item.deepCopy();
    }

    /** Applies a broadcast the console sends; files pushed without an address get the console's. */
    synchronized void apply(int command, JsonObject p) {
        String[] put = PUT.get(command);
        String[] set = SET.get(command);
        if (put != null) {
            put(list(put[0]), put[2], p.getAsJsonObject(put[1]));
        } else if (set != null) {
            state.add(set[1], p.get(set[0]));
        } else if (command == CommandAble.BC.SHOWBOARDDELETE || command == CommandAble.BC.EXAMBOARDDELETE) { // show board or exam deleted
            JsonArray boards = list(command == CommandAble.BC.SHOWBOARDDELETE ? "boardBeanList" : "examBoardList");
            boards.remove(find(boards, command == CommandAble.BC.SHOWBOARDDELETE ? "showId" : "boardId", str(p, "boardId")));
        } else if (command == CommandAble.BC.SHOWBOARDSTOPRECEIVE) { // a show board stops receiving
            JsonObject board = find(list("boardBeanList"), "showId", str(p, "boardId"));
            if (board != null) board.addProperty("receiving", false);
        } else if (command == CommandAble.BC.SHOWBOARDUPATESTATE) { // a commit on a show board changed
            JsonObject item = p.getAsJsonObject("showBoardItemBean");
            JsonObject board = find(list("boardBeanList"), "showId", str(item, "boardId"));
            if (board != null) put(array(board, "showItemList"), "studentId", item);
        } else if (command == CommandAble.BC.FILETRANSADD) { // files pushed
            for (JsonElement file : p.getAsJsonArray("fileDataBean")) {
                fileUrl(file.getAsJsonObject());
                put(list("allFiles"), "fileId", file.getAsJsonObject());
            }
        } else if (command == CommandAble.BC.FILETRANSUPATE) { // a pushed file changed
            fileUrl(p.getAsJsonObject("fileDataBean"));
            put(list("allFiles"), "fileId", p.getAsJsonObject("fileDataBean"));
        }
    }

    private void fileUrl(JsonObject file) {
        if (!file.has("masterHttpUrl")) file.addProperty("masterHttpUrl", fileUrl + str(file, "fileName"));
    }

    private JsonArray list(String key) {
        return state.getAsJsonArray(key);
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject find(JsonArray list, String idKey, String id) {
        for (JsonElement e : list) {
            if (id != null && id.equals(str(e.getAsJsonObject(), idKey))) return e.getAsJsonObject();
        }
        return null;
    }

    private static void put(JsonArray list, String idKey, JsonObject bean) {
        JsonObject old = find(list, idKey, str(bean, idKey));
        if (old != null) list.set(list.asList().indexOf(old), bean);
        else list.add(bean);
    }
}
