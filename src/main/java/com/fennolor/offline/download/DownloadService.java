/*
 * Bound Android service that downloads files one at a time through DownloadTask and reports
 * progress and results both to native code and to a foreground notification. Clients bind and call
 * DownloadBinder. AddDownloadTask either starts a file at once or queues it, and each success
 * pulls the next queued entry. When the queue is empty, an all-done callback fires. The binder,
 * the per-file listener and the network receiver all share the service fields: the byte totals,
 * the current URL and directory, and downloadTask. Per-file native flags are 0 for success, -1
 * failed, -2 paused, -3 resumed and -4 cancelled. All-done codes are 0 for success, -1 cancelled
 * and -2 failed.
 */
package com.fennolor.offline.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadService extends Service {
   private static final String NOTIFICATION_GROUP_ID = "fennolor-offlinedownload-notification-group-id";
   private static final String NOTIFICATION_CHANNEL_ID = "fennolor-offlinedownload-notification-channel-id";
   private static final CharSequence NOTIFICATION_CHANNEL_NAME = "fennolor-offlinedownload-notification-channel";

   /**
    * Static, so the notification channel is created at most once per process, even if the service
    * is recreated.
    */
   private static boolean bChannelExists = false;

   private DownloadListener listener;
   private DownloadTask downloadTask;
    
   /**
    * Holds files waiting while a task runs. It is touched inside synchronized blocks on the
    * binder.
    */
   private Queue<DownloadInfo> downloadQueue = new LinkedList<DownloadInfo>();
   private String downloadUrl;
   private String downloadDirectory;
    
   private DownloadBinder mBinder = new DownloadBinder();
    
   /**
    * Both totals cover the whole batch, not one file, and onProgress turns them into a batch
    * percent.
    */
   public long expectDownloadTotalLength = 0;
   public long alreadyDownloadTotalLength = 0;

   /**
    * 4 * 1024 * 1024 = 4,194,304. The value is handed to each new DownloadTask when startDownload
    * creates it.
    */
   public long downloadLimitSpeed = 4 * 1024 * 1024;
    
   /**
    * 0 shows the raw percent, and 1 scales the percent by targetProgress. pushNotify posts nothing
    * for any other value.
    */
   private int notifyStrategyIndex;
   private int targetProgress = 100;

    
   private NetworkReceiver receiver  = new NetworkReceiver();
   /**
    * Overwritten in onCreate from the current Wi-Fi state, and later by
    * setShouldDownloadWhenNoWifi.
    */
   private boolean shouldDownloadWhenNoWifi = false;
    
   public static final String WIFI = "Wi-Fi";
   public static final String ANY = "Any";
   private String sPref = WIFI;

   /**
    * The flag is one of the per-file codes: 0, -1, -2, -3 or -4.
    */
   public native void nativeOnDownloadCallBack(String downloadUrl, String downloadDirectory, int flag);

   public native void nativeOnAllDownloadCallBack(int errorCode);

   /**
    * The batch percent arrives here as a long and is widened to float.
    */
   public native void nativeOnDownloadProgressBack(String downloadUrl, String downloadDirectory, float speed, float percent);

   private NotificationManager getNotificationManager() {
      return (android.app.NotificationManager)getSystemService(NOTIFICATION_SERVICE);
  }

   private Notification getNotification(String title, int progress)
  {
      Intent intent = new Intent(this, GameActivity.class);
      // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used there
      // and FLAG_UPDATE_CURRENT on older versions.
      PendingIntent pi = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
      builder.setSmallIcon(android.R.drawable.stat_sys_download);
      builder.setLargeIcon((BitmapFactory.decodeResource(this.getResources(),android.R.drawable.stat_sys_download)));
      builder.setContentIntent(pi);
      builder.setContentTitle(title);
      // Android 8 and later need a channel before posting. The channel is created once, with low
      // importance, no sound, no vibration, and hidden on the lock screen.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
          if (bChannelExists == false)
          {
              NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                      NotificationManager.IMPORTANCE_LOW);
              channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
              channel.setSound(null, null);
              channel.enableVibration(false);
              getNotificationManager().createNotificationChannel(channel);
              bChannelExists = true;
          }
      }
      // A progress of 0 or less yields a title-only notification with no bar. Examples are 0 at
      // start and -1 for fail or pause messages.
      if (progress > 0)
      {
          builder.setContentText(progress + "%");
          builder.setProgress(100, progress, false);
      }
      return builder.build();
  }
    
   /**
    * A queued entry that keeps the arguments startDownload needs for a later file.
    */
   class DownloadInfo
   {
      private String downloadUrl;
      private String downloadDirectory;
      private long expectDownloadSize;
        
      public DownloadInfo(String url, String directory, long downloadSize)
      {
         this.downloadUrl = url;
         this.downloadDirectory = directory;
         this.expectDownloadSize = downloadSize;
      }
   };
    
   /**
    * Each task gets its own listener that captures its URL and directory, so its callbacks report
    * that file even after the service fields move on.
    */
   class MyDownloadListener implements DownloadListener {
      private String downloadUrl;
      private String downloadDirectory;
        
      public MyDownloadListener(String url, String directory) {
         this.downloadUrl = url;
         this.downloadDirectory = directory;
      }

       @Override
       public void onProgress(float speed, long bytesSinceLast) {
           // The bytes received since the last call are added to the running total.
           alreadyDownloadTotalLength += bytesSinceLast;
           // With no expected total the percent is skipped, which avoids dividing by zero, but the
           // bytes are still counted.
           if (expectDownloadTotalLength == 0)
           {
               return;
           }

           // Multiplying first keeps integer division from giving zero. For example, 100 *
           // 52,428,800 / 209,715,200 = 25.
           long downloadPercent = 100 * alreadyDownloadTotalLength / expectDownloadTotalLength;
           String resourceString = getResourceStringOrDefault(getPackageName(), "downloading_progress", "Downloading %s mb");
           // The title shows the expected total in whole MiB. For example, 209,715,200 / 1024 /
           // 1024 = 200 gives "Downloading 200 mb".
           String title = String.format(resourceString, Long.toString(expectDownloadTotalLength / 1024 / 1024));
           pushNotify(title, (int)downloadPercent);
           nativeOnDownloadProgressBack(downloadUrl, downloadDirectory, speed, downloadPercent);
       }

       @Override
       public void onSuccess() {
           // Must be cleared first, because startDownload starts nothing while downloadTask is
           // non-null.
           downloadTask = null;
           nativeOnDownloadCallBack(this.downloadUrl, this.downloadDirectory, 0);
           DownloadInfo info = mBinder.tryGetNextDownloadInfo();
           if (info != null)
           {
               mBinder.startDownload(info.downloadUrl, info.downloadDirectory, info.expectDownloadSize);
           }
           else
           {
               // false keeps the last notification on screen after the service leaves the
               // foreground.
               stopForeground(false);

               String finishTitle = "";
               // Any other strategy leaves the title empty, and pushNotify posts nothing for it
               // anyway.
               if (notifyStrategyIndex == 0)
               {
                   finishTitle = getResourceStringOrDefault(getPackageName(), "download_success", "Download Finish");
               }else if (notifyStrategyIndex == 1)
               {
                   finishTitle = getResourceStringOrDefault(getPackageName(), "download_target", "Please return to the game");
               }

               // Under strategy 1 the bar shows targetProgress. For example, 100 * 80 / 100 = 80.
               pushNotify(finishTitle, 100);
               Log.i("ZLOfflineDownload", "下载成功");

               nativeOnAllDownloadCallBack(0);
               // Resets the batch state so the next batch starts counting from zero.
               notifyStrategyIndex = 0;
               alreadyDownloadTotalLength = 0;
               expectDownloadTotalLength = 0;
           }
       }

       @Override
       public void onFailed() {
           onTaskFailed();
       }

       @Override
       public void onPaused() {
           // The paused task stays, so isDownloadTaskPaused and resumeDownload find it.
           Log.i("ZLOfflineDownload", "下载暂停");
           nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -2);
       }

       @Override
       public void onResume() {
           Log.i("ZLOfflineDownload", "下载唤醒");
           nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -3);
       }

       @Override
       public void onCanceled() {
           // Clears the task and removes the foreground notification before reporting per-file
           // cancel and then all-done cancel.
           downloadTask = null;
           stopForeground(true);
           Log.i("ZLOfflineDownload", "下载取消");
           nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -4);
           nativeOnAllDownloadCallBack(-1);
       }
   };

    public class DownloadBinder extends Binder {
        
        public long downloadedTotalLength = 0;

        /**
         * Free bytes on external storage are computed as available blocks × block size. The
         * initial -1 is always overwritten.
         */
        public long getAvailableSpaceInBytes(){
           long availableSpace = -1L;
           StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
           availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
           return availableSpace;
       }

       public void startDownload(String downloadUrl, String dest, long expectDownloadSize) {
           long availableSpace = getAvailableSpaceInBytes();
           // Requires twice the expected size. For example, a 100,000,000-byte file needs
           // 200,000,000 bytes free.
           long need = expectDownloadSize * 2;
           Log.i("ZLOfflineDownload", String.format("free space is %d, need space %d", availableSpace, need));
           if (availableSpace < need)
           {
               Log.i("ZLOfflineDownload", String.format("No enough space, free space is %d, need space %d", availableSpace, need));
               // Too little space is reported as a task failure of this file, and nothing is started.
               DownloadService.this.downloadUrl = downloadUrl;
               downloadDirectory = dest;
               onTaskFailed();
               return;
           }

           // If a task is already running, this call does nothing, and the file is neither started
           // nor queued.
           if (downloadTask == null) {
                DownloadService.this.downloadUrl = downloadUrl;
                downloadDirectory = dest;
                listener = new MyDownloadListener(downloadUrl, dest);

                // The task also receives this binder, alongside the listener, the expected size
                // and the speed limit.
                downloadTask = new DownloadTask(listener, expectDownloadSize, downloadLimitSpeed, this);
                downloadTask.execute(downloadUrl, dest);
                // Notification id 1 is the same id pushNotify and cancelDownload use, so later
                // progress updates replace this notification.
                startForeground(1, getNotification(getResourceStringOrDefault(getPackageName(), "downloading", "Downloading"), 0));
                Log.i("ZLOfflineDownload", "下载中...");
            }
        }
       /**
        * 添加下载任务
        * @param url         下载地址
        * @param fileName    文件名称
        * @param fileSize    文件大小,单位：B
        * @return 是否可以下载
        */
       public boolean AddDownloadTask(final String url,
                                    final String fileName, long fileSize) {
           // Locks on the binder so the totals and the queue change together with the
           // start-or-queue decision.
           synchronized (this) {
               expectDownloadTotalLength += fileSize;
               // Bytes already on disk at fileName count as downloaded. File.length() gives 0 when
               // the file is absent.
               alreadyDownloadTotalLength += new File(fileName).length();
               
               // The first file starts immediately, and later ones wait in the queue until
               // onSuccess polls them.
               if (!hasDownloadTask()) {
                   startDownload(url, fileName, fileSize);
               } else {
                   downloadQueue.offer(new DownloadInfo(url, fileName, fileSize));
               }
           }
           // Returns true in every case, including when the space check in startDownload fails.
           return true;
       }
       
       /**
        * 设置下载文件集合的总大小、限速大小
        */
       public void SetDownloadTotalLengthAndLimitSpeed(long totalLength, long limitSpeed) {
           // Replaces the expected total rather than adding to it, so any sum built by
           // AddDownloadTask is overwritten. The new limit reaches only tasks created afterwards.
           expectDownloadTotalLength = totalLength;
           downloadLimitSpeed = limitSpeed;
       }
       
       /**
        * 清除下载任务队列
        */
       public void ClearDownloadTask() {
           synchronized (this) {
               // Empties only the queue and the binder's own counter. The running task and the
               // service byte totals are left as they are.
               downloadQueue.clear();
               downloadedTotalLength = 0;
           }
       }
       
        public void pauseDownload() {
            if (downloadTask != null) {
                downloadTask.pauseDownload();
            }
        }

        public void resumeDownload() {
            if (downloadTask != null) {
                // Does nothing unless the current task is paused.
                if (downloadTask.isDownloadPaused() == false) {
                    return;
                }

                // Resuming discards the old task and starts a fresh one for the same URL and
                // directory. downloadTask must be nulled first or startDownload would skip, and
                // the space check runs again.
                long downloadTotalLength = downloadTask.getDownloadTotalLength();
                downloadTask = null;
                startDownload(downloadUrl, downloadDirectory, downloadTotalLength);
            }
        }
       
        /**
         * 取消下载任务
         * @param shouldDeleteFile    文件下载一半时中断，是否删除下载了一半的文件
         */
        public void cancelDownload(boolean shouldDeleteFile) {
            // Resets the batch totals and, through ClearDownloadTask, the queue, so nothing
            // restarts after the cancel.
            downloadedTotalLength = 0;
            alreadyDownloadTotalLength = 0;
            expectDownloadTotalLength = 0;
           ClearDownloadTask();
           // With a running task, the cancel callbacks come later from the listener's onCanceled.
           if (downloadTask != null) {
               downloadTask.cancelDownload(shouldDeleteFile);
               return;
           }

           // Without a task, cancel is reported directly, with an empty URL and directory.
           nativeOnDownloadCallBack("", "", -4);
           nativeOnAllDownloadCallBack(-1);

           // A non-null downloadUrl means a download was set up earlier, so notification 1 is
           // removed.
           if (downloadUrl != null) {
               getNotificationManager().cancel(1);
               stopForeground(true);
               Log.i("ZLOfflineDownload", "下载手动取消...");
           }
         
        }
        
       public boolean isDownloadTaskPaused() {
           // Returns false when there is no task, instead of dereferencing a null downloadTask.
           if (hasDownloadTask() == false)
           {
               return false;
           }
           return downloadTask.isDownloadPaused();
       }

        /**
         * 是否有下载任务
         * @return 是否有下载任务
         */
       public boolean hasDownloadTask() {
           return downloadTask != null;
       }

       public DownloadInfo tryGetNextDownloadInfo()
       {
           synchronized (this) {
               // poll returns null on an empty queue, and onSuccess treats that as the end of the
               // batch.
               return downloadQueue.poll();
           }
        }

     public void setNotifyStrategy(int strategyIndex, String strategyValue)
     {
        Log.i("ZLOfflineDownload", String.format("setNotifyStrategy: %d - %s", strategyIndex, strategyValue));
         // The index is stored even when strategyValue is null or empty.
         notifyStrategyIndex = strategyIndex;
         // The value is used only for index 1, and only when it has no "-". For example, "80" sets
         // targetProgress to 80, while "50-80" splits into two parts and is ignored. A non-numeric
         // part makes parseInt throw NumberFormatException.
         if (strategyIndex != 0 && strategyValue != null && strategyValue.length() >= 1) {
             String[] result = strategyValue.split("-");
             if (strategyIndex == 1 && result.length == 1) {
                 targetProgress = Integer.parseInt(result[0]);
               }
         }


     }

    public void setShouldDownloadWhenNoWifi(boolean shouldDownload)
    {
        // Overrides the value onCreate derived from the connectivity state at startup.
        shouldDownloadWhenNoWifi = shouldDownload;
   }

   }

   /**
    * Shared by listener failure and the space check. Queued entries stay in the queue, and the
    * fail notice is posted with -1 so it has no bar.
    */
   private void onTaskFailed()
   {
       downloadTask = null;
       stopForeground(true);
       pushNotify(getResourceStringOrDefault(getPackageName(), "download_fail", "Download Fail"), -1);
       Log.i("ZLOfflineDownload", "下载失败");
       nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -1);
       nativeOnAllDownloadCallBack(-2);
       alreadyDownloadTotalLength = 0;
       expectDownloadTotalLength = 0;
   }

   /**
    * getIdentifier gives 0 for an unknown name. -1 is returned only when the lookup throws.
    */
   private int getResourceId(String name, String identifyType, String packageName)
   {
       try {
           return getResources().getIdentifier(name, identifyType, packageName);
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
       return -1;
   }

  private String getResourceStringOrDefault(String packageName, String key, String defaultStr)
  {
      int id = getResourceId(key, "string", packageName);
        // Requiring id >= 1 sends both 0 (not found) and -1 (exception) to the default string.
        if(id >=1)
            return this.getString(id);
        return defaultStr;
   }

   private void pushNotify(String title, int percent)
   {
       // Strategy 1 scales the percent. For example, 50 * 80 / 100 = 40 with targetProgress 80,
       // and -1 * 80 / 100 truncates to 0, which gives a title-only notification.
       switch (notifyStrategyIndex)
       {
           case 0:
               getNotificationManager().notify(1, getNotification(title, percent));
               break;
               case 1:
               {
                  getNotificationManager().notify(1, getNotification(title, percent * targetProgress / 100));
               }
               break;
       }
   }

   private boolean isWifiConn() {
       // Only the active network's type is checked, so Wi-Fi counts only when it is the active
       // connection.
       ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
       // Is device connected to wifi?
       if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
           return true;
       }
       return false;
   }


    class NetworkReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           boolean isWifiConn = isWifiConn();
           if (isWifiConn == false && !shouldDownloadWhenNoWifi)
           {
               Log.i("ZLOfflineDownload", "not wifi, pause");
               if (mBinder != null && mBinder.hasDownloadTask()) {
                   pushNotify(getResourceStringOrDefault(getPackageName(), "download_pause_when_no_wifi", "Download Pause Because No WIFI"), -1);
                   mBinder.pauseDownload();
               }
           }
           else
           {
               if (mBinder != null && mBinder.isDownloadTaskPaused()) {
                   Log.i("ZLOfflineDownload", "resume download");
                   mBinder.resumeDownload();
               }
           }
       }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all clients share one queue and one task.
        return mBinder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // If the service starts without Wi-Fi, downloading without Wi-Fi is allowed until
        // setShouldDownloadWhenNoWifi changes it.
        shouldDownloadWhenNoWifi = !isWifiConn();

        // The receiver is registered here and unregistered in onDestroy, which ties its life to
        // the service.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        registerReceiver(receiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
