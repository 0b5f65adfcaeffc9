/*
 * Integer command codes shared by every packet type that implements this interface, plus the
 * getCommand method through which such a packet reports its code. Codes are grouped by size: small
 * literals for login, message, logout, heartbeat and the 1001 to 1013 session commands, and then
 * three nested interfaces whose values are built from diff so that each group sits in its own
 * million. NormalCommandPacket calls getCommand when it wraps an instance and stores the result as
 * that packet's command. Every value is a compile-time constant, so it can be used as a switch
 * case label and is folded in at each place it is used.
 */
package the.flash.protocol.command;

import java.io.Serializable;

/**
 * Extending Serializable makes implementers serializable, but the constants are static and never
 * part of an instance's serialized or Gson form, which cover only instance fields.
 */
public interface CommandAble extends Serializable {
    /**
     * Million-wide step between the groups: integer division of any code by diff gives 0 for the
     * plain literals, 1 for NORMAL_COMMAND, 2 for RQ, 3 for RS and 4 for BC.
     */
    int diff = 1000000;
    /**
     * 1,000,000 + 1 = 1,000,001, the only value in its band; it lies above every plain literal and
     * below the lowest RQ code, 2,100,011.
     */
    int NORMAL_COMMAND = diff + 1;
    // 登录
    int LOGIN_REQUEST = 1;
    /**
     * Plain codes pair a request with the next integer as its response: 1/2, 3/4, 5/6, 17/18, and
     * 1001/1002 through 1012/1013, except FILE_REVEIVE_STATE_BROAD at 1007, which has no partner.
     */
    int LOGIN_RESPONSE = 2;
    // 消息
    int MESSAGE_REQUEST = 3;
    int MESSAGE_RESPONSE = 4;
    // 登出
    int LOGOUT_REQUEST = 5;
    int LOGOUT_RESPONSE = 6;
    // 启动游戏
    int START_GAME_REQUEST = 1001;
    int START_GAME_RESPONSE = 1002;
    // 启动聊天
    int START_CHAT_REQUEST = 1003;
    int START_CHAT_RESPONSE = 1004;
    // 启动文件传输
    int START_TRANSFORM_REQUEST = 1005;
    int START_TRANSFORM_RESPONSE = 1006;
    // 文件传输状态广播
    int FILE_REVEIVE_STATE_BROAD = 1007;

    // 老师登陆
    int TEACHER_LOGIN_REQUEST =  1008;
    int TEACHER_LOGIN_RESPONSE = 1009;

    // 老师开课
    int TEACHER_START_CLASS_REQUEST = 1010;
    int TEACHER_START_CLASS_RESPONSE = 1011;

    /**
     * This pair continues the teacher run at 1012 and 1013, directly after the start-class pair.
     */
    int TEACHER_RESTORE_REQUEST = 1012;
    int TEACHER_RESTORE_RESPONSE = 1013;

    /**
     * 17 and 18 sit in the gap between 6 and 1001, so they clash with no other plain code; 7 to 16
     * are not assigned here.
     */
    int HEARTBEAT_REQUEST = 17;
    int HEARTBEAT_RESPONSE = 18;
    // 获取命令
    int getCommand();

    /**
     * Codes of the form diff*3 + 100000 + n and diff*3 + 110000 + n. Each n here reappears in RQ
     * under the same name, with names in the 110000 block ending in _RET instead of _REQ, so a
     * code here is always its RQ counterpart plus diff.
     */
    interface RS {

        /**
         * 3,000,000 + 100,000 + 11 = 3,100,011; offsets in this block run without gaps from 11 to
         * 109, so the next free one is 110.
         */
        int HELLOWORLD = diff * 3 + 100000 + 11;
        int STARTGAME = diff * 3 + 100000 + 12;
        int STARTCHAT = diff * 3 + 100000 + 13;
        //消息
        int MESSAGE = diff * 3 + 100000 + 14;
        //文件传输
        int STARTFILETRANS = diff * 3 + 100000 + 15;
        //获取当前课程信息
        int GETCURRENTCOURSE = diff * 3 + 100000 + 16;
        //获取白板列表，返回详情带白板内容
        int GETBOARDLIST = diff * 3 + 100000 + 17;
        int GETBOARDBYID = diff * 3 + 100000 + 18;
        //讲解展示---展示当前的白板,可点赞和提交评论
        int COMMITSHOW = diff * 3 + 100000 + 19;
        //获取学生列表,及当前的举手的同学
        int ALLSTUDENTLIST = diff * 3 + 100000 + 20;
        //获取测验的列表和中的作答信息
        int GETEXAMBOARDLIST = diff * 3 + 100000 + 21;
        int GETEXAMBOARDBYID = diff * 3 + 100000 + 22;
        //提交答案
        int EXAMCOMMIT = diff * 3 + 100000 + 23;
        int EXAMITEMCOMMIT = diff * 3 + 100000 + 24;
        //获取文件列表
        int GETFILELIST = diff * 3 + 100000 + 25;
        //获取一个文件
        int GETFILEBYID = diff * 3 + 100000 + 26;
        //提交文件或者文件状态
        int POSTFILESTATE = diff * 3 + 100000 + 27;

        //老师添加一个白板,供下一次的展示
        int TEACHER_ADD_BOARD = diff * 3 + 100000 + 28;
        //停止展示白板,目前是对讲解展示的控制
        int TEACHER_STOP_SHOW_BOARD = diff * 3 + 100000 + 29;
        int TEACHER_MARK_SHOW_BOARD = diff * 3 + 100000 + 30;
        //老师更换课程,包括课程和班级
        int TEACHER_CHANGE_COURSE = diff * 3 + 100000 + 31;
        //推送白板消息
        int TEACHER_PUSH_WHITE_BOARD = diff * 3 + 100000 + 32;
        //推送展示白板
        int TEACHER_PUSH_SHOW_BOARD = diff * 3 + 100000 + 33;
        //测验
        int TEACHER_EXAM_ADD_BOARD = diff * 3 + 100000 + 34;
        /**
         * Exam commands take the consecutive offsets 34 to 39, with TEACHER_EXAM_RE_START_BOARD
         * further down at 59.
         */
        int TEACHER_EXAM_DELETE_BOARD = diff * 3 + 100000 + 35;
        int TEACHER_EXAM_START_BOARD = diff * 3 + 100000 + 36;
        int TEACHER_EXAM_SET_ANSWER = diff * 3 + 100000 + 37;
        int TEACHER_EXAM_STOP_BOARD = diff * 3 + 100000 + 38;
        int TEACHER_EXAM_BOARD_SET_TYPICAL = diff * 3 + 100000 + 39;
        //老师推送文件
        int TEACHER_PUSHFILE_ADD = diff * 3 + 100000 + 40;
        //取消文件推送
        int TEACHER_PUSHFILE_CANCLE = diff * 3 + 100000 + 41;
        //重传文件
        int TEACHER_PUSHFILE_RETRY = diff * 3 + 100000 + 42;
        //老师获取目前正在推送的信息
        int TEACHER_GET_PUSH_LIST = diff * 3 + 100000 + 43;
        int GET_LEARNING_GOAL = diff*3+100000+44;
        int TEACHER_CHANGE_LEARNING_GOAL = diff*3+100000+45;
        //老师推送展示课程内容
        int TEACHER_SHOW_ADD_BOARD = diff*3+100000+46;
        //老师删除某一项展示
        int TEACHER_SHOW_DELETE_BOARD = diff*3+100000+47;
        //老师对某项展示的评价
        int TEACHER_SHOW_BOARD_LIKE = diff*3+100000+48;
        //学生的集赞
        int STUDENT_SHOW_BOARD_LIKE = diff*3+100000+49;
        //通知学生，改变对讲时的相关配置
        int TEACHER_CHANGE_SHOW_BOARD_CONFIG = diff*3+100000+50;
        //老师推送展示历史布局
        int TEACHER_PUSH_HISTORY_SHOW_BOARD = diff*3+100000+51;
        //老师请求获取当前的展示内容
        int TEACHER_PUSH_SHOW_BOARD_MAIN_VIEW = diff*3+100000+52;
        //老师通知学生将该内容加入收藏。
        int TEACHER_SHOWBOARD_ADD_COLLECTION = diff*3+100000+53;
        //老师通知学生将该收藏移除
        int TEACHER_SHOWBOARD_DELETE_COLLECTION = diff*3+100000+54;
        //学生通知老师将该内容添加至个人的收藏
        int STUDENT_SHOWBOARD_ADD_COLLECTION = diff*3+100000+55;
        //获得收藏列表
        int SHOWBOARD_GET_COLLECTION = diff*3+100000+56;
        //请求收藏的详情
        int TEACHER_PUSH_COLLECTION_DETAIL = diff*3+100000+57;
        //请求对比内容
        int TEACHER_PUSH_SHOW_BOARD_COMPARE = diff*3+100000+58;
        //老师重新开始测验
        int TEACHER_EXAM_RE_START_BOARD = diff*3+100000+59;
        //获取所有的在线学生
        int TEACHER_GET_ONLINE_STUDENTS = diff*3+100000+60;
        //获取传输列表
        int TEACHER_GET_FILE_TRANS_LIST = diff*3+100000+61;
        //提交文件已传输
        int TEACHER_GET_FILE_TRANS_ADD = diff*3+100000+62;
        //提交老师在线学生的列表和相关接下来要传的内容
        int TEACHER_PUSH_STUDENT_ONLINE = diff*3+100000+63;
        //推送预习
        int TEACHER_PUSH_LEARNING_SUM = diff*3+100000+64;
        //推送历史的展示课程
        int TEACHER_PUSH_SHOW_HISTORY = diff*3+100000+65;
        //推送历史课程的详细
        int TEACHER_PUSH_SHOW_HISTORY_DETAIL = diff*3+100000+66;
        //推送课程目标
        int TEACHER_PUSH_LEARN_GOAL = diff*3+100000+67;
        //获取智能测验的历史
        int GET_AI_EXE_HISTORY = diff*3+100000+68;
        //解析智能测验的WEB页面数据
        int PARSE_AI_WEB_DATA =diff*3+100000+69;
        //获取评论列表
        int TEACHER_PUSH_EVALUATION = diff*3+100000+70;
        //获取投票列表
        int GET_VOTE_LIST = diff*3+100000+71;
        //学生参加投票
        int STUDENT_VOTE = diff*3+100000+72;
        //老师发起投票
        int TEACHER_START_VOTE = diff*3+100000+73;
        //老师结束投票
        int TEACHER_END_VOTE = diff*3+100000+74;
        //老师发起抢答
        int TEACHER_ADD_RUSH = diff*3+100000+76;


        /**
         * Offsets 75 to 89 are written out of numeric order (76 before 75, 85 before 77, 89 before
         * 88). Only the value identifies a command, so a new entry must take an offset that no
         * line here already uses; a duplicate would also fail to compile wherever two of them
         * share a switch.
         */
        int GET_VOTE_BY_ID = diff*3+100000+75;
        //计时器
        int TEACHER_MAX_TIMMER = diff*3+100000+85;
        int GET_RUSH_LIST = diff*3+100000+77;
        int GET_RUSH_BY_ID = diff*3+100000+78;
        int TEACHER_EDN_RUSH = diff*3+100000+79;
        int STUDENT_RUSH_ACTION = diff*3+100000+80;
        /**
         * Timer commands use offsets 81 to 84, and TEACHER_MAX_TIMMER above uses 85, giving
         * 3,100,081 to 3,100,085.
         */
        int TEACHER_CREATE_TIMMER = diff*3+100000+81;
        int TEACHER_PAUSE_TIMMER = diff*3+100000+82;
        int TEACHER_END_TIMMER = diff*3+100000+83;
        int TEACHER_GET_CURRENT_TIMMER = diff*3+100000+84;
        //选择题
        int TEACHER_CHOOSE_ANSWER_CREATE = diff*3+100000+86;
        int TEACHER_CHOOSE_ANSWER_END = diff*3+100000+87;
        int GET_CHOOSE_ANSWER_BY_ID = diff*3+100000+89;
        int STUDENT_GET_CHOOSE_ANSWER_LIST = diff*3+100000+88;
        //选择回答
        int CHOOSE_ANSWER_STUDENT_COMMAND = diff*3+100000+90;
        int CHOOSE_ANSWER_TEACHER_COMMAND = diff*3+100000+91;
        int CHOOSE_ANSWER_STUDENT_END=diff*3+100000+92;
        int RUSH_TEACHER_CLOSE_RUSH=diff*3+100000+93;
        int CHOOSE_TEACHER_CLOSE_CHOOSE=diff*3+100000+94;
        int VOTE_TEACHER_CLOSE_VOTE=diff*3+100000+95;
        int VOTE_TEACHER_PUSH_NOTE_STATISTICS=diff*3+100000+96;
        int PROJECTIONSET_TEACHER_SAVE=diff*3+100000+97;
        int PROJECTIONSET_TEACHER_GET=diff*3+100000+98;
        int OTHERSET_TEACHER_GET=diff*3+100000+99;
        int SHOWAPPSET_TEACHER_SAVE =diff*3+100000+100;

        int TEACHER_PUSH_CONNECT=diff*3+100000+101;
        int CLASSCANLEAVE_TEACHER_SAVE=diff*3+100000+102;
        int TEACHER_PUSH_EXERCISES=diff*3+100000+103;
        //获取当前课堂练习
        int TEACHER_GET_EXERCISES=diff*3+100000+104;
        //旋转图片
        int TEACHER_ROTATE_IMG=diff*3+100000+105;
        int TEACHER_MARK_COLLECTION=diff*3+100000+106;
        int TEACHER_MARK_EXAM_ANSWER=diff*3+100000+107;
        int TEACHER_DELETE_SHOW_COMMIT=diff*3+100000+108;
        int TEACHER_CHANGE_SHOW_STU_WEB=diff*3+100000+109;

        /**
         * The second block starts at +110,000, so its lowest code, 3,110,001, stays above the
         * highest +100,000 code, 3,100,109. Offsets here cover 1 to 16 once each, in the order
         * written rather than numerically.
         */
        int PUSH_TASK_RET = diff*3+110000+1;
        int TEACHER_CHANGE_MASTER_STATUS_RET = diff*3+110000+16;
        //老师端获取学生的推送状态
        int GET_PUSHING_RET = diff*3+110000+2;

        int STUDENT_GET_MIRROR_INFO_RET=diff*3+110000+3;

        int TEACHER_START_REMOTE_CONTROL_RET = diff*3+110000+4;
        int TEACHER_MIRROR_PUSH_OPTION_RET = diff*3+110000+5;
        int TEACHER_GET_MIRROR_PUSH_INFO_RET = diff*3+110000+6;
        int TEACHER_REAL_TIME_PUSH_FILE_RET=diff*3+110000+13;
        int TEACHER_QUIT_CLASS_RET=diff*3+110000+14;

        int TEACHER_GET_DEMO_INFO_RET=diff*3+110000+9;
        int OPTION_LOCK_SCREEN_RET=diff*3+110000+12;

        int GET_LOCK_SCREEN_STATE_RET=diff*3+110000+11;
        int TEACHER_GET_BROADCAST_INFO_RET = diff*3+110000+7;
        int TEACHER_OPTION_DEMO_RET = diff*3+110000+10;
        int TEACHER_OPTION_BROADCAST_RET = diff*3+110000+8;
        int TEACHER_GET_MASTER_STATUS_RET= diff*3+110000+15;

    }

    /**
     * Codes diff*4 + n for n from 1 to 48 and diff*4 + 100000 + n for n from 1 to 10, giving
     * 4,000,001 to 4,000,048 and 4,100,001 to 4,100,010. This band has no fixed offset relation to
     * RQ or RS: TEACHER_DELETE_SHOW_COMMIT is 4,000,047 here but 2,100,108 in RQ.
     */
    interface  BC{
        /**
         * diff*4 + 1 = 4,000,001, the lowest code in this interface.
         */
        int FileTransStateChange=diff*4+1;
        int STARTCOURSE=diff*4+2;
        int SHOWBOARDDELETE=diff*4+3;
        int SHOWBOARDADD=diff*4+4;
        int SHOWBOARDSTOPRECEIVE=diff*4+5;
        int SHOWBOARDUPATESTATE=diff*4+6;

        //测验
        int EXAMBOARDADD=diff*4+7;
        int EXAMBOARDDELETE=diff*4+8;
        int EXAMBOARDSTOP=diff*4+9;
        int EXAMBOARDSTART=diff*4+10;
        int EXAMBOARDUPDATE=diff*4+11;
        //老师推送文件
        int FILETRANSADD=diff*4+12;
        //学生端文件状态检测
        int FILETRANSUPATE=diff*4+13;
        int LESSONCANLEAVE=diff*4+14;

        int EXAM_BOARD_ANSWER_UPDATE=diff*4+15;
        int EXAM_BOARD_SET_TYPICAL=diff*4+16;
        int LOCATION_COURSE=diff*4+17;
        //老师推送文件(和学生没关系)
        int TEACHER_PUSH_FILE_STATE_CHANGE = diff*4+18;
        //老师推送文件(和学生没关系)
        int TEACHER_PUSH_FILE_ADD = diff*4+19;
        int LEARN_GOALS_CHANGE = diff*4+20;
        //老师更改白板的布局
        int SHOWBAROD_CONFIG_CHANGE = diff*4+21;
        int SHOWBAROD_COLLECTION_CHANGE = diff*4+22;
        int STUDENT_CONNECT_CHANGE = diff*4+23;
        //老师文件传输的状态
        int TEACHER_FILE_TRANS_STATE_CHANGE = diff*4+24;

        //学生投票
        int VOTE_ADD = diff*4+25;

        //投票结束
        int VOTE_END = diff*4+26;

        //老师更改投票作答
        int VOTE_STATE_CHANGE = diff*4+27;

        //更新投票计时
        int VOTE_TIME_TICK = diff*4+28;

        //抢答创建
        int RUSH_CREATE = diff*4+29;
        //抢答开始
        int RUSH_START = diff*4+30;
        //抢答结束
        int RUSH_END = diff*4+31;
        //抢答状态变更
        int RUSH_STATE_CHANGE = diff*4+32;
        //计时器更新
        int TIMER_TICK = diff*4+33;
        //计时器状态变更
        int TIMER_STATE_CHANGE = diff*4+34;
        //学生更新选择回答
        int CHOOSE_ANSWER_STATE_CHANGE = diff*4+35;
        //回答时学生发送消息
        int CHOOSE_ANSWER_ADD = diff*4+36;
        //老师关闭抢答
        int RUSH_CLOSE = diff*4+37;

        /**
         * This line takes offset 39 and VOTE_CLOSE takes 38, so the written order swaps them; the
         * run 1 to 48 still has each offset exactly once.
         */
        int SHOW_STU_APP = diff*4+39;
        int VOTE_CLOSE = diff*4+38;

        int PROJECTIONSET_CHANGE = diff*4+40;
        int OTHERSET_CHANGE = diff*4+41;
        //老师发送练习作答
        int MASTER_EXERCISES_CHANGE = diff*4+42;
        //退出课堂
        int QUITCLASS = diff*4+43;
        //旋转图片
        int ROTATE_IMG = diff*4+44;
        //老师收藏学生作品到作品集
        int MARK_COLLECTION = diff*4+45;
        //老师批阅测验的位置
        int MARK_EXAM_ANSWER = diff*4+46;
        //老师关闭讲解的时候删除学生提交的展示
        int TEACHER_DELETE_SHOW_COMMIT=diff*4 + 47;

        /**
         * 4,000,048, the highest offset in the first block; the next free one is 49.
         */
        int SHOW_STU_WEB = diff*4 + 48;
        //投屏
        int STUDENT_BROADCAST_CHANGE=diff*4 + 2+100000;
        /**
         * Together with STUDENT_BROADCAST_CHANGE just above at offset 2, this +100000 block covers
         * offsets 1 to 10 once each, written in the order 2, 3, 1, 5, 6, 7, 8, 9, 10, 4; this line
         * is 4,100,003.
         */
        int DEMONSTRATION_CHANGE=diff*4 + 3+100000;
        int START_MIRROR=diff*4 + 1+100000;
        int TEACHER_MIRROR_PUSH_INFO_CHANGE=diff*4 + 5+100000;
        // 远程控制投屏
        int TEACHER_REMOTE_CONTROL_MIRROR_INFO_CHANGE=diff*4 + 6+100000;
        int TEACHER_BROADCAST_INFO_CHANGE= diff*4 + 7+100000;
        int TEACHER_DEMO_INFO_CHANGE= diff*4 + 8+100000;
        int LOCK_SCREEN_STATE_CHANGE= diff*4 + 9+100000;
        /**
         * 4,100,010, the largest code anywhere in the interface. Every code stays far below
         * Integer.MAX_VALUE (2,147,483,647), so the int arithmetic here cannot overflow.
         */
        int MASTER_STATUS_CHANGE= diff*4 + 10+100000;
        // 老师学生对文件的传输

        int FILE_TRANSMIT=diff*4 + 4+100000;

    }

    /**
     * Codes diff*2 + 100000 + n and diff*2 + 110000 + n, the lowest band of the three nested
     * groups; each is exactly one diff below the RS entry with the same offset.
     */
    interface RQ {
        /**
         * 2,000,000 + 100,000 + 11 = 2,100,011, the smallest value in this interface;
         * RS.HELLOWORLD is 3,100,011.
         */
        int HELLOWORLD = diff * 2 + 100000 + 11;
        int STARTGAME = diff * 2 + 100000 + 12;
        int STARTCHAT = diff * 2 + 100000 + 13;
        //消息
        int MESSAGE = diff * 2 + 100000 + 14;
        //文件传输
        int STARTFILETRANS = diff * 2 + 100000 + 15;
        //获取当前课程信息
        int GETCURRENTCOURSE = diff * 2 + 100000 + 16;
        //获取白板列表，返回详情带白板内容
        int GETBOARDLIST = diff * 2 + 100000 + 17;
        int GETBOARDBYID = diff * 2 + 100000 + 18;
        //讲解展示---展示当前的白板,可点赞和提交评论
        int COMMITSHOW = diff * 2 + 100000 + 19;
        //获取学生列表,及当前的举手的同学
        int ALLSTUDENTLIST = diff * 2 + 100000 + 20;
        //获取测验的列表和中的作答信息
        int GETEXAMBOARDLIST = diff * 2 + 100000 + 21;
        int GETEXAMBOARDBYID = diff * 2 + 100000 + 22;
        //提交答案
        int EXAMCOMMIT = diff * 2 + 100000 + 23;
        int EXAMITEMCOMMIT = diff * 2 + 100000 + 24;
        //获取文件列表
        int GETFILELIST = diff * 2 + 100000 + 25;
        //获取一个文件
        int GETFILEBYID = diff * 2 + 100000 + 26;
        //提交文件或者文件状态
        int POSTFILESTATE = diff * 2 + 100000 + 27;

        //老师添加一个白板,供下一次的展示
        int TEACHER_ADD_BOARD = diff * 2 + 100000 + 28;
        //停止展示白板,目前是对讲解展示的控制
        int TEACHER_STOP_SHOW_BOARD = diff * 2 + 100000 + 29;
        int TEACHER_MARK_SHOW_BOARD = diff * 2 + 100000 + 30;
        //老师更换课程,包括课程和班级
        int TEACHER_CHANGE_COURSE = diff * 2 + 100000 + 31;
        //推送白板消息
        int TEACHER_PUSH_WHITE_BOARD = diff * 2 + 100000 + 32;
        //推送展示白板
        int TEACHER_PUSH_SHOW_BOARD = diff * 2 + 100000 + 33;
        //测验
        int TEACHER_EXAM_ADD_BOARD = diff * 2 + 100000 + 34;
        int TEACHER_EXAM_DELETE_BOARD = diff * 2 + 100000 + 35;
        int TEACHER_EXAM_START_BOARD = diff * 2 + 100000 + 36;
        int TEACHER_EXAM_SET_ANSWER = diff * 2 + 100000 + 37;
        int TEACHER_EXAM_STOP_BOARD = diff * 2 + 100000 + 38;
        int TEACHER_EXAM_BOARD_SET_TYPICAL = diff * 2 + 100000 + 39;
        //老师推送文件
        int TEACHER_PUSHFILE_ADD = diff * 2 + 100000 + 40;
        //取消文件推送
        int TEACHER_PUSHFILE_CANCLE = diff * 2 + 100000 + 41;
        //重传文件
        int TEACHER_PUSHFILE_RETRY = diff * 2 + 100000 + 42;
        //老师获取目前正在推送的信息
        int TEACHER_GET_PUSH_LIST = diff * 2 + 100000 + 43;
        int GET_LEARNING_GOAL = diff*2+100000+44;
        int TEACHER_CHANGE_LEARNING_GOAL = diff*2+100000+45;
        //老师推送展示课程内容
        int TEACHER_SHOW_ADD_BOARD = diff*2+100000+46;
        //老师删除某一项展示
        int TEACHER_SHOW_DELETE_BOARD = diff*2+100000+47;
        //老师对某项展示的评价
        int TEACHER_SHOW_BOARD_LIKE = diff*2+100000+48;
        //学生的集赞
        int STUDENT_SHOW_BOARD_LIKE = diff*2+100000+49;
        //通知学生，改变对讲时的相关配置
        int TEACHER_CHANGE_SHOW_BOARD_CONFIG = diff*2+100000+50;
        //老师推送展示历史布局
        int TEACHER_PUSH_HISTORY_SHOW_BOARD = diff*2+100000+51;
        //老师请求获取当前的展示内容
        int TEACHER_PUSH_SHOW_BOARD_MAIN_VIEW = diff*2+100000+52;
        //老师通知学生将该内容加入收藏。
        int TEACHER_SHOWBOARD_ADD_COLLECTION = diff*2+100000+53;
        //老师通知学生将该收藏移除
        int TEACHER_SHOWBOARD_DELETE_COLLECTION = diff*2+100000+54;
        //学生通知老师将该内容添加至个人的收藏
        int STUDENT_SHOWBOARD_ADD_COLLECTION = diff*2+100000+55;
        //获得收藏列表
        int SHOWBOARD_GET_COLLECTION = diff*2+100000+56;
        //请求收藏的详情
        int TEACHER_PUSH_COLLECTION_DETAIL = diff*2+100000+57;
        //请求对比内容
        int TEACHER_PUSH_SHOW_BOARD_COMPARE = diff*2+100000+58;
        //老师重新开始测验
        int TEACHER_EXAM_RE_START_BOARD = diff*2+100000+59;
        //获取所有的在线学生
        int TEACHER_GET_ONLINE_STUDENTS = diff*2+100000+60;
        //获取传输列表
        int TEACHER_GET_FILE_TRANS_LIST = diff*2+100000+61;
        //提交文件已传输
        int TEACHER_GET_FILE_TRANS_ADD = diff*2+100000+62;
        //提交老师在线学生的列表和相关接下来要传的内容
        int TEACHER_PUSH_STUDENT_ONLINE = diff*2+100000+63;
        //推送预习
        int TEACHER_PUSH_LEARNING_SUM = diff*2+100000+64;
        //推送历史的展示课程
        int TEACHER_PUSH_SHOW_HISTORY = diff*2+100000+65;
        //推送历史课程的详细
        int TEACHER_PUSH_SHOW_HISTORY_DETAIL = diff*2+100000+66;
        //推送课程目标
        int TEACHER_PUSH_LEARN_GOAL = diff*2+100000+67;
        //获取智能测验的历史
        int GET_AI_EXE_HISTORY = diff*2+100000+68;
        //解析智能测验的WEB页面数据
        int PARSE_AI_WEB_DATA =diff*2+100000+69;
        //获取评论列表
        int TEACHER_PUSH_EVALUATION = diff*2+100000+70;
        //获取投票列表
        int GET_VOTE_LIST = diff*2+100000+71;
        //学生参加投票
        int STUDENT_VOTE = diff*2+100000+72;
        //老师发起投票
        int TEACHER_START_VOTE = diff*2+100000+73;
        //老师结束投票
        int TEACHER_END_VOTE = diff*2+100000+74;
        //老师发起抢答
        int TEACHER_ADD_RUSH = diff*2+100000+76;


        /**
         * As in RS, offsets 75 to 89 are written out of order here; each offset matches its RS
         * twin, which keeps the two lists exactly one diff apart.
         */
        int GET_VOTE_BY_ID = diff*2+100000+75;
        //计时器
        int TEACHER_MAX_TIMMER = diff*2+100000+85;
        int GET_RUSH_LIST = diff*2+100000+77;
        int GET_RUSH_BY_ID = diff*2+100000+78;
        int TEACHER_EDN_RUSH = diff*2+100000+79;
        int STUDENT_RUSH_ACTION = diff*2+100000+80;
        int TEACHER_CREATE_TIMMER = diff*2+100000+81;
        int TEACHER_PAUSE_TIMMER = diff*2+100000+82;
        int TEACHER_END_TIMMER = diff*2+100000+83;
        int TEACHER_GET_CURRENT_TIMMER = diff*2+100000+84;
        //选择题
        int TEACHER_CHOOSE_ANSWER_CREATE = diff*2+100000+86;
        int TEACHER_CHOOSE_ANSWER_END = diff*2+100000+87;
        int GET_CHOOSE_ANSWER_BY_ID = diff*2+100000+89;
        int STUDENT_GET_CHOOSE_ANSWER_LIST = diff*2+100000+88;
        //选择回答
        int CHOOSE_ANSWER_STUDENT_COMMAND = diff*2+100000+90;
        int CHOOSE_ANSWER_TEACHER_COMMAND = diff*2+100000+91;
        int CHOOSE_ANSWER_STUDENT_END=diff*2+100000+92;
        int RUSH_TEACHER_CLOSE_RUSH=diff*2+100000+93;
        int CHOOSE_TEACHER_CLOSE_CHOOSE=diff*2+100000+94;
        int VOTE_TEACHER_CLOSE_VOTE=diff*2+100000+95;
        int VOTE_TEACHER_PUSH_NOTE_STATISTICS=diff*2+100000+96;
        int PROJECTIONSET_TEACHER_SAVE=diff*2+100000+97;
        int PROJECTIONSET_TEACHER_GET=diff*2+100000+98;
        int OTHERSET_TEACHER_GET=diff*2+100000+99;
        int SHOWAPPSET_TEACHER_SAVE =diff*2+100000+100;

        int TEACHER_PUSH_CONNECT=diff*2+100000+101;
        int CLASSCANLEAVE_TEACHER_SAVE=diff*2+100000+102;
        int TEACHER_PUSH_EXERCISES=diff*2+100000+103;
        //获取当前课堂练习
        int TEACHER_GET_EXERCISES=diff*2+100000+104;
        //旋转图片
        int TEACHER_ROTATE_IMG=diff*2+100000+105;
        int TEACHER_MARK_COLLECTION=diff*2+100000+106;
        int TEACHER_MARK_EXAM_ANSWER=diff*2+100000+107;
        int TEACHER_DELETE_SHOW_COMMIT=diff*2+100000+108;
        int TEACHER_CHANGE_SHOW_STU_WEB=diff*2+100000+109;

        /**
         * 2,110,001. As in the RS block, offsets 1 to 16 appear once each, and this entry pairs
         * with RS.PUSH_TASK_RET at 3,110,001.
         */
        int PUSH_TASK_REQ = diff*2+110000+1;
        int TEACHER_CHANGE_MASTER_STATUS_REQ = diff*2+110000+16;
        //老师端获取学生的推送状态
        int GET_PUSHING_REQ = diff*2+110000+2;

        int STUDENT_GET_MIRROR_INFO_REQ=diff*2+110000+3;

        int TEACHER_START_REMOTE_CONTROL_REQ = diff*2+110000+4;

        int TEACHER_MIRROR_PUSH_OPTION_REQ = diff*2+110000+5;
        int TEACHER_GET_MIRROR_PUSH_INFO_REQ = diff*2+110000+6;
        // 老师学生对文件的传输
        int TEACHER_REAL_TIME_PUSH_FILE_REQ=diff*2+110000+13;
        int TEACHER_QUIT_CLASS_REQ=diff*2+110000+14;
        int TEACHER_GET_DEMO_INFO_REQ=diff*2+110000+9;

        int OPTION_LOCK_SCREEN_REQ = diff*2+110000+12;

        int GET_LOCK_SCREEN_STATE_REQ = diff*2+110000+11;

        int TEACHER_GET_BROADCAST_INFO_REQ = diff*2+110000+7;
        int TEACHER_OPTION_DEMO_REQ = diff*2+110000+10;
        int TEACHER_OPTION_BROADCAST_REQ = diff*2+110000+8;
        /**
         * 2,110,015, written last, although the block's largest code is
         * TEACHER_CHANGE_MASTER_STATUS_REQ at 2,110,016.
         */
        int TEACHER_GET_MASTER_STATUS_REQ = diff*2+110000+15;

    }

}
