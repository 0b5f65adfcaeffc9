/*
 * Turns each student-side action into a protocol request object. It wraps that request with the
 * expected response class and the caller's callback in a SocketRequest, then appends it to the
 * request queue of the SocketClient singleton. Most methods first require that the queue exists
 * and the client reports a connection. If not, the methods that take a callback call onFail with a
 * fixed message and queue nothing, while the one-way senders just return. commitShow is the only
 * method that does work on another thread: it uploads a file on the upload manager's thread pool
 * and queues the commit only after the upload returns file info. Several requests are stamped with
 * the current student's id read from SocketClient at call time.
 */
package edu.jalnevan.student.netty.client;

import edu.jalnevan.student.App;
import edu.jalnevan.student.util.Constants;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import the.flash.bean.exam.ExamRespondenceBean;
import the.flash.bean.exam.ExamRespondenceItemBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.filetrans.FileTransmitBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.SocketRequest;
import the.flash.protocol.command.broad.FileTransStateChangeBroad;
import the.flash.protocol.command.broad.demonstration.DemonstrationChangeBoard;
import the.flash.protocol.command.broad.file.FileTransmitBoard;
import the.flash.protocol.command.request.GetCurrentCourseRequest;
import the.flash.protocol.command.request.HelloWorldRequest;
import the.flash.protocol.command.request.MessageRequest;
import the.flash.protocol.command.request.broadcast.StudentGetMirrorInfoRequest;
import the.flash.protocol.command.request.control.GetLockScreenStateRequest;
import the.flash.protocol.command.request.exam.ExamCommitRequest;
import the.flash.protocol.command.request.exam.ExamItemCommitRequest;
import the.flash.protocol.command.request.exam.GetExamBoardByIdRequest;
import the.flash.protocol.command.request.exam.GetExamBoardListRequest;
import the.flash.protocol.command.request.file.PostFileStateRequest;
import the.flash.protocol.command.request.interactive.ChooseAnswerRequest;
import the.flash.protocol.command.request.interactive.RushRequest;
import the.flash.protocol.command.request.interactive.VoteRequest;
import the.flash.protocol.command.request.other.GetLearningGoalRequest;
import the.flash.protocol.command.request.other.OtherSetTeacherGetRequest;
import the.flash.protocol.command.request.other.TeacherGetOnlineStudentsRequest;
import the.flash.protocol.command.request.show.CommitShowRequest;
import the.flash.protocol.command.request.show.GetBoardByIdRequest;
import the.flash.protocol.command.request.show.ShowBoardRequestSum;
import the.flash.protocol.command.response.GetCurrentCourseResponse;
import the.flash.protocol.command.response.HelloWorldResponse;
import the.flash.protocol.command.response.MessageResponse;
import the.flash.protocol.command.response.broadcast.StudentGetMirrorInfoResponse;
import the.flash.protocol.command.response.control.GetLockScreenStateResponse;
import the.flash.protocol.command.response.exam.ExamCommitItemResponse;
import the.flash.protocol.command.response.exam.ExamCommitResponse;
import the.flash.protocol.command.response.exam.GetExamBoardByIdResponse;
import the.flash.protocol.command.response.exam.GetExamBoardListResponse;
import the.flash.protocol.command.response.file.PostFileStateResponse;
import the.flash.protocol.command.response.interactive.ChooseAnswerResponse;
import the.flash.protocol.command.response.interactive.RushResponse;
import the.flash.protocol.command.response.interactive.VoteResponse;
import the.flash.protocol.command.response.other.GetLearningGoalResponse;
import the.flash.protocol.command.response.other.OtherSetTeacherGetResponse;
import the.flash.protocol.command.response.other.TeacherGetOnlineStudentsResponse;
import the.flash.protocol.command.response.show.CommitShowResponse;
import the.flash.protocol.command.response.show.GetBoardByIdResponse;
import the.flash.protocol.command.response.show.GetBoardListResponse;
import the.flash.protocol.command.response.show.ShowBoardResponseSum;

/**
 * Holds no state of its own; every method looks up SocketClient.getInstance() and its queue afresh
 * on each call, so a queue replaced between calls is picked up without any re-initialisation here.
 */
public class SocketApi {

    /**
	 * 发送 HelloWorld 测试消息
	 * 
	 * @param request
	 * @param callBack
	 */
	public static void testSendMessage(HelloWorldRequest request, SocketCallBack<HelloWorldResponse> callBack) {
		// Unlike most methods below, this one adds to the queue without checking the connection,
		// so the request is queued even while isConnect() is false.
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<HelloWorldResponse, HelloWorldRequest>(request, HelloWorldResponse.class, callBack));
	}

    /**
     * 聊天
     * @param request
     * @param callBack
     */
    public static void chat(MessageRequest request, SocketCallBack<MessageResponse> callBack){
        SocketClient.getInstance().getRequestQueue().add(new SocketRequest<MessageResponse, MessageRequest>(request, MessageResponse.class, callBack));
    }

	/**
	 * 广播文件传输状态改变
	 * 
	 * @param request
	 */
	public static void bcFileTransState(FileTransStateChangeBroad request) {
		// Both the response class and the callback are null, so this is one-way: the caller gets
		// no result and no failure notification.
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<>(request, null, null));
	}

	public static void getCurrentCourseId(SocketCallBack<GetCurrentCourseResponse> callBack){
		// The null check comes first so that a missing queue short-circuits the condition; when
		// either test fails, onFail runs synchronously on the caller's thread before this method
		// returns, and no request is queued.
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		// The request carries no parameters; the server is asked for whatever it considers the
		// current course.
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<GetCurrentCourseResponse, GetCurrentCourseRequest>(new GetCurrentCourseRequest(), GetCurrentCourseResponse.class, callBack));
	}

	/**
	 * Uses the same guard and fixed failure message as getCurrentCourseId; only the request and
	 * response types differ.
	 */
	public static void getLeaningGoal(SocketCallBack<GetLearningGoalResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		GetLearningGoalRequest request = new GetLearningGoalRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<GetLearningGoalResponse, GetLearningGoalRequest>(request, GetLearningGoalResponse.class, callBack));
	}

	/**
	 * 作品集
	 */
	public static void getBoardList(SocketCallBack<GetBoardListResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		// The request type is nested in ShowBoardRequestSum while the reply is the standalone
		// GetBoardListResponse; the pairing given here is what ties the reply to this callback.
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<GetBoardListResponse, ShowBoardRequestSum.ShowBoardGetBoardListRequest>(new ShowBoardRequestSum.ShowBoardGetBoardListRequest(), GetBoardListResponse.class, callBack));
	}

	public static void getBoardbyId(String boardId, SocketCallBack<GetBoardByIdResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		GetBoardByIdRequest getBoardByIdRequest = new GetBoardByIdRequest();
		// boardId is passed through as given, including null, unlike getChooseById, which replaces
		// a null id.
		getBoardByIdRequest.setBoardId(boardId);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<GetBoardByIdResponse, GetBoardByIdRequest>(getBoardByIdRequest, GetBoardByIdResponse.class, callBack));
	}

	/**
	 * The parameters are final because the anonymous Runnable below captures them and reads them
	 * later on a pool thread.
	 */
	public static void commitShow(final String boardId, final File file, final String userId, final boolean isLeader, final SocketCallBack<CommitShowResponse> callBack){
		// The connection is checked only here, at call time; the add after the upload is not
		// guarded, so a drop during the upload does not stop the commit from being queued.
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		// The method returns as soon as the task is handed to the executor; onFail for an upload
		// error, and any later queueing, happen on the pool thread.
		App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Builds the upload directory as Constants.SHOW_COMMIT followed by year/month/day,
				// with the month shifted by one because Calendar.MONTH counts from 0; for month
				// index 2 and day 7 the suffix ends in "/3/7".
				FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadFile(file, Constants.SHOW_COMMIT + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				// A null result is treated as the upload failing. The callback gets onFail and no
				// commit request is created.
				if (fileInfoBean == null){
					callBack.onFail("文件上传异常");
				} else {
					CommitShowRequest request = new CommitShowRequest();
					request.setBoardId(boardId);
					// A fresh random UUID is generated for each commit, so calling commitShow
					// twice for the same file produces two distinct commit ids.
					request.setCommitId(UUID.randomUUID().toString());
					request.setFileInfoBean(fileInfoBean);
					request.setUserId(userId);
					request.setLeader(isLeader);
					// teamId is read when the upload finishes, not when commitShow was called, so
					// a change made in between is what gets sent.
					request.setTeamId(SocketClient.getInstance().teamId);
					SocketClient.getInstance().getRequestQueue().add(new SocketRequest<CommitShowResponse, CommitShowRequest>(request, CommitShowResponse.class, callBack));
				}
			}
		});
	}

	/**
	 * A single request type serves both liking and unliking; the like flag selects which. The
	 * caller's userId goes into the request's studentId field.
	 */
	public static void likeShow(String boardId, String targetUserId, String commitId, boolean like, String userId, SocketCallBack<ShowBoardResponseSum.StudentShowBoardLikeResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ShowBoardRequestSum.StudentShowBoardLikeRequest request = new ShowBoardRequestSum.StudentShowBoardLikeRequest();
		request.setBoardId(boardId);
		request.setTargetUserId(targetUserId);
		request.setCommitId(commitId);
		request.setLike(like);
		request.setStudentId(userId);
		// The generic arguments are inferred from the request and the response class here, where
		// other methods spell them out; the pairing is the same.
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<>(request, ShowBoardResponseSum.StudentShowBoardLikeResponse.class, callBack));
	}

	/**
	 * Stores the given file info against the student id. The parameter and setter spelling
	 * sutdentId is kept as the request class defines it.
	 */
	public static void addCollection(String sutdentId, FileInfoBean fileInfoBean, SocketCallBack<ShowBoardResponseSum.StudentShowBoardAddCollectionResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ShowBoardRequestSum.StudentShowBoardAddCollectionRequest request = new ShowBoardRequestSum.StudentShowBoardAddCollectionRequest();
		request.setSutdentId(sutdentId);
		request.setFileInfoBean(fileInfoBean);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ShowBoardResponseSum.StudentShowBoardAddCollectionResponse, ShowBoardRequestSum.StudentShowBoardAddCollectionRequest>(request, ShowBoardResponseSum.StudentShowBoardAddCollectionResponse.class, callBack));
	}

	/**
	 * The reply type ShowBoarGetCollectionResponse is used under the name the response class
	 * declares.
	 */
	public static void getCollectionList(SocketCallBack<ShowBoardResponseSum.ShowBoarGetCollectionResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ShowBoardRequestSum.ShowBoardGetCollectionRequest request = new ShowBoardRequestSum.ShowBoardGetCollectionRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ShowBoardResponseSum.ShowBoarGetCollectionResponse, ShowBoardRequestSum.ShowBoardGetCollectionRequest>(request, ShowBoardResponseSum.ShowBoarGetCollectionResponse.class, callBack));
	}

	/**
	 * Fetches the exam board list with an empty request, using the same guard as the other
	 * queries.
	 */
	public static void getExamBoardList(SocketCallBack<GetExamBoardListResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		GetExamBoardListRequest request = new GetExamBoardListRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<GetExamBoardListResponse, GetExamBoardListRequest>(request, GetExamBoardListResponse.class, callBack));
	}

	public static void getExamBoardById(String boardId, SocketCallBack<GetExamBoardByIdResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		GetExamBoardByIdRequest request = new GetExamBoardByIdRequest();
		request.setBoardId(boardId);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<GetExamBoardByIdResponse, GetExamBoardByIdRequest>(request, GetExamBoardByIdResponse.class, callBack));
	}

	/**
	 * Commits without attaching any answers. The student id is taken from SocketClient's student
	 * info at call time.
	 */
	public static void examCommit(String boardId, SocketCallBack<ExamCommitResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ExamCommitRequest request = new ExamCommitRequest();
		request.setBoardId(boardId);
		request.setStudentId(SocketClient.getInstance().getStudentInfo().getId());
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ExamCommitResponse, ExamCommitRequest>(request, ExamCommitResponse.class, callBack));
	}

    /**
     * Differs from examCommit in two ways: it sets commitOnce to true and attaches the complete
     * answer bean. Both methods expect the same ExamCommitResponse.
     */
    public static void examCommitOnce(String boardId, ExamRespondenceBean examRespondenceBean, SocketCallBack<ExamCommitResponse> callBack){
        if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
            callBack.onFail("网络错误");
            return;
        }
        ExamCommitRequest request = new ExamCommitRequest();
        request.setBoardId(boardId);
        request.setCommitOnce(true);
        request.setExamRespondenceBean(examRespondenceBean);
        request.setStudentId(SocketClient.getInstance().getStudentInfo().getId());
        SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ExamCommitResponse, ExamCommitRequest>(request, ExamCommitResponse.class, callBack));
    }

	/**
	 * This method has no connection guard, so an item commit is queued whether or not the client
	 * is connected.
	 */
	public static void examCommitItem(String boardId, ExamRespondenceItemBean examRespondenceItemBean, SocketCallBack<ExamCommitItemResponse> callBack){
		ExamItemCommitRequest request = new ExamItemCommitRequest();
		request.setBoardId(boardId);
		request.setStudentId(SocketClient.getInstance().getStudentInfo().getId());
		request.setItemBean(examRespondenceItemBean);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ExamCommitItemResponse, ExamItemCommitRequest>(request, ExamCommitItemResponse.class, callBack));
	}

	/**
	 * Returns silently when offline, because there is no caller callback to notify; the receive
	 * state is then never reported.
	 */
	public static void postFileReceiveState(String fileId, boolean isSucess){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			return;
		}
		PostFileStateRequest request = new PostFileStateRequest();
		request.setFileId(fileId);
		request.setSuccess(isSucess);
		request.setStudentId(SocketClient.getInstance().getStudentInfo().getId());
		// The queue is re-read and checked again just before the add, in case it became null after
		// the first check.
		if (SocketClient.getInstance().getRequestQueue() == null) return;
		// A non-null callback with empty bodies is supplied, so any reply or failure for this
		// request is accepted and discarded.
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<PostFileStateResponse, PostFileStateRequest>(request, PostFileStateResponse.class, new SocketCallBack<PostFileStateResponse>() {
			@Override
			public void onSuccess(PostFileStateResponse object) {
			}

			@Override
			public void onFail(String error) {
			}
		}));
	}

	/**
	 * Asks the server for the current broadcast (mirror) information for this student.
	 */
	public static void getBroadcastState(SocketCallBack<StudentGetMirrorInfoResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<StudentGetMirrorInfoResponse, StudentGetMirrorInfoRequest>(new StudentGetMirrorInfoRequest(), StudentGetMirrorInfoResponse.class, callBack));
	}

	/**
	 * state is sent as received, with no range check. The sender is identified by the current
	 * student's id.
	 */
	public static void sendDemonstrationState(int state){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			return;
		}
		DemonstrationChangeBoard board = new DemonstrationChangeBoard();
		board.setState(state);
		board.setId(SocketClient.getInstance().getStudentInfo().getId());
		// The board's own class is given as the response type, together with a null callback, so
		// no reply reaches the caller.
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<>(board, DemonstrationChangeBoard.class, null));
	}

	/**
	 * action and the bean are forwarded unchanged; like sendDemonstrationState, this does nothing
	 * when offline and gives no result to the caller.
	 */
	public static void sendFileTransmitBroad(FileTransmitBean fileTransmitBean, int action){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			return;
		}
		FileTransmitBoard board = new FileTransmitBoard();
		board.setAction(action);
		board.setBean(fileTransmitBean);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<>(board, FileTransmitBoard.class, null));
	}

	/**
	 * Queries the current lock-screen state so the caller can match the teacher's setting.
	 */
	public static void getLockScreenState(SocketCallBack<GetLockScreenStateResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		GetLockScreenStateRequest request = new GetLockScreenStateRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<GetLockScreenStateResponse, GetLockScreenStateRequest>(request, GetLockScreenStateResponse.class, callBack));
	}

	/**
	 * Requests the list of online students with an empty request object.
	 */
	public static void getOnlineStudents(SocketCallBack<TeacherGetOnlineStudentsResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		TeacherGetOnlineStudentsRequest request = new TeacherGetOnlineStudentsRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<TeacherGetOnlineStudentsResponse, TeacherGetOnlineStudentsRequest>(request, TeacherGetOnlineStudentsResponse.class, callBack));
	}

	/**
	 * Retrieves all votes; the request carries no filter.
	 */
	public static void getVoteList(SocketCallBack<VoteResponse.VoteGetListResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		VoteRequest.VoteGetListRequest request = new VoteRequest.VoteGetListRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<VoteResponse.VoteGetListResponse, VoteRequest.VoteGetListRequest>(request, VoteResponse.VoteGetListResponse.class, callBack));
	}

	/**
	 * Looks up one vote by uuid; a null uuid is passed through unchanged.
	 */
	public static void getVoteById(String uuid, SocketCallBack<VoteResponse.VoteGetVoteByIdResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		VoteRequest.VoteGetVoteByIdRequest request = new VoteRequest.VoteGetVoteByIdRequest();
		request.setUuid(uuid);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<VoteResponse.VoteGetVoteByIdResponse, VoteRequest.VoteGetVoteByIdRequest>(request, VoteResponse.VoteGetVoteByIdResponse.class, callBack));
	}

	/**
	 * The selected items go into setVoteUuidList and the vote's own id into setVoteUuid; the voter
	 * is the student from SocketClient's student info.
	 */
	public static void studentVote(String uuid, List<String> items, SocketCallBack<VoteResponse.VoteStudentVoteResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		VoteRequest.VoteStuentVoteRequest request = new VoteRequest.VoteStuentVoteRequest();
		request.setVoteUuid(uuid);
		request.setVoteUuidList(items);
		request.setStudentId(SocketClient.getInstance().getStudentInfo().getId());
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<VoteResponse.VoteStudentVoteResponse, VoteRequest.VoteStuentVoteRequest>(request, VoteResponse.VoteStudentVoteResponse.class, callBack));
	}

	/**
	 * Lists rush (race-to-answer) rounds with an empty request.
	 */
	public static void getRushList(SocketCallBack<RushResponse.RushGetRushListResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		RushRequest.RushGetRushListRequest request = new RushRequest.RushGetRushListRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<RushResponse.RushGetRushListResponse, RushRequest.RushGetRushListRequest>(request, RushResponse.RushGetRushListResponse.class, callBack));
	}

	/**
	 * Fetches one rush round by its uuid, passed through as given.
	 */
	public static void getRushById(String uuid, SocketCallBack<RushResponse.RushGetRushByIdResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		RushRequest.RushGetRushByIdRequest request = new RushRequest.RushGetRushByIdRequest();
		request.setUuid(uuid);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<RushResponse.RushGetRushByIdResponse, RushRequest.RushGetRushByIdRequest>(request, RushResponse.RushGetRushByIdResponse.class, callBack));
	}

	/**
	 * Sends this student's rush action; the student id is attached at call time, so the server can
	 * tell who acted.
	 */
	public static void studentRush(String uuid, SocketCallBack<RushResponse.RushStudentRushActionResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		RushRequest.RushStudentRushActionRequest request = new RushRequest.RushStudentRushActionRequest();
		request.setUuid(uuid);
		request.setStudentId(SocketClient.getInstance().getStudentInfo().getId());
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<RushResponse.RushStudentRushActionResponse, RushRequest.RushStudentRushActionRequest>(request, RushResponse.RushStudentRushActionResponse.class, callBack));
	}

	/**
	 * Lists answer-choice rounds with an empty request.
	 */
	public static void getChooseList(SocketCallBack<ChooseAnswerResponse.ChooseAnswerGetListResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ChooseAnswerRequest.ChooseAnswerGetListRequest request = new ChooseAnswerRequest.ChooseAnswerGetListRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ChooseAnswerResponse.ChooseAnswerGetListResponse, ChooseAnswerRequest.ChooseAnswerGetListRequest>(request, ChooseAnswerResponse.ChooseAnswerGetListResponse.class, callBack));
	}

	public static void getChooseById(String uuid, SocketCallBack<ChooseAnswerResponse.ChooseAnswerGetByIdResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ChooseAnswerRequest.ChooseAnswerGetByIdRequest request = new ChooseAnswerRequest.ChooseAnswerGetByIdRequest();
		// A null uuid is replaced by an empty string, so this request never carries a null id; the
		// other uuid-taking methods pass null through.
		request.setUuid(uuid == null ? "" : uuid);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ChooseAnswerResponse.ChooseAnswerGetByIdResponse, ChooseAnswerRequest.ChooseAnswerGetByIdRequest>(request, ChooseAnswerResponse.ChooseAnswerGetByIdResponse.class, callBack));
	}

	/**
	 * Unlike studentRush and studentVote, this request sets no student id, only the round's uuid.
	 */
	public static void studentChoose(String uuid, SocketCallBack<ChooseAnswerResponse.ChooseAnswerStudentCommandResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ChooseAnswerRequest.ChooseAnswerStudentCommandRequest request = new ChooseAnswerRequest.ChooseAnswerStudentCommandRequest();
		request.setUuid(uuid);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ChooseAnswerResponse.ChooseAnswerStudentCommandResponse, ChooseAnswerRequest.ChooseAnswerStudentCommandRequest>(request, ChooseAnswerResponse.ChooseAnswerStudentCommandResponse.class, callBack));
	}

	/**
	 * Sends the end of this student's choice round for the given uuid; no student id is attached.
	 */
	public static void studentChooseEnd(String uuid, SocketCallBack<ChooseAnswerResponse.ChooseAnswerStudentEndResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		ChooseAnswerRequest.ChooseAnswerStudentEndRequest request = new ChooseAnswerRequest.ChooseAnswerStudentEndRequest();
		request.setUuid(uuid);
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<ChooseAnswerResponse.ChooseAnswerStudentEndResponse, ChooseAnswerRequest.ChooseAnswerStudentEndRequest>(request, ChooseAnswerResponse.ChooseAnswerStudentEndResponse.class, callBack));
	}

	/**
	 * Fetches the teacher's other settings through the same guarded path; the reply arrives only
	 * through the callback.
	 */
	public static void teacherGetOtherSet(SocketCallBack<OtherSetTeacherGetResponse> callBack){
		if (SocketClient.getInstance().getRequestQueue() == null || !SocketClient.getInstance().isConnect()){
			callBack.onFail("网络错误");
			return;
		}
		OtherSetTeacherGetRequest request = new OtherSetTeacherGetRequest();
		SocketClient.getInstance().getRequestQueue().add(new SocketRequest<OtherSetTeacherGetResponse, OtherSetTeacherGetRequest>(request, OtherSetTeacherGetResponse.class, callBack));
	}
}
