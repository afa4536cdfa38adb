/*
 * Builds every server address the app calls, by joining a base host with a fixed path when the
 * class is initialized. Four base hosts (HOST, User_Host, Cas_Host, SystemIP) and the three
 * WebSocket addresses come from JVM system properties, with defaults used when a property is
 * unset. Those properties therefore have to be set before this class is first used. Changing a
 * base field afterwards does not rebuild the URLs derived from it. The socket addresses are
 * separate properties, so moving SystemIP does not move them.
 */
package com.ixlalio.url;

public class HttpUrl {
    /**
     * A compile-time constant, so javac copies the value 0 into each class that reads it; changing
     * it needs those classes recompiled.
     */
    public static final int TypeId = 0;

    public static String HOST = System.getProperty("HttpUrl.HOST", "http://portal.example");

    /**
     * The account-related addresses (register, codes, password, logout, profile edit) are built on
     * this host through User_Path, not on SystemIP.
     */
    public static String User_Host = System.getProperty("HttpUrl.User_Host", "http://portal.example");
    /**
     * Adds "/e-base", so LogoutUser resolves to User_Host + "/e-base/common/logout".
     */
    public static String User_Path = User_Host + "/e-base";
    /**
     * Only LogoutCas and Login are built on this host.
     */
    public static String Cas_Host = System.getProperty("HttpUrl.Cas_Host", "http://portal.example");

    /**
     * PATH is computed once from this value, so reassigning PROJECT later does not change PATH.
     */
    public static String PROJECT = "/common";

    /**
     * Only Character_Exam, Online_Exam_List and Ability_Exam use PATH; the other HOST-based URLs,
     * even those under "/common", join HOST directly and do not follow PROJECT.
     */
    public static String PATH = HOST + PROJECT;

    /**
     * 退出CAS
     */
    public static String LogoutCas = Cas_Host + "/cas/logout?glt=true";
    /**
     * 退出云谷
     */
    public static String LogoutYunGu = HOST + "/common/logout.erun";
    /**
     * 退出
     */
    public static String LogoutUser = User_Path + "/common/logout";

    /**
     * 验证码
     */

    public static String RegisterCode = User_Path + "/common/sendsms/appSend";
    /**
     * 注册
     */
    public static String register = User_Path + "/common/register/yungu/regiester";
    /**
     * 注册（app）
     */
    public static String RegisterForApp = User_Path + "/common/register/yungu/regiesterForApp";
    /**
     * 登录
     */
    public static String Login = Cas_Host + "/cas/login?glt=true";
    /**
     * 系统ip地址
     */
    public static String SystemIP = System.getProperty("HttpUrl.SystemIP", "http://service.example:8052");
    /**
     * 练习socket接口地址
     */
    public static String WebSocket = System.getProperty("HttpUrl.WebSocket", "ws://service.example:8052/websocket2/");
    /**
     * 机器人对战接口
     */
    public static String Robot_WebSocket = System.getProperty("HttpUrl.Robot_WebSocket", "ws://service.example:8052/websocketRobot/");
    /**
     * 后台socket链接
     */
    public static String Backstage_Socket = System.getProperty("HttpUrl.Backstage_Socket", "ws://service.example:8052/websocketMsg/");

    /**
     * 根据根据token值查询用户id
     */
    public static String GetUserId = SystemIP + "/user/user/findUserInfo";

    /**
     * 我要练习
     */
    public static String GetTypeList = SystemIP + "/user/classify/";// 练习类型
    /**
     * Shares the "/user/classify/" prefix with GetTypeList but ends in a fixed path instead of a
     * trailing slash.
     */
    public static String getSecondClassify = SystemIP + "/user/classify/getSecondClassify"; // 获取二级练习类型
    /**
     * The trailing slash means a segment appended to this string becomes the next path part
     * directly; the same holds for every URL below that ends with "/".
     */
    public static String GetAnswerResult = SystemIP + "/user/result/";// 对战结果

    /**
     * 我要投稿
     */
    public static String GetMyContributionList = SystemIP + "/user/question/list";// 我的投稿列表
    public static String SubmitMyContribution = SystemIP + "/user/question/save";// 提交投稿
    public static String SubmitMyImageContribution = SystemIP + "/user/question/saveMultipart";// 提交(图片)投稿
    /**
     * Unlike the list and save addresses beside it, this one ends with a slash, so appended text
     * becomes part of the path.
     */
    public static String DeleteMyContribution = SystemIP + "/user/question/delete/";// 删除投稿

    public static String GetMyMatchRecord = SystemIP + "/user/pkhistory/";// 我的比赛记录

    public static String GetAchievement_List = SystemIP + "/user/achievements/list";// 我的成就

    public static String useAchievement = SystemIP + "/user/achievements/use/"; // 使用成就

    public static String Home_ADImages = SystemIP + "/common/focus/5";// 首页广告图片
    /**
     * This and UpdatePassword go to User_Path, not SystemIP, so password recovery follows the
     * User_Host property.
     */
    public static String GetForgetCode = User_Path + "/common/sendsms/sendForgetCodeForApp";// 忘记密码（验证码）
    public static String UpdatePassword = User_Path + "/common/appforget/repass"; // 修改密码

    public static String VersionUpdate = SystemIP + "/common/update"; // 获取版本更新信息

    public static String FeedBack = SystemIP + "/user/feedBack/save"; // 意见反馈

    public static String Upload_Headportrait = SystemIP + "/user/user/editPhoto"; // 上传头像

    public static String SavePersonl_Information = SystemIP + "/user/user/editBase"; // 更新个人信息

    public static String FindUserInfoIfComplete = SystemIP + "/user/user/findUserInfoIfComplete";// 关于用户信息是否完善

    /**
     * Profile edits exist on two hosts: SavePersonl_Information goes to SystemIP, while this one
     * goes to User_Path with a different path.
     */
    public static String UpdateUserInfo = User_Path + "/app/profile/editBase"; // 修改个人信息
    /**
     * 幸运大转盘
     */
    public static String Check_Draw = HOST + "/main/luckdraw!checkDraw.erun";//是否可以抽奖
    /**
     * The lucky-draw addresses are built on HOST and use the "!action.erun" form, unlike the
     * SystemIP REST-style paths.
     */
    public static String Start_Draw = HOST + "/main/luckdraw!start.erun"; // 开始抽奖
    public static String Again_Draw = HOST + "/main/luckdraw!drawPay.erun"; // 再次抽奖

    /**
     * 学校
     */
    public static String School_List = SystemIP + "/user/school"; // 学校列表
    /**
     * School_List has no trailing slash, but this one does, so appended text lands directly after
     * "set/".
     */
    public static String School_Setup = SystemIP + "/user/school/set/"; // 设置学校

    /**
     * 好友相关
     */
    public static String Friend_List = SystemIP + "/user/friend/list/"; // 好友列表
    /**
     * Every friend address except Find_Friend ends with a slash and so takes an appended segment.
     */
    public static String Find_Friend = SystemIP + "/user/friend/findFriend"; // 查找好友
    public static String Add_Friend = SystemIP + "/user/friend/applyFriend/"; // 申请好友
    public static String ApplyList = SystemIP + "/user/friend/applyList/"; // 申请好友列表
    public static String AgreeApply = SystemIP + "/user/friend/agreeFriend/"; // 同意/拒绝好友申请
    public static String DeleteFriend = SystemIP + "/user/friend/deleteFriend/"; // 删除好友
    public static String IsYouFriend = SystemIP + "/user/friend/isMyFriend/"; // 是否为好友

    /**
     * A single address for both ranking kinds; the trailing slash lets a segment be appended to
     * pick one.
     */
    public static String RankingList = SystemIP + "/user/ranking/"; // 获取好友或同步排名

    /**
     * 成就系统
     */
    public static String TaskList = SystemIP + "/user/task/list"; // 获取任务列表（未完成，已完成）
    /**
     * Ends with a slash, unlike TaskList and ShareTask, so appended text extends the path.
     */
    public static String getTaskGold = SystemIP + "/user/task/receiveGold/"; // 领取任务金币
    public static String ShareTask = SystemIP + "/user/task/share"; // 分享

    /**
     * 练习答题
     */
    public static String StartAnswer = SystemIP + "/user/practice"; // 开始练习
    /**
     * The practice record sits under "/user/practice", but the exam record at the next line sits
     * under "/user/exam".
     */
    public static String PracticeRecord = SystemIP + "/user/practice/userPracticeRecord"; // 练习记录
    public static String TestRecord = SystemIP + "/user/exam/userExamRecord"; // 考试记录
    public static String Error_Correction = SystemIP + "/user/question/ifQuestionErro"; // 题目纠错
    public static String AnswerComplete = SystemIP + "/user/practice/save"; // 答题完成
    public static String HistoryById = SystemIP + "/user/practice/result"; // 根据答题id查询答题信息

    /**
     * 云谷说明书
     */
    public static String CY_Manual = SystemIP + "/user/userContent/listData"; // 说明书
    /**
     * Sits under "/common/content/" rather than the "/user/userContent/" path of CY_Manual.
     */
    public static String CY_Manual_Detail = SystemIP + "/common/content/detail/"; // 说明书详情

    /**
     * 性格测试相关
     */
    public static String Character_Exam = PATH + "/appgetdata!xgQuestionList.erun"; // 性格测试
    /**
     * Built on HOST directly, while Character_Exam uses PATH, so only the question list follows
     * PROJECT.
     */
    public static String Character_Submit =HOST+"/test/xg!save.erun"; // 性格测试结果提交
    public static String Character_Result = HOST+"/test/xg!result.erun"; // 查看性格测试结果


    public static String Submit_Evaluation_Result = SystemIP + "/user/evaluation/saveEvaluation"; // 提交调查结果

    /**
     * 线上考试列表
     */
    public static String Online_Exam_List = PATH + "/appgetdata!examList.erun"; // 线上考试列表
    /**
     * Of the online-exam addresses, only Online_Exam_List goes through PATH; this one and the next
     * three use HOST + "/exam/".
     */
    public static String MyExam_List = HOST + "/exam/ks!appListMyExam.erun"; // 已报名参加考试
    public static String Online_Exam_Question = HOST + "/exam/ks!startExam.erun"; // 考试题目
    public static String Online_Exam_Submit = HOST + "/exam/ks!handInExam.erun"; // 考试结果提交
    public static String Online_Exam_Result = HOST + "/exam/ks!result.erun"; // 考试结果

    /**
     * 能力提升实训
     */
    public static String Ability_Exam = PATH + "/appgetdata!nlQuestionList.erun"; // 能力提测试题目
    /**
     * Same split as the character test: the question list uses PATH, while submit and result use
     * HOST + "/test/".
     */
    public static String Ability_Submit = HOST + "/test/nl!save.erun"; // 能力提交答题后台
    public static String Ability_Result = HOST + "/test/nl!result.erun"; // 能力测试结果查询

    /**
     * 剧本测试考试系统
     */
    public static String GetTest_Time = SystemIP + "/user/exam/examTime";// 获取考试时间
    /**
     * Ends with a slash, so appended text lands directly under "/user/exam/".
     */
    public static String Test_GetQuestion = SystemIP + "/user/exam/";// 获取试题
    public static String Test_AnswerQuestion = SystemIP + "/user/exam/answerExam";// 完成答题
    public static String Test_Result = SystemIP + "/user/exam/resultExam";// 考试结果
    public static String Select_Certificate = SystemIP + "/user/certificate/";// 选择证书
    /**
     * Uses HOST + "/main/" rather than PATH, so this list does not follow PROJECT.
     */
    public static String HldExamList = HOST + "/main/appgetdata!hldQuestion.erun"; //幸福圆梦测试题目
    public static String HldExam_Submit = HOST + "/test/hld!result.erun"; //幸福圆梦提交
    public static String HldExam_Result = HOST + "/test/hld!seeResult.erun"; //幸福圆梦查看结果

    /**
     * Disc Test System
     */
    public static String Disc_Preamble = SystemIP + "/user/evaluation/DiscContext";// Disc
                                                                                   // 序言
    public static String Disc_Exam = SystemIP + "/user/evaluation/DIsc";// Disc问题
    /**
     * Disc_Result at the next line is the plain "/user/evaluation" prefix that this and
     * Watch_Disc_Result extend.
     */
    public static String Disc_Answer = SystemIP + "/user/evaluation/answerEvaluation";// Disc提交答案
    public static String Disc_Result = SystemIP + "/user/evaluation";// DISC结果生成list
    public static String Watch_Disc_Result = SystemIP + "/user/evaluation/seeEvaluationResult";// DISC查看结果

    /**
     * 签到系统
     */
    public static String isSign = SystemIP + "/user/usersign/ifSignIn/"; // 是否签到
    /**
     * The base "/user/usersign/" path; isSign and SignList extend it.
     */
    public static String Sign = SystemIP + "/user/usersign/"; // 签到
    public static String SignList = SystemIP + "/user/usersign/mySignList"; // 签到列表

    /**
     * video network system
     */
    public static String VideoList = SystemIP + "/user/video"; // video分类列表
    /**
     * Extends the VideoList path with a fixed action segment.
     */
    public static String PlayVideo = SystemIP + "/user/video/getYunZhiDaoVideo"; // 获取视频链接

    /**
     * 步步生莲
     */
    public static String getWorkrelatedinjuryTraining = SystemIP
                                                      + "/user/exam/getWorkrelatedinjuryTrainingQuestion";// 获取试题
    /**
     * The two string parts are joined into one URL at class initialization, just like the one-line
     * fields.
     */
    public static String answerTrainingExam = SystemIP
                                            + "/user/exam/answerWorkrelatedinjuryTrainingExam";// 完成答题

    /**
     * 在线人数
     */
    public static String Register_Person = SystemIP + "/user/user/Onlines";

    /**
     * Shares the "/user/user/" prefix with Register_Person and differs only in its last segment.
     */
    public static String Study_Person = SystemIP + "/user/user/practiceOnlines";

}
