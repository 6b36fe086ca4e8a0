/*
 * Collects the app's server endpoints and a few preference helpers in one static class. The
 * helpers read and write one private SharedPreferences file through a Context that is captured
 * when the class is initialized. Most endpoints are compile-time String constants built from the
 * same hard-coded base prefix plus a path and query. Most of those end in an empty token=
 * parameter that callers complete by appending a token, while three use %s slots that are filled
 * with String.format instead.
 */
package com.example.hunanwounicom.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.hunanwounicom.BaseApplication;

public class Constant {
    /**
     * Evaluated once, when Constant is initialized, and every preference helper reuses that same
     * reference. Reading one of the compile-time String constants does not trigger initialization,
     * because those values are inlined; the first call to a helper or a read of id does.
     */
    private static Context context = BaseApplication.getContext();
    /**
     * Looks up the private preferences file named zongbu_small on each call. All four history
     * helpers go through this method, so they share one file and one set of keys.
     */
    public static SharedPreferences getSP() {

        return context.getSharedPreferences("zongbu_small",
                Context.MODE_PRIVATE);
    }

    /**
     * A mutable static field with no initializer, so it is null until some caller assigns it.
     * Every reader sees whatever was last assigned, with no synchronization.
     */
    public static String id;
    /**
     * Returns the saved fileHistory value, or the root "/" when that key has never been written.
     */
    public static String getFileHistory() {
        //e.g. /test1/test2/test33/
        return getSP().getString("fileHistory", "/");
    }

    /**
     * Overwrites the fileHistory key. commit() writes synchronously on the calling thread before
     * returning, and its boolean result is ignored here.
     */
    public static void setFileHistory(String fileHis) {
        getSP().edit().putString("fileHistory",fileHis).commit();
    }

    /**
     * Reads historyForSearch as a single String and returns the empty default when nothing has
     * been stored. Splitting the value into separate entries is not done here.
     */
    public static String getHistoryForSearch() {
        return getSP().getString("historyForSearch","");
    }

    /**
     * putString replaces the whole stored value with aim, so nothing from the previous search
     * history is kept unless aim already contains it.
     */
    public static void setHistoryForSearch(String aim) {
        getSP().edit().putString("historyForSearch",aim).commit();
    }


    /**
     * Neither of these two ends in the token= parameter that most entries below carry.
     */
    public static final String CODE = "http://203.0.113.88:56788/infoSysIM/" + "code.do?method=getCode";
    public static final String LOGIN = "http://203.0.113.88:56788/infoSysIM/" + "staff.do";

    /**
     * Callers complete this by appending a token: for a token abc the request ends in
     * &source=android&token=abc. Each prefix is a literal rather than a reference to Basic, so
     * editing Basic does not move this endpoint or those that follow.
     */
    public static final String GetUserInfoFromService = "http://203.0.113.88:56788/infoSysIM/" + "staff.do?method=getStaffByUserName&source=android&token=";
    public static final String NewNote = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=sysMsg&source=android&token=";
    public static final String GetPublisherFromService = "http://203.0.113.88:56788/infoSysIM/" + "talk.do?method=findProblemByRongTalkId&source=android&token=";
    /**
     * The same string as GetDiscussPeoplesInformation on the next line. They are independent
     * constants, so editing one leaves the other unchanged.
     */
    public static final String PopWindow_close2 = "http://203.0.113.88:56788/infoSysIM/" + "talk.do?method=getTalkPeopleByRongId&source=android&token=";
    public static final String GetDiscussPeoplesInformation = "http://203.0.113.88:56788/infoSysIM/" + "talk.do?method=getTalkPeopleByRongId&source=android&token=";
    public static final String GetTitleFromId = "http://203.0.113.88:56788/infoSysIM/" + "group.do?method=getGroupByGroupId&source=android&token=";
    public static final String GetUserTypeFromService = "http://203.0.113.88:56788/infoSysIM/" + "staff.do?method=getSysTypePeopleRelationUserList&source=android&token=";
    /**
     * Ends in a bare "?" rather than token=, so the caller supplies the whole query string.
     */
    public static final String GetUserInforFromService = "http://203.0.113.88:56788/infoSysIM/" + "userAuth.do?";
    public static final String GetGroupIdFromServiceToRongTalkId = "http://203.0.113.88:56788/infoSysIM/" + "talk.do?method=getProblemIdByRongTalkId&source=android&token=";
    public static final String GetGroupAndDiscussForMine = "http://203.0.113.88:56788/infoSysIM/" + "group.do?method=getMyGroupByCode&source=android&token=";
    public static final String GetGroupAndDiscussForPeopleList = "http://203.0.113.88:56788/infoSysIM/" + "group.do?method=getPeopleByGroupId&source=android&token=";

    public static final String NOTICET = "http://203.0.113.88:56788/infoSysIM/" + "notice/getNoticeList.do?source=android&token=";
    public static final String LIST = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=getProblemBySysType&source=android&token=";
    /**
     * Calls the same getSysTypeList method as ProblemSend_SysList but fixes pageNum=1 and
     * pageSize=10, so it always requests the first page of ten. HOTTEAM, HOTEXTERP and NEWPRO fix
     * their paging the same way.
     */
    public static final String ZHUANYELIST = "http://203.0.113.88:56788/infoSysIM/" + "sysType.do?method=getSysTypeList&pageNum=1&pageSize=10&source=android&token=";
    public static final String HOTTEAM = "http://203.0.113.88:56788/infoSysIM/" + "sysType.do?method=getHotGroupList&pageNum=1&pageSize=10&source=android&token=";
    public static final String HOTEXTERP = "http://203.0.113.88:56788/infoSysIM/" + "staff.do?method=getHotHandlerList&pageNum=1&pageSize=10&source=android&token=";
    public static final String NEWPRO = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=getNewProblemList&pageNum=1&pageSize=10&source=android&token=";
    public static final String SEARCH = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getProblemByTitle&source=android&token=";
    public static final String Note = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getProblemLog&source=android&token=";
    public static final String PINGJIA = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getLevelByProblemId&source=android&token=";
    public static final String GetTotalScoreFromService = "http://203.0.113.88:56788/infoSysIM/" + "score.do?method=getTotalScoreAndRank&source=android&token=";
    public static final String WorkBenchDetailsForClose = "http://203.0.113.88:56788/infoSysIM/" + "problemProcess.do?method=getProblemProcessById&source=android&token=";
    public static final String GetHistoryFromService = "http://203.0.113.88:56788/infoSysIM/" + "msg.do?method=getMsgByGroupId&source=android&token=";
    public static final String GetHistoryFromService1 = "http://203.0.113.88:56788/infoSysIM/" + "msg.do?method=getMsgByRongTalkId&source=android&token=";

    public static final String SaveMessageForEveryOne = "http://203.0.113.88:56788/infoSysIM/" + "msg.do?method=msgRongTalkSave&source=android&token=";
    public static final String SubmitAllValueForUpdateToBase = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=updateProblemToKfs&source=android&token=";
    public static final String SaveFileToServiceForConversation = "http://203.0.113.88:56788/infoSysIM/" + "group.do?method=uploadGroupAttach&source=android&token=";
    public static final String GetHistoryFileFromService = "http://203.0.113.88:56788/infoSysIM/" + "group.do?method=getGroupAttach&source=android&token=";
    public static final String DeleteFileFromService = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=deleteAttach&source=android&token=";
    public static final String GetSysTypeForUpdateToBase = "http://203.0.113.88:56788/infoSysIM/" + "sysType.do?method=getKfsSysTypeList&source=android&token=";
    public static final String GetPermissionForUpdateBase = "http://203.0.113.88:56788/infoSysIM/" + "sysType.do?method=getSupportUser&source=android&token=";
    /**
     * Identical to GetUserInfoFromService; both call getStaffByUserName.
     */
    public static final String GetPermissionForSendIt = "http://203.0.113.88:56788/infoSysIM/" + "staff.do?method=getStaffByUserName&source=android&token=";
    public static final String ProblemSend_SysOfPeople = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getPeopleByUserAndOrg&source=android&token=";
    /**
     * Differs from ProblemSend_SysOfPeople only in the ByScenceTwo method name. ProblemSend2 and
     * ProblemSend3 split ProblemSend by scence in the same way.
     */
    public static final String ProblemSend_SysOfPeople1 = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getPeopleByUserAndOrgByScenceTwo&source=android&token=";
    //问题发布用，获取相应的部门
    public static final String ProblemSend_SysList = "http://203.0.113.88:56788/infoSysIM/" + "sysType.do?method=getSysTypeList&source=android&token=";
    public static final String GetSysListFromService = "http://203.0.113.88:56788/infoSysIM/" + "problemSystem/getProbemSystemList.do?source=android&token=";
    public static final String WorkBenchMyDealWithWaitForClose = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=handleAndWaitConfirm&source=android&token=";
    public static final String PopWindow_Confirm = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=waitConfirmProblem&source=android&token=";
    public static final String WorkBenchDaiBanWaitConfirm = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=handleAndHandle&source=android&token=";
    public static final String WorkBenchMyInClose = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=createAndClose&source=android&token=";
    public static final String WorkBenchDaiBanWaitClose = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=createOnWaitConfirm&source=android&token=";
    public static final String WorkBenchDetails = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getProblemById&source=android&token=";
    public static final String WorkBenchMyInWaitConfirm = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=createOnHandle&source=android&token=";
    public static final String WorkBenchMyDealWithForClose = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=handleAndClose&source=android&token=";
    public static final String WorkBenchMyAppealIn = "http://203.0.113.88:56788/infoSysIM/" + "problemList.do?method=myJoin&source=android&token=";
    //问题发布用，获取问题处理人
    public static final String ProblemSend_DealWithPeople = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getHandlerListByTeamName&source=android&token=";
    //问题发布用，分派问题
    public static final String ProblemSend = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=assignProblem&source=android&token=";
    public static final String ProblemSend3 = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=assignProblemForScenceThree&source=android&token=";
    public static final String ProblemSend2 = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=assignProblemForScenceTwo&source=android&token=";
    public static final String PopWindow_close1 = "http://203.0.113.88:56788/infoSysIM/" + "detail.do?method=saveProblemEvaluation&source=android&token=";
    public static final String UploadFileToService = "http://203.0.113.88:56788/infoSysIM/" + "plupload/problemFileUpload.do?source=android&token=";
    public static final String UploadFileToServiceForConversation = "http://203.0.113.88:56788/infoSysIM/" + "plupload/groupFileUpload.do?source=android&token=";
    public static final String SaveFileToServiceForProblemConversation=
        "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=uploadProblemAttach&source=android&token=";
    public static  final String GetHistoryFileFromService_Problem=
        "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getProblemAttach&source=android&token=";

    public static final String ProblemSend_scence_List1 = "http://203.0.113.88:56788/infoSysIM/" + "sysType.do?method=getSysTypeListForScence&source=android&token=";
    public static final String ProblemSend_scence_List2 = "http://203.0.113.88:56788/infoSysIM/" + "sysType.do?method=getScenceNameList&source=android&token=";



    /**
     * The same URL as ProblemSend_SysOfPeople, but a separate constant, so editing only one makes
     * them differ.
     */
    public static final String PopWindow_Update = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=getPeopleByUserAndOrg&source=android&token=";
    public static final String GetPermissionForUpdate = "http://203.0.113.88:56788/infoSysIM/" + "problemState.do?method=getProblemState&source=android&token=";
    /**
     * Filled with String.format, with the staff code first and the token second. For example,
     * String.format(GetPermissionForUpdate_Account, "s1", "abc") ends in
     * staffCode=s1&source=android&token=abc. Appending a token instead of formatting would leave
     * literal %s text in the request.
     */
    public static final String GetPermissionForUpdate_Account = "http://203.0.113.88:56788/infoSysIM/" + "kfs/getUserState.do?staffCode=%s&source=android&token=%s";
    /**
     * Built from SERVICEIP, a different host from the shared prefix. SERVICEIP is declared further
     * down, but as a constant variable it is folded in at compile time, so TP already holds the
     * full URL. If SERVICEIP stopped being a compile-time constant, TP would be built while
     * SERVICEIP is still null and would start with "null".
     */
    public static final String TP = Constant.SERVICEIP + "helpyourself/wapSysTypeSpecialController/getImgPathForAppIndex.do?type=1";
    public static final String PopWindow_ReOpen_submit = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=continueProblem&source=android&token=";
    //提问知道用
    public static final String SubmitOfAskQuestion = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=createTalkByProblem&source=android&token=";
    public static final String PopWindow_Update_Submit = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=updateProblem&source=android&token=";
    public static final String ProblemSend_Amend = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=upDateProblem&source=android&token=";
    public static final String PopWindow_Close = "http://203.0.113.88:56788/infoSysIM/" + "problem.do?method=closeProblem&source=android&token=";
    public static final String GetRongCloudOfToken = "http://203.0.113.88:56788/infoSysIM/" + "chart.do?method=getToken";
    /**
     * Fixes os=android in the query and, like the token fetch above it, has no token parameter.
     */
    public static final String Update = "http://203.0.113.88:56788/infoSysIM/" + "mobile.do?method=getMobileByOs&os=android";
    /**
     * Format order is staff code, then token. pageNumber=1 and pageSize=3 are fixed, so it
     * requests only the first three notices, whereas NOTICET above has no paging and takes an
     * appended token.
     */
    public static final String NOTICE = "http://203.0.113.88:56788/infoSysIM/" + "notice/getNoticeList.do?pageNumber=1&pageSize=3&staffCode=%s&source=android&token=%s";
    /**
     * Format order is notice id, then token: id 12 with token abc gives
     * noticeId=12&source=android&token=abc.
     */
    public static final String NOTICEDETAIL = "http://203.0.113.88:56788/infoSysIM/" + "notice/getNoticeInfo.do?noticeId=%s&source=android&token=%s";
    public static final String GetUserInforToMainActivity = "";

    //文件收发需要的共享常量
    public static final String UserLogUrlBasic = "http://203.0.113.88:56789/kfs/wozhidao/public/";
    /**
     * Uses the same host as the main prefix but a different port, under the UserLogUrlBasic path,
     * and ends in token= like the main endpoints.
     */
    public static final String UploadFileSaveOfUrl = "http://203.0.113.88:56789/kfs/wozhidao/public/im/upload.php?action=2&source=android&token=";
    /**
     * Only the scheme, host and port with a trailing slash, so a path can be joined directly after
     * it.
     */
    public static final String FuJian_DownLoad = "http://203.0.113.88:56789/";


    /**
     * Has the same value as the prefix written out in the entries above, but those entries do not
     * reference it; within this class only ForgetPWURL is derived from Basic.
     */
    public final static String Basic = "http://203.0.113.88:56788/infoSysIM/";
    public static final String ForgetPWURL = Basic + "app/forgetpassword.html";
    /**
     * Uses https and a host different from Basic.
     */
    public final static String Basic_Config = "https://203.0.113.91:10021";
    /**
     * Ends in a slash so paths can be appended directly, as TP does.
     */
    public final static String SERVICEIP = "http://203.0.113.15/";
}
