/*
 * Holds the server paths the app calls, as string constants grouped by feature: user account and
 * login, OAuth tokens, class rooms, comments, grouping posts, labels, messages, lesson plans,
 * courses and the EM client checks. Every value is a path that starts with "/" and has no host, so
 * a caller must join it to a base address. Most paths sit under /moocapi/, a few under /mooc/ or
 * /auth-server/oauth/, and the lesson plan and course paths start straight at the root.
 */
package com.mibetia.qdt.protocol;

public class RequestUrl {
    /**
     * Each public path below repeats its prefix as a literal instead of joining onto these bases,
     * so a change of prefix has to be made in every path that uses it.
     */
    private static final String BASE_API_URL = "/moocapi/";
    private static final String BASE_OAUTH2 = "/auth-server/oauth/";
    private static final String BASE_WEB_URL = "/mooc/";
    /**
     * Sits under the same /mooc/ prefix as BASE_WEB_URL and UPLOAD_HEAD, not the /moocapi/ one.
     */
    public static final String CHECK_LOGIN = "/mooc/checkLogin";
    /**
     * 获取手机验证码
     */
    public static final String CODE_PHONE = "/moocapi/user/send/phone/";
    /**
     * 获取邮箱验证码
     */
    public static final String CODE_EMAIL = "/moocapi/user/send/email/type/";
    /**
     * 验证短信验证码
     */
    public static final String VALID_CODE = "/moocapi/user/valid/code/";
    /**
     * 校验账号、手机号是否已注册
     */
    public static final String CHECK_REGISTER = "/moocapi/user/check/register";
    /**
     * 上传头像
     */
    public static final String UPLOAD_HEAD = "/mooc/uploadBase64Img";
    public static final String USER_HEAD = "/moocapi/user/head/name";
    /**
     * 用户资料修改
     */
    public static final String GET_USER_UPDATE = "/moocapi/user/";
    public static final String GET_USER = "/moocapi/user/getUserByUserId";
    public static final String GET_LAST = "/moocapi/version/getLast";
    /** 登录相关 **/
    public static final String OAUTH_TOKEN_REFRESH = "/auth-server/oauth/token";
    public static final String OAUTH_TOKEN_REVOKE = "/auth-server/oauth/revoke/";
    /**
     * Concatenating onto a path that ends in '/' yields a new segment, e.g. LOGIN_PHONE + "123"
     * gives "/moocapi/user/login/phone/123".
     */
    public static final String LOGIN_PHONE = "/moocapi/user/login/phone/";
    public static final String REGISTER_ACCOUNT = "/moocapi/user/register/account/code/";
    public static final String BIND_PHONE = "/moocapi/user/bind/code/";
    public static final String VALID_ACCOUNT = "/moocapi/user/valid/account";
    public static final String RESET_PHONE = "/moocapi/user/reset/phoneOrEmail";
    /**
     * 邮箱找回密码
     */
    public static final String PWD_BACK_EMAIL = "/moocapi/user/passwordBackEmail";
    public static final String RESET_PASSWORD = "/moocapi/user/reset/password";
    public static final String UPDATE_PWD = "/moocapi/user/updatePassword";
    public static final String REGISTER_USER = "/moocapi/user/registerUser";
    public static final String FEED_BACK = "/moocapi/feedBack/create";
    public static final String SAVE_ICON = "/moocapi/user/saveicon";
    //学校列表
    public static final String GET_SCHOOL_LIST = "/moocapi//address/read/getSchoolList";
    //班级列表
    public static final String GET_CLASSROOM_LIST = "/moocapi//classroom/getClassroomList";
    /**
     * GET_CLASS_ROOM has no trailing slash; the next two paths extend it with all/person/ and
     * my/list.
     */
    public static final String GET_CLASS_ROOM = "/moocapi/classroom";
    public static final String GET_CLASS_ROOM_PERSON = "/moocapi/classroom/all/person/";
    public static final String GET_CLASS_ROOM_LIST = "/moocapi/classroom/my/list";
    public static final String BANNER_LIST = "/moocapi/openapi/home/banner/list";
    public static final String USER_LOG = "/moocapi/userLog/fromApp";
    public static final String USER_VIDEO = "/moocapi/uservideo/fromApp";
    /** 评论 **/
    private static final String COMMENT = "/moocapi/comment";
    //评论分页列表
    public static final String COMMENT_PAGE_LIST = "/moocapi/comment/page/list";
    public static final String COMMENT_PRAISE = "/moocapi/comment/praise/";
    public static final String COMMENT_CREATE = "/moocapi/comment/create";
    /**
     * GROUPING_UP is private, and each grouping path below spells this prefix out itself, e.g.
     * GROUPING_DETAIL is this value followed by detail/.
     */
    private static final String GROUPING_UP = "/moocapi/grouping/up/";
    //发布
    public static final String GROUPING_PUBLISH = "/moocapi/grouping/up/publish";
    //已发布列表
    public static final String GROUPING_GET_LIST = "/moocapi/grouping/up/get/list";
    //详情
    public static final String GROUPING_DETAIL = "/moocapi/grouping/up/detail/";
    //取消发布
    public static final String GROUPING_CANCEL_PUBLISH = "/moocapi/grouping/up/cancel/";
    //点赞
    public static final String GROUPING_PRAISE = "/moocapi/grouping/up/praise/";
    public static final String GROUPING_UPLOAD_PHOTO = "/moocapi/grouping/up/upload/file/photo";
    public static final String GROUPING_UPLOAD_VIDEO = "/moocapi/grouping/up/upload/file/video";

    public static final String USER_LABEL_CREATE = "/moocapi/user/label/create";
    public static final String USER_LABEL_GET = "/moocapi/user/label/get/";
    public static final String USER_LABEL_DELETE = "/moocapi/user/label/delete/";

    public static final String USER_MESSAGE = "/moocapi/userMessage/user/";
    public static final String USER_MESSAGE_COUNT = "/moocapi/userMessage/count/user/";
    public static final String USER_READ_MESSAGE = "/moocapi/userMessage/read/message/";
    public static final String GET_VIDEO = "/moocapi/questionvideo/getVideoByExaminationId/";
    /** 教案相关 **/
    public static final String PREPARE = "/prepare/";
    public static final String PREPARE_UPDATE = "/prepare/update";
    public static final String PREPARE_DELETE = "/prepare/del/";
    public static final String PREPARE_SHARE = "/prepare/share/";
    public static final String PREPARE_PRAISE = "/prepare/praise/";
    public static final String COURSE_PUBLISH = "/course/publish/course";
    public static final String COURSE_PUBLISH_LIST = "/course/publish/param/list";
    public static final String COURSE_PUBLISH_PAGE_LIST = "/course/publish/page/list";
    public static final String COURSE_PUBLISH_REMOVE = "/course/publish/remove";
    public static final String COURSE_PAGE_LIST = "/course/page/list";
    public static final String GET_PREPARE_PARAMS = "/prepare/page/params";
    public static final String GET_PREPARE_LIST = "/prepare/page/list2";
    public static final String GET_PREVIEW_VIDEO = "/moocapi/studycenter/ponitvideos/";
    /**
     * EM_CHECK_REGISTER_USER extends the check/ prefix of this path with user/register.
     */
    public static final String EM_CHECK_USER = "/moocapi/emclient/check/";
    public static final String EM_CHECK_REGISTER_USER = "/moocapi/emclient/check/user/register";
    public static final String EM_DISCONNECT_USER = "/moocapi/emclient/disconnect/";
}
