/*
 * Holds the client's HTTP endpoints as string constants, most of them a relative path appended to
 * one of two base URLs. URL_DOMAIN is the base for the user, area, version, notice, friends,
 * record, charge, plugins, aliance, room and redEnvelope paths. URL_CHAT_DOMAIN is the base for
 * the chat and push paths. Every value is a compile-time constant, so javac copies it into each
 * class that reads it, and those classes must be recompiled after a base or a path is edited here.
 * URL_MAIN has no port and no trailing slash, and no constant in this class is built from it.
 */
package com.veltera.im.asynchttp;

/**
 * Description:网络请求地址的统一管理
 */
public class APIUrls {

    //实际部署的服务器
    public static final String URL_MAIN = "http://203.0.113.40";
    /**
     * Base for every non-chat endpoint in this class. It ends in a slash, so each path is appended
     * without a leading one; a path starting with "/" would produce a double slash. Editing this
     * value moves all of those endpoints at once but leaves SERVICE_URL and URL_CHAT_DOMAIN
     * untouched.
     */
    public static final String URL_DOMAIN = "http://203.0.113.40:20030/";
    /**
     * Base for all chat/ and push/ endpoints, including URL_POST_CHAT_PUBLISH_NOTIFY, which sits
     * under the push heading. It has the same host as URL_DOMAIN and a different port. Because the
     * chat constants are built only from this field, pointing the chat service elsewhere changes
     * nothing else here.
     */
    public static final String URL_CHAT_DOMAIN = "http://203.0.113.40:20040/";
    /**
     * A complete endpoint on its own host rather than a base. Nothing in this class appends a path
     * to it, so it is used as it stands.
     */
    public static final String URL_UPLOAD_FILES = "http://files.example/storage/handle";
    /**
     * Holds the same string as URL_DOMAIN, but it is a separate literal and not derived from it.
     * Changing URL_DOMAIN does not change this value, so the two have to be edited separately to
     * stay equal.
     */
    public static final String SERVICE_URL = "http://203.0.113.40:20030/";


    /************************地区服务器*************************************************************************************/
    /**
     * 查询所有的区域信息
     */
    public static final String URL_GET_AREA_GET_ALLAREA_LISET = URL_DOMAIN + "area/getAllAreaList";


    /************************
     * userService
     **********************/
    /*模版信息 直接获取*/
    public static final String URL_POST_TEMPLATE_INFO = URL_DOMAIN + "user/register";
    //手机注册
    public static final String URL_POST_USER_PHONE_REGISTER = URL_DOMAIN + "user/register";
    //登陆
    public static final String URL_POST_USER_LOGIN_PHONE = URL_DOMAIN + "user/loginByPassword";
    //修改用户基本信息
    public static final String URL_POST_USER_UPDATE_USERINFO = URL_DOMAIN + "user/updateUserInfo";
    //获取用户基本信息
    public static final String URL_POST_USER_LOAD_USERINFO = URL_DOMAIN + "user/loadUserInfo";
    //获取其他人的基本信息
    public static final String URL_POST_USER_LOAD_OTHER_USERINFO = URL_DOMAIN + "user/loadOtherUserInfo";
    //校验用户支付密码
    public static final String URL_POST_USER_CHECK_PAYPWD = URL_DOMAIN + "user/checkPayPassword";


    //创建验证码
    public static final String URL_POST_USER_CREATE_AUTHCODE = URL_DOMAIN + "user/createAuthCode";
    //更换支付密码
    public static final String URL_POST_USER_UPDATE_PAYPWD = URL_DOMAIN + "user/updatePayPasswordByPassword";
    //修改用户的号码
    public static final String URL_POST_USER_UPDATE_USERNUM = URL_DOMAIN + "user/updateUserNum";
    //验证验证码是否正确
    public static final String URL_POST_USER_VERIFY_CODE = URL_DOMAIN + "user/verifyCode";
    //忘记密码
    public static final String URL_POST_USER_FORGOT_PASSWORD = URL_DOMAIN + "user/forgotPassword";


    //查询服务端是否有新版本
    public static final String URL_POST_NEW_VERSION = URL_DOMAIN + "version/getNewVersionList";


    //通讯录接口
    public static final String URL_POST_USER_LIST = URL_DOMAIN + "user/getSimpleUserList";
    //微信登录接口
    public static final String URL_POST_USER_WEIXIN_REGISTER = URL_DOMAIN + "user/loginByWeixin";


    /********************************************
     *********************通知接口***************************
     * ******************************************/
    //获取申请通知列表
    public static final String URL_POST_NOTICE_APPLY_NOTICEPAGER = URL_DOMAIN + "notice/applyNoticePager";

    //通过通知
    public static final String URL_POST_NOTICE_AGREE_NOTICE = URL_DOMAIN + "notice/agreeNotice";
    //不通过通知
    public static final String URL_POST_NOTICE_DISAGREE_NOTICE = URL_DOMAIN + "notice/disagreeNotice";
    //获取加群请求列表
    public static final String URL_POST_NOTICE_GROUP_NOTICEPAGER = URL_DOMAIN + "notice/applayChatGroupPager";
    //获取加好友请求列表
    public static final String URL_POST_NOTICE_FRIENDS_NOTICEPAGER = URL_DOMAIN + "notice/friendsNoticePager";

    //获取联盟通知列表
    public static final String URL_POST_NOTICE_ALIANCE_NOTICEPAGER = URL_DOMAIN + "notice/allianceNoticePager";

    //获取系统通知列表
    public static final String URL_POST_NOTICE_SYSTEM_NOTICEPAGER = URL_DOMAIN + "notice/systemNoticePager";

    /**********************chat相关接口***************************************/
    //根据ID查询所到的群聊
    public static final String URL_POST_CHAT_GETCHAT_GROUPLIST = URL_CHAT_DOMAIN + "chat/getChatGroupList";
    //创建群聊
    public static final String URL_POST_CHAT_CTRATE_CHATGROUP = URL_CHAT_DOMAIN + "chat/createChatGroup";
    //更新群聊
    public static final String URL_POST_CHAT_UPDATE_GROUP = URL_CHAT_DOMAIN + "chat/updateChatGroup";
    //获取聊天组信息
    public static final String URL_POST_CHAT_LOAD_CHATGROUP_INFO = URL_CHAT_DOMAIN + "chat/loadChatGroupInfo";

    //获取的我加的群
    public static final String URL_POST_CHAT_JSON_CHATGROUP = URL_CHAT_DOMAIN + "chat/myJoinChatGroup";
    //退出群
    public static final String URL_POST_CHAT_EXIT_GROUP = URL_CHAT_DOMAIN + "chat/exitGroup";

    //加群
    public static final String URL_POST_CHAT_JOIN_CHATGROUP = URL_CHAT_DOMAIN + "chat/joinChatGroup";

    //申请加群
    public static final String URL_POST_CHAT_APPLYJOIN_CHATGROUP = URL_CHAT_DOMAIN + "chat/applyJoinChatGroup";

    /**
     * Built on URL_CHAT_DOMAIN like the other chat/ constants, so it follows the chat host and not
     * URL_DOMAIN.
     */
    public static final String URL_POST_CHAT_EXIT_USER_LIST = URL_CHAT_DOMAIN + "chat/exitUserList";

    //获取群某个群下面的所有人--teacher
    public static final String URL_POST_CHAT_GETALLUSER = URL_CHAT_DOMAIN + "chat/getAllUser";

    /**
     * Also built on URL_CHAT_DOMAIN, with the path chat/setCheckJoin appended after its trailing
     * slash.
     */
    public static final String URL_POST_CHAT_CHECK_JOIN = URL_CHAT_DOMAIN + "chat/setCheckJoin";

    /**********************push相关的接口***********************/

    //push
    public static final String URL_POST_PUSH_PUSH = URL_CHAT_DOMAIN + "push/push";

    //批量push
    public static final String URL_POST_PUSH_BATCHPUSH = URL_CHAT_DOMAIN + "push/batchPush";

    //发布通知
    public static final String URL_POST_CHAT_PUBLISH_NOTIFY = URL_CHAT_DOMAIN + "chat/publishNotify";

    /**********************friends相关接口***********************/
    //好友列表
    public static final String URL_POST_FRIENDS_GET_FRIENDSLIST = URL_DOMAIN + "friends/getFriendsList";
    //添加好友
    public static final String URL_POST_FRIENDS_ADD_FRIENDS = URL_DOMAIN + "friends/addFriends";
    //拉黑好友
    public static final String URL_POST_FRIENDS_BLOCK_FRIENDS = URL_DOMAIN + "friends/blockFriends";
    //备注好友
    public static final String URL_POST_FRIENDS_REMARK_FRIENDS = URL_DOMAIN + "friends/remarkFriends";
    //解除拉黑的好友
    public static final String URL_POST_FRIENDS_RESTORE_FRIENDS = URL_DOMAIN + "friends/restoreFriends";
    //获取拉黑好友列表
    public static final String URL_POST_FRIENDS_GET_BLOCKLIST = URL_DOMAIN + "friends/getBlockList";
    //删除好友
    public static final String URL_POST_FRIENDS_DEL_FRIENDS = URL_DOMAIN + "friends/delFriends";
    //根据号码查找好友
    public static final String URL_POST_FRIENDS_SEARCH_FRIENDS = URL_DOMAIN + "friends/searchFriends";
    //同意添加好友
    public static final String URL_POST_FRIENDS_AGREE_FRIENDS = URL_DOMAIN + "friends/agreeFriends";

    /**********************记录相关接口***********************/
    //获取账户记录
    public static final String URL_POST_RECORD_RECORDPAGER = URL_DOMAIN + "record/getRecordPager";


    /**********************充值相关的接口************************/
    //获取充值方式
    public static final String URL_POST_CHARGE_CHARGER_LIST = URL_DOMAIN + "charge/getChargerList";

    /**********************plugins相关的接口*******************/
    //拿到首页导航页
    public static final String URL_POST_PLUGINS_LIST_HOME = URL_DOMAIN + "plugins/getPluginsListByHome";
    //获取插件信息
    public static final String URL_POST_PLUGINSINFO = URL_DOMAIN + "plugins/getPluginsInfo";

    /*********************** aliance 相关的接口******************************************************/
    //创建联盟
    public static final String URL_POST_ALIANCE_ADD_ALIANCE = URL_DOMAIN + "aliance/addAliance";
    //加入联盟
    public static final String URL_POST_ALIANCE_JION_ALIANCE = URL_DOMAIN + "aliance/jionAliance";
    //退出联盟
    public static final String URL_POST_ALIANCE_EXIT_ALIANCE = URL_DOMAIN + "aliance/exitAliance";

    //获取联盟根据群id
    public static final String URL_POST_ALIANCE_GETALLIANCE_GROUPID = URL_DOMAIN + "aliance/getAllianceByGroupId";

    //获取我的联盟在group下面
    public static final String URL_POST_ALIANCE_GETMT_ALIANCE = URL_DOMAIN + "aliance/getMyAliance";

    //根据联盟id获取群
    public static final String URL_POST_ALIANCE_GETALLIANCE_CHATGROUPID = URL_DOMAIN + "aliance/getChatGroupByAllianceId";

    /******************** ROOM  *******************************************************************************************/
    //创建房间
    public static final String URL_POST_ROOM_CREATE_ROOM = URL_DOMAIN + "room/createRoom";
    //请求带入
    public static final String URL_POST_ROOM_APPLY_DAIRU = URL_DOMAIN + "room/applyDairu";
    //请求结算
    public static final String URL_POST_ROOM_APPLY_JIESUAN = URL_DOMAIN + "room/applyJiesuan";
    //根据群ID获取房间列表
    public static final String URL_POST_ROOM_LIST_BYCGID = URL_DOMAIN + "room/getRoomListByCgid";
    //获取首页房间
    public static final String URL_POST_ROOM_GET_ROOMBYHOME = URL_DOMAIN + "room/getRoomByHome";

    //通过联盟创建房间
    public static final String URL_POST_ROOM_CREATE_ROOM_ALLIANCE = URL_DOMAIN + "room/createRoomByAlliance";

    /******************** RED ENVELOPE *******************************************************************************************/
    //发送
    public static final String URL_POST_SEND_ENVELOPE = URL_DOMAIN + "redEnvelope/sendEnvelope";
    //获取
    public static final String URL_POST_REDENVELOPE_GET = URL_DOMAIN + "redEnvelope/getRedEnvelope";
    //根据id获取
    public static final String URL_POST_LOAD_REDENVELOPE = URL_DOMAIN + "redEnvelope/loadRedEnvelope";
}
