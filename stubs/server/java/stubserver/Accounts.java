// Stand-in for the maker's servers: accounts, verification codes, profile, schools and classrooms, messages,
// app version, chat accounts, feedback, banners and usage logs of the replacement server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.Out;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

/** Account and profile endpoints under /moocapi and /mooc (code 0 = success). */
final class Accounts {
    private static final String PHONE = "1\\d{10}";
    private static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
    /** A code lives ten minutes. */
    private static final long CODE_LIFE = 10 * 60 * 1000L;

    private final StubServer s;
    private final SecureRandom random = new SecureRandom();
    /** phone or email to {code, type, issued millis}. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** reset key (find password) to {userId, phone or email}. */
    private final Map<String, String[]> resetKeys = new HashMap<>();

    Accounts(StubServer s) {
        this.s = s;
    }

    String lastCode(String target) {
        String[] c = codes.get(target);
        return c == null ? null : c[0];
    }

    // region lookups and shapes

    /** The user logging in with an account, a bound phone or an email. */
    JsonObject byLogin(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (name.equals(str(u, "account")) || name.equals(str(u, "email"))) return u;
        }
        return byPhone(name);
    }

    /** The user whose phone is bound (validPhone) to this number. */
    JsonObject byPhone(String phone) {
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (phone.equals(str(u, "phone")) && u.get("validPhone").getAsBoolean()) return u;
        }
        return null;
    }

    private JsonObject byEmail(String email) {
        return s.find("users", "email", email);
    }

    JsonObject user(String id) {
        return s.find("users", "id", id);
    }

    String gradeName(String gradeId) {
        return str(s.find("grades", "id", gradeId), "name");
    }

    /** CheckLoginResp.ResultBean: the user as the app stores it. */
    JsonObject userBean(JsonObject u) {
        JsonObject school = s.find("schools", "id", str(u, "schoolId"));
        JsonObject area = s.find("areas", "areaId", str(school, "areaId"));
        JsonArray rooms = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("classroomIds")) {
            JsonObject c = s.find("classrooms", "id", id.getAsString());
            if (c != null) rooms.add(classroomBean(c));
        }
        return obj("id", str(u, "id"), "username", str(u, "account"), "userName", str(u, "userName"),
                "appToken", str(u, "appToken"), "userType", num(u, "userType"), "sex", num(u, "sex"),
                "phone", str(u, "phone"), "email", str(u, "email"), "validPhone", u.get("validPhone").getAsBoolean(),
                "headIcon", str(u, "headIcon"), "schoolId", str(u, "schoolId"), "schoolName", str(school, "schoolName"),
                "gradeId", str(u, "gradeId"), "gradeName", gradeName(str(u, "gradeId")),
                "provinceId", str(area, "provinceId"), "provinceName", str(area, "provinceName"),
                "cityId", str(area, "cityId"), "cityName", str(area, "cityName"),
                "areaId", str(area, "areaId"), "areaName", str(area, "areaName"),
                "aliyunOssUrl", s.base + "/files/", "schoolVersion", school == null ? null : school.get("schoolVersion"),
                "teacher", u.get("teacher"), "classroomList", rooms, "createTime", num(u, "createTime"));
    }

    JsonObject classroomBean(JsonObject c) {
        return obj("id", str(c, "id"), "className", str(c, "className"), "gradeId", str(c, "gradeId"),
                "gradeName", gradeName(str(c, "gradeId")), "schoolId", str(c, "schoolId"),
                "schoolName", str(s.find("schools", "id", str(c, "schoolId")), "schoolName"),
                "createBy", str(c, "createBy"), "createTime", num(c, "createTime"),
                "updateBy", str(c, "createBy"), "updateTime", num(c, "createTime"), "enable", true);
    }

    /** Members of a classroom: the users whose classroomIds hold it, teachers first. */
    List<JsonObject> members(String classroomId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.getAsJsonArray("classroomIds").contains(new JsonPrimitive(classroomId))) out.add(u);
        }
        out.sort((a, b) -> Long.compare(num(b, "userType") == 3 ? 1 : 0, num(a, "userType") == 3 ? 1 : 0));
        return out;
    }

    private JsonObject emUser(JsonObject u) {
        return obj("userId", str(u, "id"), "password", "em_" + str(u, "id"));
    }

    // endregion

    // region verification codes

    private String issue(String target, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, new String[]{code, type, String.valueOf(System.currentTimeMillis())});
        // Unlike a real verification service, which would deliver the code by SMS or email, this
        // stub only prints it to the server's standard output. The endpoints still answer that the
        // code was sent, so the six-digit code has to be read from the console or from lastCode.
        System.out.println("[stubserver] verification code for " + target + " (type " + type + "): " + code);
        return code;
    }

    /** Uses up a code; returns the refusal text, or null when the code is right. */
    private String useCode(String target, String type, String code) {
        String[] c = codes.get(target);
        if (c == null || !c[1].equals(type) || System.currentTimeMillis() - Long.parseLong(c[2]) > CODE_LIFE) {
            return "验证码已失效，请重新获取";
        }
        if (!c[0].equals(code)) return "验证码错误";
        codes.remove(target);
        return null;
    }

    /** Refusal text when a phone or email may not receive a code of this type, else null. */
    private String codeRefusal(Req r, String target, String type, boolean phone) {
        JsonObject owner = phone ? byPhone(target) : byEmail(target);
        switch (type) {
            case "1":
            case "3":
                return owner == null ? (phone ? "该手机号未注册" : "该邮箱未绑定账号") : null;
            case "2":
            case "4":
                return owner != null && !str(owner, "id").equals(r.uid) ? (phone ? "该手机号已被绑定" : "该邮箱已被绑定") : null;
            default:
                return "验证码类型错误";
        }
    }

    // endregion

    /** Endpoints open without a token (login, codes, find password, banners); null when not one of them. */
    Out open(Req r) {
        String[] m;
        if (r.match("POST", "/mooc/checkLogin") != null) {
            JsonObject u = byLogin(r.p("username"));
            if (u == null || !str(u, "password").equals(r.p("password"))) return fail(1, "用户名或密码错误");
            u.addProperty("appToken", UUID.randomUUID().toString().replace("-", ""));
            u.add("lastLogin", obj("appVersion", r.p("appVersion"), "appModel", r.p("appModel"),
                    "deviceId", r.p("deviceId"), "time", System.currentTimeMillis()));
            return ok(userBean(u));
        }
        if (r.match("POST", "/moocapi/user/check/register") != null) return checkRegister(r);
        if ((m = r.match("GET", "/moocapi/user/login/phone/*/code/*")) != null) {
            JsonObject u = byPhone(m[0]);
            if (u == null) return fail(1, "该手机号未注册");
            String err = useCode(m[0], "1", m[1]);
            return err != null ? fail(1, err) : ok(obj("userName", str(u, "account"), "password", str(u, "password")));
        }
        if ((m = r.match("GET", "/moocapi/user/send/phone/*")) != null) {
            String type = r.p("type") == null ? "" : r.p("type");
            if (!m[0].matches(PHONE)) return fail(1, "请检查手机号填写是否正确!");
            String err = codeRefusal(r, m[0], type, true);
            if (err != null) return fail(1, err);
            issue(m[0], type);
            return StubServer.reply(0, "验证码已发送", null);
        }
        if ((m = r.match("GET", "/moocapi/user/send/email/type/*")) != null) {
            String email = r.p("email") == null ? "" : r.p("email");
            if (!email.matches(EMAIL)) return fail(1, "请检查邮箱填写是否正确!");
            String err = codeRefusal(r, email, m[0], false);
            if (err != null) return fail(1, err);
            issue(email, m[0]);
            return StubServer.reply(0, "验证码已发送", null);
        }
        if (r.match("GET", "/moocapi/user/valid/account") != null) return validAccount(r);
        if ((m = r.match("GET", "/moocapi/user/valid/code/*/ctype/*/pe/petype/*")) != null) {
            String target = r.p("phoneOrEmail");
            if (r.blank("phoneOrEmail")) return fail(1, "请输入手机号或邮箱");
            JsonObject u = "2".equals(m[2]) ? byEmail(target) : byPhone(target);
            if (u == null) return fail(1, "账号不存在");
            String err = useCode(target, m[1], m[0]);
            if (err != null) return fail(1, err);
            String key = UUID.randomUUID().toString();
            resetKeys.put(key, new String[]{str(u, "id"), target});
            return ok(obj("key", key));
        }
        if (r.match("POST", "/moocapi/user/reset/password") != null) {
            String[] k = resetKeys.get(r.p("key"));
            if (k == null) return fail(1, "验证已失效，请重新找回密码");
            if (!k[1].equals(r.p("phoneEmail"))) return fail(1, "账号与验证信息不符");
            String pwd = r.p("password") == null ? "" : r.p("password");
            if (pwd.length() < 6 || pwd.length() > 16) return fail(1, "密码长度为6-16位！");
            user(k[0]).addProperty("password", pwd);
            resetKeys.remove(r.p("key"));
            return StubServer.reply(0, "密码修改成功", null);
        }
        if (r.match("GET", "/moocapi/openapi/home/banner/list") != null) return ok(s.list("banners"));
        return null;
    }

    private Out checkRegister(Req r) {
        String pkg = r.p("packageName"), account = r.p("account"), pwd = r.p("password");
        if (pkg == null || pkg.split("\\.").length < 2 || r.blank("account") || r.blank("password")) {
            return fail(1, "第三方登录信息不完整");
        }
        String acc = pkg.split("\\.")[1] + "_" + account;
        JsonObject u = s.find("users", "account", acc);
        if (u == null) {
            JsonObject first = s.list("schools").get(0).getAsJsonObject();
            u = obj("id", StubServer.newId("u"), "account", acc, "password", pwd, "userName", account,
                    "userType", StubServer.toLong(r.p("userType"), 3), "phone", "", "validPhone", false, "email", "",
                    "sex", 1, "schoolId", str(first, "id"), "gradeId", "", "headIcon", "",
                    "teacher", obj("teacherType", 2, "teacherNum", "", "subject", 0),
                    "classroomIds", new JsonArray(), "createTime", System.currentTimeMillis());
            s.list("users").add(u);
        } else if (!str(u, "password").equals(pwd)) {
            return fail(1, "该账号已注册，密码不一致");
        }
        return ok(obj("id", str(u, "id"), "account", acc, "password", pwd, "userName", str(u, "userName"),
                "userType", num(u, "userType"), "accountType", r.p("accountType")));
    }

    private Out validAccount(Req r) {
        String a = r.p("accountPhoneEmail");
        if (r.blank("accountPhoneEmail")) return fail(1, "请输入手机号、邮箱或用户名");
        JsonObject u = byLogin(a);
        if (u == null) return fail(1, "账号不存在");
        boolean phone = u.get("validPhone").getAsBoolean() && !str(u, "phone").isEmpty();
        int type;
        if (a.equals(str(u, "phone"))) type = 1;
        else if (a.equals(str(u, "email"))) type = 2;
        else if (phone) type = 1;
        else if (!str(u, "email").isEmpty()) type = 2;
        else return fail(1, "该账号未绑定手机号或邮箱，请联系管理员");
        return ok(obj("type", type, "phone", phone ? str(u, "phone") : "", "email", str(u, "email")));
    }

    /** Endpoints that need a live token (r.uid is set); null when not one of them. */
    Out route(Req r) {
        JsonObject me = user(r.uid);
        String[] m;
        if (r.match("GET", "/moocapi/user/getUserByUserId") != null) {
            JsonObject u = user(r.p("userId"));
            return u == null ? fail(1, "用户不存在") : ok(userBean(u));
        }
        if (r.match("POST", "/moocapi/user/updatePassword") != null) {
            String old = r.p("oldPassword"), pwd = r.p("newPassword") == null ? "" : r.p("newPassword");
            if (!str(me, "password").equals(old)) return fail(1, "原密码错误");
            if (pwd.length() < 6 || pwd.length() > 16) return fail(1, "新密码长度为6-16位！");
            if (pwd.equals(old)) return fail(1, "新密码不能与原密码相同");
            me.addProperty("password", pwd);
            return StubServer.reply(0, "密码修改成功", null);
        }
        if ((m = r.match("POST", "/moocapi/user/bind/code/*")) != null) {
            String phone = r.p("phone") == null ? "" : r.p("phone");
            if (!phone.matches(PHONE)) return fail(1, "请检查手机号填写是否正确!");
            String err = codeRefusal(r, phone, "2", true);
            if (err == null) err = useCode(phone, "2", m[0]);
            if (err != null) return fail(1, err);
            me.addProperty("phone", phone);
            me.addProperty("validPhone", true);
            return ok(userBean(me));
        }
        if (r.match("POST", "/moocapi/user/reset/phoneOrEmail") != null) {
            String target = r.p("newPhoneEmail") == null ? "" : r.p("newPhoneEmail");
            boolean phone = target.matches(PHONE);
            if (!r.uid.equals(r.p("userId"))) return fail(1, "用户信息不符");
            if (!str(me, "password").equals(r.p("password"))) return fail(1, "登录密码错误");
            if (!phone && !target.matches(EMAIL)) return fail(1, "请检查手机号填写是否正确!");
            String err = codeRefusal(r, target, "4", phone);
            if (err == null) err = useCode(target, "4", r.p("code"));
            if (err != null) return fail(1, err);
            if (phone) {
                me.addProperty("phone", target);
                me.addProperty("validPhone", true);
            } else {
                me.addProperty("email", target);
            }
            return ok(obj("success", phone ? "手机号修改成功" : "邮箱修改成功"));
        }
        if (r.match("POST", "/moocapi/user/saveicon") != null) {
            if (r.blank("headIcon")) return fail(1, "头像地址不能为空");
            me.addProperty("headIcon", r.p("headIcon"));
            return StubServer.reply(0, "保存成功", null);
        }
        if (r.match("POST", "/mooc/uploadBase64Img") != null) {
            byte[] b = StubServer.base64(r.p("base"));
            String ext = b == null || b.length < 4 ? null
                    : (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "png" : (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? "jpg" : null;
            if (ext == null) return fail(1, "图片格式错误");
            return ok(s.store("head", ext, b));
        }
        if (r.match("POST", "/moocapi/user/head/name") != null) {
            JsonArray out = new JsonArray();
            for (JsonElement id : StubServer.strings(r.p("userIdList"))) {
                JsonObject u = user(id.getAsString());
                if (u != null) out.add(obj("userId", str(u, "id"), "realName", str(u, "userName"), "headIcon", str(u, "headIcon")));
            }
            // The app reads result as a string holding the JSON array.
            return ok(GSON.toJson(out));
        }
        if ((m = r.match("POST", "/moocapi/user/*")) != null) return updateProfile(r, me, m[0]);
        if (r.match("GET", "/moocapi/address/read/getSchoolList") != null) {
            if (r.blank("areaId")) return fail(1, "请先选择地区");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("schools")) {
                JsonObject sc = e.getAsJsonObject();
                if (str(sc, "areaId").equals(r.p("areaId"))) {
                    out.add(obj("id", str(sc, "id"), "schoolName", str(sc, "schoolName"), "areaId", str(sc, "areaId")));
                }
            }
            return ok(out);
        }
        if (r.match("GET", "/moocapi/classroom/getClassroomList") != null) {
            if (r.blank("schoolId")) return fail(1, "请先选择学校");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("classrooms")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "schoolId").equals(r.p("schoolId")) && (r.blank("gradeId") || str(c, "gradeId").equals(r.p("gradeId")))) {
                    out.add(classroomBean(c));
                }
            }
            return ok(out);
        }
        if (r.match("POST", "/moocapi/classroom") != null) {
            String name = r.p("className") == null ? "" : r.p("className").trim();
            if (name.isEmpty() || name.length() > 20) return fail(1, "班级名称为1-20个字");
            if (s.find("grades", "id", r.p("gradeId")) == null) return fail(1, "请选择年级");
            if (s.find("schools", "id", r.p("schoolId")) == null) return fail(1, "学校不存在");
            for (JsonElement e : s.list("classrooms")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "schoolId").equals(r.p("schoolId")) && str(c, "gradeId").equals(r.p("gradeId"))
                        && str(c, "className").equals(name)) return fail(1, "该班级已存在");
            }
            JsonObject c = obj("id", StubServer.newId("c"), "className", name, "gradeId", r.p("gradeId"),
                    "schoolId", r.p("schoolId"), "createBy", r.uid, "createTime", System.currentTimeMillis());
            s.list("classrooms").add(c);
            return ok(classroomBean(c));
        }
        if (r.match("GET", "/moocapi/classroom/my/list") != null) {
            JsonArray out = new JsonArray();
            for (JsonElement id : me.getAsJsonArray("classroomIds")) {
                JsonObject c = s.find("classrooms", "id", id.getAsString());
                if (c == null) continue;
                JsonObject b = classroomBean(c);
                out.add(obj("classroomId", str(c, "id"), "name", str(c, "className"), "schoolName", str(b, "schoolName"),
                        "gradeName", str(b, "gradeName"), "allCount", members(str(c, "id")).size()));
            }
            // The app reads result as a string holding the JSON array.
            return ok(GSON.toJson(out));
        }
        if ((m = r.match("GET", "/moocapi/classroom/all/person/*")) != null) {
            if (s.find("classrooms", "id", m[0]) == null) return fail(1, "班级不存在");
            JsonArray out = new JsonArray();
            for (JsonObject u : members(m[0])) {
                out.add(obj("id", str(u, "id"), "userName", str(u, "userName"), "headIcon", str(u, "headIcon"),
                        "userType", num(u, "userType")));
            }
            return ok(obj("list", out));
        }
        Out o = messages(r);
        if (o != null) return o;
        if (r.match("POST", "/moocapi/version/getLast") != null) {
            JsonObject v = s.find("versions", "type", r.p("type"));
            if (v == null) return fail(1, "没有该类型的版本");
            return ok(obj("number", num(v, "number"), "name", str(v, "name"), "url", str(v, "url"),
                    "content", str(v, "content"), "force", v.get("force").getAsBoolean()));
        }
        if (r.match("GET", "/moocapi/emclient/check/user/register") != null) {
            JsonObject from = user(r.p("sendUserId")), to = user(r.p("receiveUserId"));
            if (from == null || to == null) return fail(1, "用户不存在");
            if (!r.uid.equals(str(from, "id"))) return fail(1, "发送者与登录用户不符");
            JsonArray out = new JsonArray();
            out.add(emUser(from));
            out.add(emUser(to));
            return ok(out);
        }
        if ((m = r.match("GET", "/moocapi/emclient/check/*")) != null) {
            JsonObject u = user(m[0]);
            return u == null ? fail(1, "用户不存在") : ok(emUser(u));
        }
        if (r.match("POST", "/moocapi/feedBack/create") != null) {
            if (r.blank("content")) return fail(1, "反馈内容不能为空");
            s.list("feedbacks").add(obj("id", StubServer.newId("f"), "userId", r.uid, "content", r.p("content"),
                    "contact", r.p("contact"), "createTime", System.currentTimeMillis()));
            return StubServer.reply(0, "感谢您的反馈", null);
        }
        if (r.match("POST", "/moocapi/userLog/fromApp") != null) {
            JsonObject log = r.body.deepCopy();
            log.addProperty("userId", r.uid);
            log.addProperty("path", r.path);
            log.addProperty("receiveTime", System.currentTimeMillis());
            s.list("userLogs").add(log);
            return ok(null);
        }
        return null;
    }

    private Out messages(Req r) {
        String[] m;
        if ((m = r.match("GET", "/moocapi/userMessage/count/user/*")) != null) {
            if (!m[0].equals(r.uid)) return fail(1, "无权查看");
            int n = 0;
            for (JsonElement e : s.list("messages")) {
                JsonObject msg = e.getAsJsonObject();
                if (str(msg, "userId").equals(m[0]) && (r.blank("status") || str(msg, "status").equals(r.p("status")))) n++;
            }
            return ok(n);
        }
        if ((m = r.match("GET", "/moocapi/userMessage/user/*")) != null) {
            if (!m[0].equals(r.uid)) return fail(1, "无权查看");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.list("messages")) {
                JsonObject msg = e.getAsJsonObject();
                if (str(msg, "userId").equals(m[0]) && (r.blank("type") || str(msg, "type").equals(r.p("type")))) mine.add(msg);
            }
            mine.sort((a, b) -> Long.compare(num(b, "createTime"), num(a, "createTime")));
            int size = (int) Math.max(1, StubServer.toLong(r.p("size"), 10)), page = (int) Math.max(1, StubServer.toLong(r.p("page"), 1));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                JsonObject msg = mine.get(i).deepCopy();
                JsonObject sender = user(str(msg, "senderId"));
                msg.addProperty("senderName", str(sender, "userName"));
                msg.addProperty("senderHeadIcon", str(sender, "headIcon"));
                out.add(msg);
            }
            return ok(obj("userMessages", out, "total", mine.size()));
        }
        if ((m = r.match("GET", "/moocapi/userMessage/read/message/*")) != null) {
            JsonObject msg = s.find("messages", "id", m[0]);
            if (msg == null || !str(msg, "userId").equals(r.uid)) return fail(1, "消息不存在");
            msg.addProperty("status", 1);
            return ok(true);
        }
        return null;
    }

    /** POST /moocapi/user/{id}: only the fields sent change; all are checked before any is kept. */
    private Out updateProfile(Req r, JsonObject me, String id) {
        if (!id.equals(r.uid)) return fail(1, "只能修改自己的资料");
        JsonObject u = me.deepCopy();
        if (!u.has("teacher")) u.add("teacher", obj("teacherType", 2, "teacherNum", "", "subject", 0));
        JsonObject teacher = u.getAsJsonObject("teacher");
        String v;
        // The query's userName is the account: the new real name comes in the body only.
        if (r.body.has("userName") && (v = r.p("userName")) != null) {
            if (v.trim().isEmpty() || v.length() > 20) return fail(1, "姓名为1-20个字");
            u.addProperty("userName", v.trim());
        }
        if ((v = r.p("teacherNum")) != null) {
            if (v.length() > 20) return fail(1, "教师编号不能超过20个字");
            teacher.addProperty("teacherNum", v);
        }
        if ((v = r.p("sex")) != null) {
            if (!"1".equals(v) && !"2".equals(v)) return fail(1, "性别参数错误");
            u.addProperty("sex", Integer.parseInt(v));
        }
        if ((v = r.p("email")) != null) {
            if (!v.matches(EMAIL)) return fail(1, "邮箱格式不正确");
            JsonObject other = byEmail(v);
            if (other != null && other != me) return fail(1, "该邮箱已被其他账号使用");
            u.addProperty("email", v);
        }
        if ((v = r.p("phone")) != null) {
            if (!v.matches(PHONE)) return fail(1, "手机号格式不正确");
            JsonObject other = byPhone(v);
            if (other != null && other != me) return fail(1, "该手机号已被其他账号使用");
            u.addProperty("phone", v);
        }
        if ((v = r.p("schoolId")) != null) {
            JsonObject school = s.find("schools", "id", v);
            if (school == null) return fail(1, "学校不存在");
            if (!r.blank("areaId") && !str(school, "areaId").equals(r.p("areaId"))) return fail(1, "学校不在所选地区");
            if (!v.equals(str(me, "schoolId"))) {
                // Classrooms of the old school are left.
                JsonArray keep = new JsonArray();
                for (JsonElement c : u.getAsJsonArray("classroomIds")) {
                    if (v.equals(str(s.find("classrooms", "id", c.getAsString()), "schoolId"))) keep.add(c);
                }
                u.add("classroomIds", keep);
            }
            u.addProperty("schoolId", v);
        }
        if ((v = r.p("gradeId")) != null) {
            if (s.find("grades", "id", v) == null) return fail(1, "年级不存在");
            u.addProperty("gradeId", v);
        }
        if ((v = r.p("subject")) != null) {
            long subject = StubServer.toLong(v, -1);
            if (subject < 0) return fail(1, "学科参数错误");
            teacher.addProperty("subject", subject);
        }
        if ((v = r.p("selectedClassroom")) != null) {
            JsonArray ids = StubServer.strings(v);
            for (JsonElement c : ids) {
                JsonObject room = s.find("classrooms", "id", c.getAsString());
                if (room == null || !str(room, "schoolId").equals(str(u, "schoolId"))) return fail(1, "班级不存在");
            }
            u.add("classroomIds", ids);
        }
        for (Map.Entry<String, JsonElement> e : u.entrySet()) me.add(e.getKey(), e.getValue());
        return ok(userBean(me));
    }
}
