// Stand-in for the maker's servers: courses and their publications, lesson-prep resources, grouping-up posts,
// user labels and comments of the replacement server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.Out;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.ok200;
import static stubserver.StubServer.str;
import static stubserver.StubServer.toLong;

/** /course and /prepare (code 200 = success, except the page change: 0) and the social parts of /moocapi (code 0). */
final class Content {
    private static final List<String> SECTIONS = java.util.Arrays.asList("before", "in", "after");
    /** Body fields of /prepare/page/list2 that are not filters on a resource's members. */
    private static final List<String> NOT_FILTERS = java.util.Arrays.asList("type", "size", "page", "access_token", "userName");
    private final StubServer s;

    Content(StubServer s) {
        this.s = s;
    }

    Out route(Req r) {
        String p = r.path;
        if (p.startsWith("/course/")) return course(r);
        if (p.startsWith("/prepare/")) return prepare(r);
        if (p.startsWith("/moocapi/grouping/up/") || p.startsWith("/moocapi/user/label/")) return grouping(r);
        if (p.startsWith("/moocapi/comment/")) return comments(r);
        return null;
    }

    // region helpers

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Local midnight of the day holding t. */
    private static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Days as [{key: midnight millis, value: "yyyy-MM-dd"}], newest first. */
    private static JsonArray days(TreeSet<Long> times) {
        TreeSet<Long> starts = new TreeSet<>();
        for (long t : times) starts.add(dayStart(t));
        JsonArray out = new JsonArray();
        for (long d : starts.descendingSet()) {
            out.add(obj("key", String.valueOf(d), "value", new SimpleDateFormat("yyyy-MM-dd").format(new Date(d))));
        }
        return out;
    }

    /** True when no day is asked for, or t falls on the day starting at the createTime param. */
    private static boolean onDay(Req r, long t) {
        long day = toLong(r.p("createTime"), 0);
        return day == 0 || dayStart(t) == dayStart(day);
    }

    /** One page (page 0-based) of a list, with the total count: {count, list}; a size of 0 gives an empty list. */
    private static JsonObject page(List<JsonObject> all, String pageParam, String sizeParam, int defSize) {
        int size = (int) Math.max(0, toLong(sizeParam, defSize));
        int page = (int) Math.max(0, toLong(pageParam, 0));
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) list.add(all.get(i));
        return obj("count", all.size(), "list", list);
    }

    private String realName(String userId) {
        return str(s.accounts.user(userId), "userName");
    }

    /** Toggles userId in a "praisedBy" array; returns whether it is now praised. */
    private static boolean toggle(JsonObject o, String userId) {
        JsonArray by = o.getAsJsonArray("praisedBy");
        if (by == null) o.add("praisedBy", by = new JsonArray());
        JsonPrimitive me = new JsonPrimitive(userId);
        if (by.remove(me)) return false;
        by.add(me);
        return true;
    }

    private static int praises(JsonObject o) {
        return o.has("praisedBy") ? o.getAsJsonArray("praisedBy").size() : 0;
    }

    private static boolean praised(JsonObject o, String userId) {
        return o.has("praisedBy") && o.getAsJsonArray("praisedBy").contains(new JsonPrimitive(userId));
    }

    // endregion

    // region courses

    private JsonArray publications(String courseId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("publications")) {
            if (str(e.getAsJsonObject(), "courseId").equals(courseId)) out.add(e);
        }
        return out;
    }

    /** Whether a section of a course is published to some classroom. */
    private boolean published(String courseId, String section) {
        for (JsonElement e : publications(courseId)) if (str(e.getAsJsonObject(), "property").equals(section)) return true;
        return false;
    }

    /** CourseNotPublishResp.ResultBean.ListBean: a course of the teacher with its sections' state. */
    private JsonObject courseBean(JsonObject c) {
        String id = str(c, "id");
        return obj("id", id, "name", str(c, "name"), "subjectName", str(c, "subjectName"),
                "creator", realName(str(c, "creatorId")), "createTime", num(c, "createTime"),
                "sourceList", c.get("sourceList"), "paperList", c.get("paperList"),
                "beforeStatu", published(id, "before"), "inStatu", published(id, "in"), "afterStatu", published(id, "after"));
    }

    /** Items of the given list whose section is published to the classroom, with that publication's times. */
    private static JsonArray timed(JsonArray items, List<JsonObject> pubs) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            for (JsonObject pub : pubs) {
                if (str(e.getAsJsonObject(), "property").equals(str(pub, "property"))) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    if (pub.has("startTime")) item.addProperty("startTime", num(pub, "startTime"));
                    item.addProperty("endTime", num(pub, "endTime"));
                    out.add(item);
                }
            }
        }
        return out;
    }

    private Out course(Req r) {
        JsonObject me = s.accounts.user(r.uid);
        if (r.match("GET", "/course/publish/param/list") != null) {
            TreeSet<Long> created = new TreeSet<>();
            for (JsonElement e : s.list("courses")) {
                if (str(e.getAsJsonObject(), "creatorId").equals(r.uid)) created.add(num(e.getAsJsonObject(), "createTime"));
            }
            JsonArray rooms = new JsonArray();
            for (JsonElement id : me.getAsJsonArray("classroomIds")) {
                JsonObject c = s.find("classrooms", "id", id.getAsString());
                if (c == null) continue;
                TreeSet<Long> times = new TreeSet<>();
                for (JsonElement e : s.list("publications")) {
                    if (str(e.getAsJsonObject(), "classroomId").equals(str(c, "id"))) times.add(num(e.getAsJsonObject(), "publishTime"));
                }
                // The whole name: the seed holds only the class part, the app puts the grade before it elsewhere.
                String name = s.accounts.gradeName(str(c, "gradeId")) + str(c, "className");
                rooms.add(obj("key", str(c, "id"), "value", name, "list", days(times)));
            }
            JsonArray out = new JsonArray();
            out.add(obj("key", "notPublish", "value", obj("label", "未发布", "list", days(created))));
            out.add(obj("key", "classroomId", "value", obj("label", "班级", "list", rooms)));
            // The app reads result as a string holding the JSON array.
            return ok200(GSON.toJson(out));
        }
        if (r.match("POST", "/course/page/list") != null) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.list("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "creatorId").equals(r.uid) && onDay(r, num(c, "createTime"))) mine.add(courseBean(c));
            }
            mine.sort((a, b) -> Long.compare(num(b, "createTime"), num(a, "createTime")));
            return ok200(page(mine, r.p("page"), r.p("pageSize"), 10));
        }
        if (r.match("POST", "/course/publish/page/list") != null) {
            if (r.blank("classroomId")) return fail(400, "班级不能为空");
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : s.list("courses")) {
                JsonObject c = e.getAsJsonObject();
                List<JsonObject> pubs = new ArrayList<>();
                long last = 0;
                for (JsonElement pe : publications(str(c, "id"))) {
                    JsonObject pub = pe.getAsJsonObject();
                    if (str(pub, "classroomId").equals(r.p("classroomId"))) {
                        pubs.add(pub);
                        last = Math.max(last, num(pub, "publishTime"));
                    }
                }
                if (pubs.isEmpty() || !onDay(r, last)) continue;
                JsonObject one = obj("id", str(c, "id"), "name", str(c, "name"), "subjectName", str(c, "subjectName"),
                        "creator", realName(str(c, "creatorId")), "sourceList", timed(c.getAsJsonArray("sourceList"), pubs));
                for (String sec : SECTIONS) {
                    boolean on = false;
                    for (JsonObject pub : pubs) on |= str(pub, "property").equals(sec);
                    one.addProperty(sec + "Statu", on);
                }
                out.add(obj("oneCourseId", str(c, "id"), "classroomId", r.p("classroomId"), "name", str(c, "name"),
                        "updateTime", last, "oneCourse", one, "examList", timed(c.getAsJsonArray("paperList"), pubs)));
            }
            out.sort((a, b) -> Long.compare(num(b, "updateTime"), num(a, "updateTime")));
            return ok200(page(out, r.p("page"), r.p("pageSize"), 10));
        }
        if (r.match("POST", "/course/publish/course") != null) return publish(r, me);
        if (r.match("POST", "/course/publish/remove") != null) return ok200(remove(r));
        return null;
    }

    private Out publish(Req r, JsonObject me) {
        JsonObject c = s.find("courses", "id", r.p("oneCourseId"));
        String section = r.p("publishType"), room = r.p("classroomId");
        long start = toLong(r.blank("startTime") ? "0" : r.p("startTime"), -1), end = toLong(r.p("endTime"), -1);
        if (c == null || !str(c, "creatorId").equals(r.uid)) return fail(400, "课程不存在");
        if (room == null || !me.getAsJsonArray("classroomIds").contains(new JsonPrimitive(room))) return fail(400, "班级不存在");
        if (!SECTIONS.contains(section)) return fail(400, "发布类型错误");
        if (end <= 0 || start < 0) return fail(400, "请选择正确的时间");
        if (end < now()) return fail(400, "截止时间不能在当前时间之前！");
        if (start > 0 && end <= start) return fail(400, "结束时间必须晚于开始时间！");
        boolean any = false;
        for (String list : new String[]{"sourceList", "paperList"}) {
            for (JsonElement e : c.getAsJsonArray(list)) any |= str(e.getAsJsonObject(), "property").equals(section);
        }
        if (!any) return fail(400, "该环节没有内容");
        JsonObject pub = null;
        for (JsonElement e : publications(str(c, "id"))) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "classroomId").equals(room) && str(x, "property").equals(section)) pub = x;
        }
        if (pub == null) {
            pub = obj("id", StubServer.newId("p"), "courseId", str(c, "id"), "classroomId", room, "property", section, "hasWork", false);
            s.list("publications").add(pub);
        }
        if (start > 0) pub.addProperty("startTime", start);
        else pub.remove("startTime");
        pub.addProperty("endTime", end);
        pub.addProperty("publishTime", now());
        return ok200(pub);
    }

    /** publish/remove: {result 1 done | 2 students' work exists, send realDel "1" | 3 refused or kept (realDel "0"), message}. */
    private JsonObject remove(Req r) {
        String section = r.p("property");
        JsonObject c = s.find("courses", "id", r.p("oneCourseId"));
        if (!"all".equals(section) && !SECTIONS.contains(section)) return obj("result", 3, "message", "撤销类型错误");
        if (c == null || !str(c, "creatorId").equals(r.uid)) return obj("result", 3, "message", "课程不存在");
        List<JsonElement> hit = new ArrayList<>();
        boolean work = false;
        for (JsonElement e : publications(str(c, "id"))) {
            if ("all".equals(section) || str(e.getAsJsonObject(), "property").equals(section)) {
                hit.add(e);
                work |= e.getAsJsonObject().get("hasWork").getAsBoolean();
            }
        }
        if (hit.isEmpty()) {
            if (!"all".equals(section)) return obj("result", 3, "message", "该环节尚未发布");
            // Nothing published: "all" deletes the course itself.
            s.list("courses").remove(c);
            return obj("result", 1, "message", "删除成功");
        }
        if (work && "0".equals(r.p("realDel"))) return obj("result", 3, "message", "已有学生提交了作业，发布保留");
        if (work && !"1".equals(r.p("realDel"))) return obj("result", 2, "message", "已有学生提交了作业");
        for (JsonElement e : hit) s.list("publications").remove(e);
        return obj("result", 1, "message", "撤销成功");
    }

    // endregion

    // region lesson prep

    /** PrepareLessonsListResp.ResultBean.ListBean. */
    private JsonObject lessonBean(JsonObject l, String uid) {
        JsonObject b = l.deepCopy();
        b.remove("praisedBy");
        b.remove("shareTypes");
        b.addProperty("creator", realName(str(l, "creatorId")));
        b.addProperty("praiseTimes", praises(l));
        b.addProperty("praised", praised(l, uid));
        b.addProperty("shared", l.getAsJsonArray("shareTypes").size() > 0);
        b.addProperty("pageCount", l.getAsJsonArray("docImgs").size());
        // The app reads docImgs as a string holding the JSON array of pages.
        b.addProperty("docImgs", GSON.toJson(l.getAsJsonArray("docImgs")));
        return b;
    }

    /** Whether a resource is in the list of the given type (1 own, 2 shared with the school, 3 public). */
    private boolean inType(JsonObject l, String type, JsonObject me) {
        JsonArray shares = l.getAsJsonArray("shareTypes");
        switch (type) {
            case "1":
                return str(l, "creatorId").equals(str(me, "id"));
            case "2":
                return shares.contains(new JsonPrimitive(2))
                        && str(s.accounts.user(str(l, "creatorId")), "schoolId").equals(str(me, "schoolId"));
            default:
                return shares.contains(new JsonPrimitive(3));
        }
    }

    private Out prepare(Req r) {
        JsonObject me = s.accounts.user(r.uid);
        String[] m;
        if (r.match("POST", "/prepare/page/params") != null) {
            if (!"1".equals(r.p("type")) && !"2".equals(r.p("type")) && !"3".equals(r.p("type"))) return fail(400, "资源类型错误");
            // The app reads result as a string holding the JSON array.
            return ok200(GSON.toJson(s.list("prepareParams")));
        }
        if (r.match("POST", "/prepare/page/list2") != null) {
            String type = r.p("type");
            if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) return fail(400, "资源类型错误");
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : s.list("lessons")) {
                JsonObject l = e.getAsJsonObject();
                if (!inType(l, type, me)) continue;
                boolean keep = true;
                // Every other body field is a filter on the member of the same name.
                for (String k : r.body.keySet()) {
                    if (!NOT_FILTERS.contains(k) && !r.blank(k)) keep &= str(l, k).equals(r.p(k));
                }
                if (keep) out.add(lessonBean(l, r.uid));
            }
            out.sort((a, b) -> Long.compare(num(b, "updateTime"), num(a, "updateTime")));
            return ok200(page(out, r.p("page"), r.p("size"), 100));
        }
        if (r.match("POST", "/prepare/update") != null) {
            JsonObject l = s.find("lessons", "identifier", r.p("identifier"));
            String title = r.p("title") == null ? "" : r.p("title").trim();
            if (l == null || !str(l, "creatorId").equals(r.uid)) return fail(400, "资源不存在");
            if (title.isEmpty() || title.length() > 50) return fail(400, "名称为1-50个字");
            l.addProperty("title", title);
            l.addProperty("updateTime", now());
            return ok200(lessonBean(l, r.uid));
        }
        if ((m = r.match("GET", "/prepare/del/*")) != null) {
            JsonObject l = s.find("lessons", "identifier", m[0]);
            if (l == null || !str(l, "creatorId").equals(r.uid)) return fail(400, "资源不存在");
            s.list("lessons").remove(l);
            return ok200(lessonBean(l, r.uid));
        }
        if ((m = r.match("GET", "/prepare/share/*/type/*")) != null) {
            JsonObject l = s.find("lessons", "identifier", m[0]);
            if (l == null || !str(l, "creatorId").equals(r.uid)) return fail(400, "资源不存在");
            if (!"2".equals(m[1]) && !"3".equals(m[1])) return fail(400, "分享类型错误");
            JsonPrimitive t = new JsonPrimitive(Integer.parseInt(m[1]));
            if (!l.getAsJsonArray("shareTypes").contains(t)) l.getAsJsonArray("shareTypes").add(t);
            return ok200(true);
        }
        if ((m = r.match("GET", "/prepare/praise/*")) != null) {
            JsonObject l = s.find("lessons", "identifier", m[0]);
            if (l == null || !(inType(l, "2", me) || inType(l, "3", me))) return fail(400, "资源不存在");
            toggle(l, r.uid);
            return ok200(praises(l));
        }
        if ((m = r.match("PUT", "/prepare/*/change")) != null) {
            // Called on the server URL and read with code 0 (PreparingLessonsDetailActivity).
            JsonObject l = s.find("lessons", "identifier", m[0]);
            if (l == null || !str(l, "creatorId").equals(r.uid)) return fail(1, "资源不存在");
            JsonArray pages = l.getAsJsonArray("docImgs");
            int pageNo = (int) toLong(r.p("pageNo"), 0);
            if (pageNo < 1 || pageNo > pages.size()) return fail(1, "页码错误");
            byte[] img = StubServer.base64(r.p("imgBase64"));
            if (img == null) return fail(1, "图片数据有误");
            JsonObject pg = pages.get(pageNo - 1).getAsJsonObject();
            pg.addProperty("key", s.store("prepare", "png", img));
            pg.addProperty("createTime", now());
            pg.add("labels", StubServer.strings(r.p("labels")));
            l.addProperty("docImgsLastModifyPageIndex", pageNo);
            l.addProperty("updateTime", now());
            return ok(obj("key", str(pg, "key"), "createTime", num(pg, "createTime"), "labels", pg.get("labels")));
        }
        return null;
    }

    // endregion

    // region grouping-up, labels, comments

    /** GroupingUpBean. */
    private JsonObject postBean(JsonObject p, String uid) {
        JsonObject b = p.deepCopy();
        b.remove("praisedBy");
        JsonObject u = s.accounts.user(str(p, "userId"));
        int comments = 0;
        for (JsonElement e : s.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if ("5".equals(str(c, "type")) && str(c, "sourceId").equals(str(p, "id"))) comments++;
        }
        b.addProperty("realName", str(u, "userName"));
        b.addProperty("headIcon", str(u, "headIcon"));
        b.addProperty("commentTimes", comments);
        b.addProperty("praiseTimes", praises(p));
        b.addProperty("praised", praised(p, uid));
        return b;
    }

    private Out grouping(Req r) {
        String[] m;
        if (r.match("POST", "/moocapi/grouping/up/get/list") != null) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : s.list("posts")) all.add(postBean(e.getAsJsonObject(), r.uid));
            all.sort((a, b) -> Long.compare(num(b, "createTime"), num(a, "createTime")));
            return ok(page(all, r.p("pageNum"), r.p("pageSize"), 10).get("list"));
        }
        if ((m = r.match("GET", "/moocapi/grouping/up/detail/*")) != null) {
            JsonObject p = s.find("posts", "id", m[0]);
            if (p == null) return fail(1, "动态不存在");
            p.addProperty("viewTimes", num(p, "viewTimes") + 1);
            return ok(postBean(p, r.uid));
        }
        if ((m = r.match("GET", "/moocapi/grouping/up/praise/*")) != null) {
            JsonObject p = s.find("posts", "id", m[0]);
            return p == null ? fail(1, "动态不存在") : ok(toggle(p, r.uid));
        }
        if ((m = r.match("GET", "/moocapi/grouping/up/cancel/*")) != null) {
            JsonObject p = s.find("posts", "id", m[0]);
            if (p == null || !str(p, "userId").equals(r.uid)) return fail(1, "动态不存在");
            s.list("posts").remove(p);
            return ok(true);
        }
        boolean photo = r.match("POST", "/moocapi/grouping/up/upload/file/photo") != null;
        if (photo || r.match("POST", "/moocapi/grouping/up/upload/file/video") != null) {
            // The app sends the file as a multipart part.
            byte[] b = r.multipart() ? r.multipartFile() : null;
            if (b == null || b.length == 0) return fail(1, "请选择要上传的文件");
            return ok(s.store("grouping", photo ? "png" : "mp4", b));
        }
        if (r.match("POST", "/moocapi/grouping/up/publish") != null) {
            long type = toLong(r.p("sourceType"), 0);
            JsonArray photos = StubServer.strings(r.p("photoUrls"));
            String desc = r.p("description") == null ? "" : r.p("description").trim();
            if (type != 1 && type != 2) return fail(1, "请选择发布视频或图片");
            if (type == 1 && r.blank("videoUrl")) return fail(1, "请上传视频");
            if (type == 2 && (photos.size() == 0 || photos.size() > 9)) return fail(1, "请上传1-9张图片");
            if (desc.length() > 500) return fail(1, "描述不能超过500字");
            JsonObject p = obj("id", StubServer.newId("g"), "userId", r.uid, "sourceType", type, "description", desc,
                    "createTime", now(), "viewTimes", 0, "labels", StubServer.strings(r.p("labels")));
            if (type == 1) {
                p.addProperty("videoUrl", r.p("videoUrl"));
                p.addProperty("videoThumbnail", r.blank("videoThumbnail") ? s.base + "/files/grouping/" + str(p, "id") + "-thumb.png" : r.p("videoThumbnail"));
            } else {
                p.add("photoUrls", photos);
            }
            s.list("posts").add(p);
            return ok(postBean(p, r.uid));
        }
        if (r.match("POST", "/moocapi/user/label/create") != null) {
            String label = r.p("label") == null ? "" : r.p("label").trim();
            if (label.isEmpty() || label.length() > 10) return fail(1, "标签为1-10个字");
            for (JsonElement e : s.list("labels")) {
                JsonObject l = e.getAsJsonObject();
                if (str(l, "userId").equals(r.uid) && str(l, "label").equals(label)) return fail(1, "标签已存在");
            }
            JsonObject l = obj("id", StubServer.newId("l"), "userId", r.uid, "label", label);
            s.list("labels").add(l);
            return ok(l);
        }
        if ((m = r.match("GET", "/moocapi/user/label/get/*")) != null) {
            String uid = m[0];
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("labels")) {
                if (str(e.getAsJsonObject(), "userId").equals(uid)) out.add(e);
            }
            return ok(out);
        }
        if ((m = r.match("GET", "/moocapi/user/label/delete/*")) != null) {
            JsonObject l = s.find("labels", "id", m[0]);
            if (l == null || !str(l, "userId").equals(r.uid)) return fail(1, "标签不存在");
            s.list("labels").remove(l);
            return ok(true);
        }
        return null;
    }

    /** CommentBean. */
    private JsonObject commentBean(JsonObject c, String uid) {
        JsonObject b = c.deepCopy();
        b.remove("praisedBy");
        JsonObject u = s.accounts.user(str(c, "userId"));
        b.addProperty("realName", str(u, "userName"));
        b.addProperty("headIcon", str(u, "headIcon"));
        b.addProperty("likeCount", praises(c));
        b.addProperty("praised", praised(c, uid));
        return b;
    }

    private Out comments(Req r) {
        String[] m;
        if (r.match("POST", "/moocapi/comment/page/list") != null) {
            if (r.blank("type") || r.blank("sourceId")) return fail(1, "参数错误");
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : s.list("comments")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "type").equals(r.p("type")) && str(c, "sourceId").equals(r.p("sourceId"))
                        && (r.blank("level") || str(c, "level").equals(r.p("level")))) all.add(commentBean(c, r.uid));
            }
            all.sort((a, b) -> Long.compare(num(b, "createTime"), num(a, "createTime")));
            return ok(page(all, r.p("page"), r.p("pageSize"), 10));
        }
        if (r.match("POST", "/moocapi/comment/create") != null) {
            String content = r.p("content") == null ? "" : r.p("content").trim();
            if (content.isEmpty()) return fail(1, "回复内容不能为空！");
            if (content.length() > 500) return fail(1, "回复内容不能超过500字");
            if (r.blank("type") || r.blank("sourceId")) return fail(1, "参数错误");
            if ("5".equals(r.p("type")) && s.find("posts", "id", r.p("sourceId")) == null) return fail(1, "动态不存在");
            JsonObject c = obj("id", StubServer.newId("m"), "type", r.p("type"), "level", r.blank("level") ? "1" : r.p("level"),
                    "sourceId", r.p("sourceId"), "userId", r.uid, "content", content, "createTime", now());
            s.list("comments").add(c);
            return ok(commentBean(c, r.uid));
        }
        if ((m = r.match("GET", "/moocapi/comment/praise/*")) != null) {
            JsonObject c = s.find("comments", "id", m[0]);
            if (c == null) return fail(1, "评论不存在");
            toggle(c, r.uid);
            return ok(praises(c));
        }
        return null;
    }

    // endregion
}
