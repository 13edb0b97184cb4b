/*
 * Static helpers for moving around the app's activity stack, handling login and logout, entering
 * live rooms and chats, and parsing small strings. Navigation reads the shared list
 * MyApplication.activities, where index 0 is treated as the root and the last entry as the top,
 * and it finishes activities above or below before starting the next one. Static fields taskId,
 * mainTaskId, backTime and lastLiveEnterTime hold process-wide state; recordBackTime must run when
 * the app goes to the background so that onResumeFromBackground can decide whether to reopen the
 * launcher. Network work such as logout, follow toggling and the face-verification upload runs in
 * TaskRunner or AsyncLoadTask and reports back through progress text, toasts and callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.example.face.Start;
import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.PopupRecommendInfo;
import com.qk.butterfly.main.LauncherActivity;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.module.chat.ChatActivity;
import com.qk.butterfly.module.live.room.LiveRoomActivity;
import com.qk.butterfly.module.login.LoginActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AppRouter extends ManagedBase {
   /**
    * Log tag for the background and task-id checks.
    */
   private static final String tag = "acc";

   /**
    * When positive, onResumeFromBackground brings this task to the front and skips the one-hour
    * launcher check.
    */
   public static int taskId = 0;
   /**
    * Zero means the main task is not known yet, and isInMainTask then accepts any task.
    */
   public static int mainTaskId = 0;
   /**
    * Time of the last accepted enterLiveRoom call, used for its one-second debounce; it is only
    * touched inside that synchronized static method.
    */
   private static long lastLiveEnterTime = 0;

   /**
    * 获取外部存储目录.
    *
    * @return 文件
    */
   public static File getExternalDir() {
      // A null type asks for the root of the app-specific external files directory; Android
      // returns null when shared storage is not available.
      return MyApplication.appContext.getExternalFilesDir(null);
   }

   /**
    * 获取当前Activity.
    *
    * @return 当前Activity
    */
   public static Activity getCurrentActivity() {
      // If no current activity is set, the top of the activity list is used; an empty list makes
      // get(-1) throw, which is caught, so the method returns null.
      try {
         Activity activity = MyApplication.currentActivity;
         if (activity == null) {
            activity = MyApplication.activities.get(MyApplication.activities.size() - 1);
         }

         return activity;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * 打开Activity.
    *
    * @param targetCls       类
    * @param clearTask       清除任务
    * @param terminating     是否结束当前Activity
    *
    */
   public static void openActivity(Class<?> targetCls, boolean clearTask, boolean terminating) {
      // With clearTask the root activity (index 0) launches the target, otherwise the top one
      // does, so the launching activity is the one left alive by the finish call below; an empty
      // list throws here.
      Activity activity = MyApplication.activities.get(clearTask
         ? 0 : MyApplication.activities.size() - 1);
      if (clearTask) {
         MyApplication.finishActivitiesAboveRoot();
      } else {
         MyApplication.finishActivitiesBelowTop();
      }
      // The target is started before any finish, and terminating finishes the launching activity
      // itself, which with clearTask is the root.
      activity.startActivity(new Intent(activity, targetCls));
      if (terminating) {
         activity.finish();
      }
   }

   /**
    * 是否有Main Activity.
    *
    * @return Main Activity
    */
   public static boolean hasMainActivity() {
      try {
         // A null list or any exception while scanning is reported as false.
         if (MyApplication.activities != null) {
            for (Activity a : MyApplication.activities) {
               if (a != null && a instanceof MainActivity) {
                  return true;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * 是否登录.
    *
    * @return 是否登录
    */
   public static boolean isLoggedIn() {
      // Both a non-empty session id and a successful loadProfile are needed; when the id is empty,
      // loadProfile is not called at all.
      return !TextUtils.isEmpty(ApiClient.getSessionId()) && UserSession.loadProfile();
   }

   /**
    * 保证任务至少耗时1000毫秒.
    *
    * @param runnable 线程
    */
   public static void runWithMinDelay(Runnable runnable) {
      // The one second counts from the start time TaskRunner recorded for this runnable, not from
      // this call, so it pads the task's total running time.
      runAtLeast(runnable, 1000L);
   }

   /**
    * 保证任务至少耗时500毫秒.
    *
    * @param runnable 线程
    */
   public static void runWithShortDelay(Runnable runnable) {
      runAtLeast(runnable, 500L);
   }

   /**
    * 退出登录.
    *
    * @param activity     Activity
    * @param appLogoutMsg 用户退出登录信息
    */
   public static void logout(final MyActivity activity, final String appLogoutMsg) {
      // The progress text is shown on the caller's thread before the background work is queued.
      activity.showProgressMessage("正在退出，请稍候...");
      TaskRunner.executeTimed(new Runnable() {
         @Override
         public void run() {
            try {
               // Order matters: refresh user info, pad the task to at least 1000 ms so the
               // progress text doesn't just flash, dismiss it, then clear the session and go to
               // login with isActive 2.
               LoginApi.getInstance().refreshUserInfo();
               runAtLeast(this, 1000L);
               activity.dismissProgress();
               handleRelogin(2, "", appLogoutMsg);
            } catch (Exception e) {
               e.printStackTrace();
               activity.dismissProgress();
            }
         }
      });
   }

   /**
    * 等待直到任务自开始起至少经过指定时间.
    *
    * @param runnable 线程
    * @param delay    延时
    */
   public static void runAtLeast(Runnable runnable, long delay) {
      // The wait is the delay minus the time already spent: delay 1000 with a task that began 300
      // ms ago sleeps 700 ms, while one that began 1200 ms ago gives -200 and does not sleep. It
      // blocks the calling thread, so it belongs in background work like the logout runnable.
      long startTms = TaskRunner.getStartTime(runnable);
      long waitTms = delay - (System.currentTimeMillis() - startTms);
      if (waitTms > 0) {
         try {
            Thread.sleep(waitTms);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   /** 进入后台的时间. */
   public static long backTime = 0;

   /**
    * 回到前台操作.
    */
   public static void onResumeFromBackground() {
      // A known taskId wins. Otherwise the launcher reopens with the stack cleared only when the
      // app has been in the background for over 3600000 ms, the user is logged in and no live room
      // is active; for example, backTime at 10:00 and resuming at 11:05 qualifies.
      if (taskId > 0) {
         Activity activity = getCurrentActivity();
         if (activity.getTaskId() != taskId) {
            ((ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE))
               .moveTaskToFront(taskId, 0);
         }
      } else if (backTime > 0 && System.currentTimeMillis() - backTime > 3600000
         && isLoggedIn() && !LiveRoomManager.getInstance().isInRoom()) {
         openActivity(LauncherActivity.class, true, false); // 后台超过1小时且不在直播间时，重新打开启动页
      }
      // Reset on every resume so a later resume without a new recordBackTime cannot trigger the
      // one-hour check.
      backTime = 0;
   }

   /**
    * 记录后台前台切换的时间.
    */
   public static void recordBackTime() {
      // Pairs with onResumeFromBackground, which measures the time away from this value.
      backTime = System.currentTimeMillis();
      Logger.log(tag, "mBackTms : " + backTime);
   }

   /**
    * 处理重新登录
    *
    * @param isActive      isActive
    * @param relogin       relogin
    * @param appLogoutMsg  appLogoutMsg
    */
   public synchronized static void handleRelogin(int isActive, String relogin, String appLogoutMsg) {
      // The method is synchronized across the class because logout calls it from a background
      // thread. The session id is cleared first, so isLoggedIn is false before the connection is
      // closed.
      ApiClient.setSessionId("");

      Logger.log("Tcp", "close by relogin");
      // isActive is passed on to the TCP close; logout passes 2.
      TcpConnectionManager.close(isActive);
      NotificationHelper.cancelNotifications();

      // Only when a MainActivity is in the list does it navigate to login; otherwise only the
      // session, connection and notifications are cleared.
      if (hasMainActivity()) {
         // The root activity is kept long enough to start LoginActivity and then finishes itself,
         // leaving login as the screen shown.
         Activity activity = MyApplication.activities.get(0);
         MyApplication.finishActivitiesAboveRoot();

         // A null relogin becomes "", so the extra is always a string; appLogoutMsg travels under
         // the "showPwd" key.
         if (relogin == null) {
            relogin = "";
         }
         activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("relogin",
            relogin).putExtra("showPwd", appLogoutMsg));
         activity.finish();
      }
   }

   /**
    * 获取服务器时间
    * @return 服务器时间
    */
   public static long getServerTime() {

      // lastSyncTime is added to the local clock, so it acts as an offset: a value of 5000 gives a
      // time 5 seconds ahead of the device.
      return ApiClient.lastSyncTime + System.currentTimeMillis();
   }

   /**
    * 从生日计算年龄.
    *
    * @param birthday 生日
    * @return 年龄
    */
   public static int getAgeFromBirthday(String birthday) {
      // Expects 10 characters with year, month and day at positions 0-3, 5-6 and 8-9; the
      // separators are not checked, non-digits throw NumberFormatException, and any other length
      // returns 0.
      if (birthday != null && birthday.length() == 10) {
         int enterYear = Integer.parseInt(birthday.substring(0, 4));
         int enterMonth = Integer.parseInt(birthday.substring(5, 7));
         int birthDay = Integer.parseInt(birthday.substring(8, 10));
         Calendar cal = Calendar.getInstance();
         cal.setTime(new Date(getServerTime()));
         int curYear = cal.get(Calendar.YEAR);
         // Calendar.MONTH counts from 0, so 1 is added to match the 1-12 month in the string.
         int curMonth = cal.get(Calendar.MONTH) + 1;
         int curDay = cal.get(Calendar.DATE);

         int diffYear;
         // One year is taken off until the birthday is reached: birthday 2000-06-15 gives 23 on
         // 2024-06-14 and 24 on 2024-06-15, using server time.
         if (curMonth > enterMonth || curMonth == enterMonth && curDay >= birthDay) {
            diffYear = curYear - enterYear;
         } else {
            diffYear = curYear - enterYear - 1;
         }

         // Ages outside 12-60 are reported as 12, so a computed 8 or 75 both return 12.
         if (diffYear < 12 || diffYear > 60) {
            diffYear = 12;
         }

         return diffYear;
      }
      return 0;
   }

    /**
     * 截取字符串中 "_" 与其后 "." 之间的数字
     *
     * @param strWithId str
     * @return 数字
     */
    public static int parseIdBetweenUnderscoreAndDot(String strWithId) {
        if (TextUtils.isEmpty(strWithId)) {
            return 0;
        }
        int pos1, pos2;
        // The underscore must not be the first character, and the dot is searched after it and
        // must leave at least one character: "gift_123.png" gives pos1 5, pos2 8 and returns 123;
        // a non-numeric segment throws NumberFormatException.
        if ((pos1 = strWithId.indexOf("_")) > 0 ) {
            pos1++;
            if((pos2 = strWithId.indexOf(".", pos1)) > pos1) {
                return Integer.parseInt(strWithId.substring(pos1, pos2));
            }
        }
        return 0;
    }

   /**
    * 截取文件路径 最后的 "/" 之后的字符串
    *
    * @param filePath path
    * @return 文件名称
    */
   public static String getFileNameFromPath(String filePath) {
      if (!TextUtils.isEmpty(filePath)) {
         int lastPos = filePath.lastIndexOf("/");
         // The check is lastPos > 0, so "a/b.jpg" returns "b.jpg" but both "b.jpg" and "/b.jpg"
         // return "".
         if (lastPos > 0) {
            return filePath.substring(lastPos + 1, filePath.length());
         }
      }
      return "";
   }


   /**
    * 去掉 "_s.jpg" "_m.jpg" 后缀
    *
    * @param iconUrl url
    * @return 去掉后缀的地址
    */
   public static String stripImageSuffix(String iconUrl) {
      if (TextUtils.isEmpty(iconUrl)) {
         return "";
      }
      // Both suffixes are removed wherever they appear, not only at the end: "x_s.jpg" becomes
      // "x".
      return iconUrl.replace("_s.jpg", "").replace("_m.jpg", "");
   }

   /**
    * 获取第一个 "_" 之前的前缀
    *
    * @param fileName 文件名
    * @return 前缀
    */
   public static String getPrefixBeforeUnderscore(String fileName) {
      if (TextUtils.isEmpty(fileName)) {
         return "";
      }
      int pos = fileName.indexOf("_");
      // An underscore at index 0 or none at all returns the whole name: "anim_1" gives "anim",
      // "_a" stays "_a".
      if (pos > 0) {
         return fileName.substring(0, pos);
      }
      return fileName;
   }

   /**
    * 获取第一、二个 "_" 之间的数字. 示例：anim_30404_fh.webp 获取30404
    *
    * @param name 文件名称
    * @return 动画ID
    */
   public static int parseFirstSegmentNumber(String name) {
      int pos1, pos2;
      if (TextUtils.isEmpty(name)){
         return 0;
      }
      // For "anim_30404_fh.webp", pos1 becomes 5 and the next underscore is at 10, giving 30404;
      // with no second underscore the result is 0.
      if ((pos1 = name.indexOf("_")) > 0 ) {
         pos1++;
         if((pos2 = name.indexOf("_", pos1)) > pos1) {
            return Integer.parseInt(name.substring(pos1, pos2));
         }
      }
      return 0;
   }

   /**
    * 获取最后两个 "_" 之间的数字. 示例：anim_30404_fh.webp 获取30404
    *
    * @param name 动画图片
    * @return 动画ID
    */
   public static int parseLastSegmentNumber(String name) {
      int pos1, pos2;
      if (TextUtils.isEmpty(name)){
         return 0;
      }
      // pos1 is the last underscore and pos2 the one before it: "a_b_30404_fh.webp" gives pos1 9
      // and pos2 3+1=4, so 30404. Adjacent underscores make pos2 equal pos1 and return 0, and a
      // previous underscore at index 0 also returns 0.
      if ((pos1 = name.lastIndexOf("_")) > 0 ) {
         if((pos2 = name.lastIndexOf("_", pos1-1)) > 0) {
            pos2++;
            if (pos2 < pos1) {
               return Integer.parseInt(name.substring(pos2, pos1));
            }
         }
      }
      return 0;
   }

   /**
    * 打开主模块.
    *
    * @param taskId 标签页
    * @param clear  是否清理
    */
   public static void openMainTab(final int taskId, final boolean clear) {
      // The taskId parameter hides the static field of the same name and is only sent as the "tab"
      // extra.
      MyApplication.finishAllExceptMain();
      // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context, not
      // an activity.
      MyApplication.appContext.startActivity(
         new Intent().setClass(MyApplication.appContext, MainActivity.class)
         .putExtra("tab", taskId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
   }

   /**
    * 点击关注/取消关注
    *
    * @param activity      Activity
    * @param uid           用户ID
    * @param follow        是否关注
    * @param onSuccess     关注回调
    * @param onCancel      取消关注回调
    * @param checkInternet 为false时先检查登录
    */
   public static void toggleFollow(final MyActivity activity, final long uid, final boolean follow,
                                   final Runnable onSuccess, final Runnable onCancel,
                                   final boolean checkInternet) {
      // Without an activity nothing happens.
      if (activity == null) {
         boolean b = AppUpdater.isInternalBuild;
         return;
      }
      // 检查登录
      if (!checkInternet && !ClipboardHelper.checkLogin(activity, true)) {
         return;
      }

      // 检查关注自己
      if (follow && uid == UserSession.getUid()) {
         ToastUtils2.show2("不能关注自己");
         return;
      }

      final String dialogText = follow ? "正在关注，请稍候..." : "正在取消关注，请稍候...";
      // fetchStatus runs in doInBackground and returns an Integer status, which onResult reads;
      // both branches share the same progress text.
      new AsyncLoadTask(activity, checkInternet, dialogText) {
         @Override
         protected Object doInBackground() {
            return ApiManager.getInstance().fetchStatus(uid, follow);
         }

         @Override
         protected void onResult(View view, Object result) {
            // Status 1 is success for either action; -90101 opens a confirmation dialog; any other
            // status gives no toast or callback.
            int status = (Integer)result;
            if (status == 1) {
               if (follow) {
                  ToastUtils2.show2("关注成功");
                  if (null != onSuccess) {
                     onSuccess.run();
                  }
               } else {
                  ToastUtils2.show2("已取消关注");
                  if (null != onCancel) {
                     onCancel.run();
                  }
               }
            } else if (status == -90101) {
               // After confirmation a second task calls isActive(uid), and only a true result
               // counts as unfollowed and runs onCancel.
               DialogFactory.showCancelFollowDialog(activity, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     new AsyncLoadTask(activity, checkInternet, dialogText) {
                        @Override
                        protected Object doInBackground() {
                           return ApiManager.getInstance().isActive(uid);
                        }

                        @Override
                        protected void onResult(View view, Object result) {
                           if ((boolean)result) {
                              ToastUtils2.show2("已取消关注");
                              if (null != onCancel) {
                                 onCancel.run();
                              }
                           }
                        }
                     };
                  }
               }).show();
            }
         }
      };
   }

   /**
    * 是否在主任务中.
    *
    * @param activity Activity
    * @return 是否在主任务中
    */
   public static boolean isInMainTask(Activity activity) {
      // A null activity is never in the main task.
      if (activity != null) {
         int curTaskId = activity.getTaskId();
         Logger.log(AppRouter.tag, "isInMainTask curTaskId = " + curTaskId +
            " mainTaskId = " + AppRouter.mainTaskId);
         return (mainTaskId == 0 || curTaskId == AppRouter.mainTaskId);// 冷启动后，我们开始还没有全局的变量mainTaskId
      }

      return false;
   }

   /**
    * 打开个人信息.
    *
    * @param context 上下文
    * @param uid     用户ID
    * @param name    用户名称
    */
   public static void openProfileWithName(Context context, long uid, String name) {
      context.startActivity(new Intent(context, ProfileActivity.class)
         .putExtra("uid", uid)
       .putExtra("name", name));
   }

   /**
    * 打开个人信息.
    *
    * @param context 上下文
    * @param uid     用户ID
    */
   public static void openProfile(Context context, long uid) {
      context.startActivity(new Intent(context, ProfileActivity.class).putExtra("uid", uid));
   }

   /**
    * 进入直播间.
    *
    * @param activity 上下文
    * @param uid      用户ID
    * @return true false
    */
   public static synchronized boolean enterLiveRoom(final Activity activity, final long uid,
                                                    final int source) {
      // The debounce only advances on accepted calls: calls at 0 ms and 800 ms reject the second
      // without updating lastLiveEnterTime, so a call at 1100 ms is accepted. True is returned
      // only when the login check passes and the call is accepted.
      if (ClipboardHelper.checkLogin(activity, true)) {
         // 1秒内不重复进入直播间
         long currentTimeMillis = System.currentTimeMillis();
         if (currentTimeMillis - lastLiveEnterTime > 1000L) {
            lastLiveEnterTime = currentTimeMillis;
            System.out.println("=======开始进入直播间");
            // Entering a different room first sets the state to 2, leaves the current room's
            // activities and notifies every registered listener; the same room only brings the
            // room screen forward.
            if (LiveRoomManager.getInstance().roomId != uid) {
               LiveRoomManager.getInstance().updateState(2);
               LiveRoomManager.getInstance().leaveRoomActivities();

               if (LiveRoomManager.getInstance().refreshListener != null) {
                  LiveRoomManager.getInstance().refreshListener.onRefresh();
               }
               Intent intent = new Intent(activity, LiveRoomActivity.class);
               intent.putExtra("uid", uid);
               // REORDER_TO_FRONT brings an existing LiveRoomActivity to the front instead of
               // stacking a new one.
               intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
               activity.startActivity(intent);

               // The transition is set right after startActivity, sliding in from the right with
               // no exit animation.
               activity.overridePendingTransition(R.anim.in_from_right, 0);
               if (LiveRoomManager.getInstance().userAddedListener != null) {
                  LiveRoomManager.getInstance().userAddedListener.onUserAdded(uid);
               }
               if (LiveRoomManager.getInstance().userRemovedListener != null) {
                  LiveRoomManager.getInstance().userRemovedListener.onUserRemoved(uid);
               }
               if (LiveRoomManager.getInstance().closeListener != null) {
                  LiveRoomManager.getInstance().closeListener.onClose();
               }
               if (LiveRoomManager.getInstance().modeListener != null) {
                  LiveRoomManager.getInstance().modeListener.onModeChanged();
               }
               if (LiveRoomManager.getInstance().micListener != null) {
                  LiveRoomManager.getInstance().micListener.onMicChanged();
               }
               if (LiveRoomManager.getInstance().gameStartListener != null) {
                  LiveRoomManager.getInstance().gameStartListener.onGameStart();
               }
               if (LiveRoomManager.getInstance().blindListener != null) {
                  LiveRoomManager.getInstance().blindListener.onBlindChanged();
               }
               if (LiveRoomManager.getInstance().roomRefreshListener != null) {
                  LiveRoomManager.getInstance().roomRefreshListener.onRoomRefresh();
               }
               if (LiveRoomManager.getInstance().shutdownListener != null) {
                  LiveRoomManager.getInstance().shutdownListener.onShutdown();
               }
               System.out.println(LiveRoomManager.getInstance().roomId + "======" + uid);
            } else {
               Intent intent = new Intent(activity, LiveRoomActivity.class);
               intent.putExtra("uid", uid);
               intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
               activity.startActivity(intent);
               activity.overridePendingTransition(R.anim.in_from_right, 0);
            }
            return true;
         }
      }
      return false;
   }


   /**
    * Nothing to release, since all state here is static.
    */
   @Override
   public void clean() {

   }

   /**
    * 打开聊天界面.
    *
    * @param activity  Activity
    * @param uid       用户ID
    * @param name      用户名称
    * @param head      头像
    * @param isFocused 是否关注
    * @param shopItem  商品
    */
   public static void openChat(MyActivity activity, long uid, String name, String head,
                               boolean isFocused, ShopItem shopItem) {
      // Existing chat screens are closed first, so only the new one stays open.
      RecordManager.getInstance().closeChatActivities();
      activity.startActivity(new Intent(activity, ChatActivity.class)
         .putExtra("uid", uid)
         .putExtra("name", name)
         .putExtra("head", head)
         .putExtra("first", isFocused)
         .putExtra("giftObject", shopItem)
      );
   }

   /**
    * 启动人脸识别界面
    * @param activity  Activity上下文
    */
   public static void startFaceVerify(MyActivity activity) {
      Start.setFaceStart(activity);
   }

   /**
    * 处理人脸验证结果
    * @param activity Activity上下文
    * @param intent Intent
    * @param isExtra isExtra
    * @param callback 结果回调
    */
   public static void handleFaceVerifyResult(final MyActivity activity, Intent intent, final boolean isExtra, final FaceVerifyCallback
         callback) {
      // Only the exact success text uploads anything; any other result passes false to the
      // callback.
      if (intent.getStringExtra("result").equals("验证成功")) {
         final String delta = intent.getStringExtra("delta");
         final Map<String, byte[]> images = (Map<String, byte[]>) intent.getSerializableExtra("images");
         new AsyncLoadTask(activity, true, "上传图片中...") {
            @Override
            protected Object doInBackground() {
               // The two images are uploaded in sequence, best image first, then the environment
               // image; each is written to a temporary file, sent with upload type 6 and deleted.
               // The auth call with delta and both URLs follows, and any failed check returns
               // null.
               File file = FileUtils.saveTextFile(images.get("image_best"), "facemine");
               String json = RemoteApi.uploadFile(6, file, "facemine.jpg");
               if (null != file) {
                  try {
                     file.delete();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               BaseResult result = new BaseResult();
               if (ApiClient.checkResult(result, json, true)) {
                  String image1 = result.getData().optString("url");
                  File file2 = FileUtils.saveTextFile(images.get("image_env"), "facemineenv");
                  json = RemoteApi.uploadFile(6, file2, "facemineenv.jpg");
                  if (null != file2) {
                     try {
                        file2.delete();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }

                  BaseResult result2 = new BaseResult();
                  if (ApiClient.checkResult(result2, json, true)) {
                     String image2 = result2.getData().optString("url");
                     json = RemoteApi.submitAuth(UserSession.getUid(), delta, image1, image2, isExtra);
                     // result2 is reused to check the auth response after holding the second
                     // upload's result.
                     if (ApiClient.checkResult(result2, json, true)) {
                        return result2;
                     }
                  }
               }

               return null;
            }

            @Override
            protected void onResult(View view, Object result) {
               // pushEnabledFlag is set to 1 before the callback receives true.
               UserSession.pushEnabledFlag = 1;
               if (callback != null) {
                  callback.onResult(true);
               }

            }

            @Override
            protected void onBeforeShow(View progressTv) {
               // The callback also receives false from this hook.
               if (callback != null) {
                  callback.onResult(false);
               }

            }
         };
      } else if (callback != null) {
         callback.onResult(false);
      }
   }
   /**
    * 获取推荐直播间
    */
   public static PopupRecommendInfo getPopupRecommendInfo() {
      // The stored tms is sent, and only a successful reply saves its tms for the next request;
      // failures return null and keep the old value.
      PopupRecommendInfo result = ApiClient.parseResult(PopupRecommendInfo.class, RemoteApi.getPopupRecommend(LiveSettings.getPopupRecommendTms()), false);
      if (result != null && result.isOK()) {
         LiveSettings.setPopupRecommendTms(result.tms);
         return result;
      }
      return null;
   }
}
